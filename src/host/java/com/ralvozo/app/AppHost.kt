/*
 * Runs the app inside Robolectric from its launcher Intent, as a program rather than a test. run
 * starts the stub server, opens the launch activity and uses follow to pass on through every
 * activity that finishes in favour of the one it started. show then prints the visible text of the
 * screen that stays. open builds one activity and drives its lifecycle, follow chains open calls
 * along the Intents Robolectric records, and show walks the view tree. With an email property it
 * also submits the sign-in form, then prints the home screen's hero and the first titles of each
 * section.
 */
package com.ralvozo.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.system.exitProcess

/**
 * The README's start command: Robolectric as the app's host. Starts the stubs/ server, launches
 * the manifest's MAIN/LAUNCHER Intent, follows the screens the app starts, and prints what each
 * shows. Given -Demail and -Dpassword it signs in through the form and prints the home screen.
 * Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun run() {
        // Started before any activity is built, so screens that reach the network in their first
        // lifecycle steps find the server up.
        Stub.ensureRunning()
        val app = RuntimeEnvironment.getApplication()
        // The manifest must declare a launcher activity, or the !! throws and the run fails at
        // once.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = follow(open(launch))
        show(screen)

        val email = System.getProperty("email").orEmpty()
        // Without -Demail the run ends after printing the first screen.
        if (email.isEmpty()) return
        screen.findViewById<EditText>(R.id.authEmail).setText(email)
        screen.findViewById<EditText>(R.id.authPassword).setText(System.getProperty("password").orEmpty())
        println("-- tapping Sign In as $email")
        screen.findViewById<View>(R.id.authSubmit).performClick()
        // Ends the wait when the form finished and handed over, or when the submit button is
        // enabled again, which is read as the request having come back without leaving the screen,
        // as with a refused password.
        waitUntil("the server's answer") { screen.isFinishing || screen.findViewById<View>(R.id.authSubmit).isEnabled }
        val home = follow(screen)
        // follow returns the same activity when sign-in did not move on, so the form and any toast
        // are printed instead of a home screen.
        if (home === screen) return show(screen)
        // Sections are read only once the progress bar is no longer visible.
        waitUntil("the home screen") { home.findViewById<View>(R.id.progressBar).visibility != View.VISIBLE }
        println("== ${home.javaClass.simpleName}")
        println("  hero: ${home.text(R.id.heroTitle)}")
        for (section in home.boundItems(R.id.sectionsRecycler)) {
            // Each section row holds its own horizontal RecyclerView, and only its first three
            // bound cards are named.
            val first = section.findViewById<RecyclerView>(R.id.sectionRecycler).boundItems().take(3)
                .map { it.text(R.id.movieTitle) }
            println("  ${section.text(R.id.sectionTitle)}: ${first.joinToString(", ")}")
        }
    }

    private fun open(intent: Intent): Activity {
        // The Intent must name an explicit component; the class is loaded by name so any of the
        // app's activities can be opened this way.
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(activityClass, intent).create()
        // An activity that finishes in onCreate hands over without being shown.
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        // Returned whether or not it finished, so follow can check isFinishing and look up the
        // Intent it started.
        return controller.get()
    }

    /** Opens the screens the app starts, until one stays. */
    private fun follow(from: Activity): Activity {
        var current = from
        while (current.isFinishing) {
            // An activity that finished without starting another ends the chain and is returned as
            // it is.
            val next = shadowOf(current).nextStartedActivity ?: break
            current = open(next)
        }
        return current
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        fun walk(view: View) {
            // Hidden or gone views are skipped together with their whole subtree.
            if (view.visibility != View.VISIBLE) return
            // Inputs print their hint in brackets before their text, so empty fields still appear.
            if (view is EditText) println("  [${view.hint ?: ""}] ${view.text}")
            else if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        // Only the most recent toast Robolectric recorded is printed.
        ShadowToast.getTextOfLatestToast()?.let { println("  toast: $it") }
    }
}

fun main() {
    // Runs the single @Test method, prints each failure's stack trace and exits with 1 if any test
    // failed, else 0.
    val result = JUnitCore.runClasses(AppHost::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
