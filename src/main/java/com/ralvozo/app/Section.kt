/*
 * Holds one titled row of movies for SectionsAdapter.
 */
package com.ralvozo.app

data class Section(val title: String, val movies: List<Movie>)
