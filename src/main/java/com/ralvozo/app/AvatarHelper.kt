/*
 * Produces avatar images for an ImageView. A fixed table maps preset ids to an emoji and three
 * colours. getPreset normalises ids before looking them up. Two drawing methods paint a round
 * gradient badge, one with an emoji and one with an initial letter, and memoise each bitmap in one
 * shared in-memory map keyed by content and size. loadAvatar picks the source in a fixed order: a
 * known preset, then a remote or "/uploads/" image fetched by Glide, then the "batman" preset.
 */
package com.ralvozo.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.widget.ImageView
import com.bumptech.glide.Glide

object AvatarHelper {

    /**
     * The colours are packed ARGB ints. startColor and endColor form the fill gradient, and
     * borderColor is the ring.
     */
    data class PresetConfig(
        val id: String,
        val name: String,
        val tagline: String,
        val emoji: String,
        val startColor: Int,
        val endColor: Int,
        val borderColor: Int
    )

    /**
     * Each key equals its config's id. Because getPreset lowercases and trims its input, new keys
     * must be lowercase with no surrounding spaces.
     */
    val PRESETS = mapOf(
        "batman" to PresetConfig(
            "batman", "Batman", "The Dark Knight", "🦇", 
            Color.parseColor("#1E293B"), Color.parseColor("#0F172A"), Color.parseColor("#38BDF8")
        ),
        "walter_white" to PresetConfig(
            "walter_white", "Walter White", "Heisenberg", "🧪", 
            Color.parseColor("#065F46"), Color.parseColor("#047857"), Color.parseColor("#10B981")
        ),
        "spiderman" to PresetConfig(
            "spiderman", "Spider-Man", "Friendly Neighborhood", "🕷️", 
            Color.parseColor("#991B1B"), Color.parseColor("#DC2626"), Color.parseColor("#EF4444")
        ),
        "john_wick" to PresetConfig(
            "john_wick", "John Wick", "Baba Yaga", "✏️", 
            Color.parseColor("#374151"), Color.parseColor("#111827"), Color.parseColor("#F59E0B")
        ),
        "wednesday" to PresetConfig(
            "wednesday", "Wednesday Addams", "Nevermore Academy", "🖤", 
            Color.parseColor("#18181B"), Color.parseColor("#27272A"), Color.parseColor("#A855F7")
        ),
        "neo" to PresetConfig(
            "neo", "Neo", "The One", "🕶️", 
            Color.parseColor("#022C22"), Color.parseColor("#064E3B"), Color.parseColor("#22C55E")
        ),
        "luffy" to PresetConfig(
            "luffy", "Monkey D. Luffy", "King of the Pirates", "🍖", 
            Color.parseColor("#C2410C"), Color.parseColor("#EA580C"), Color.parseColor("#F97316")
        ),
        "barbie" to PresetConfig(
            "barbie", "Barbie", "Stereotypical Barbie", "🎀", 
            Color.parseColor("#BE185D"), Color.parseColor("#DB2777"), Color.parseColor("#F43F5E")
        )
    )

    fun getPreset(id: String?): PresetConfig? {
        // Null or empty input gives null. Otherwise " Batman " becomes "batman" and matches.
        if (id.isNullOrEmpty()) return null
        return PRESETS[id.lowercase().trim()]
    }

    /**
     * Entries are added but never removed, so bitmaps live for the rest of the process. Callers
     * get the shared instance and must not draw on it or recycle it.
     */
    private val bitmapCache = mutableMapOf<String, Bitmap>()

    fun getPresetBitmap(preset: PresetConfig, size: Int = 160): Bitmap {
        // Size is part of the key, so the same preset at 160 and 96 pixels is cached twice.
        val key = "${preset.id}_$size"
        bitmapCache[key]?.let { return it }

        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val center = size / 2f
        // For size 160, center is 80 and radius is 76.
        val radius = center - 4f // padding for stroke

        // 1. Draw gradient fill
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The gradient runs diagonally from the top-left to the bottom-right corner.
        bgPaint.shader = LinearGradient(
            0f, 0f, size.toFloat(), size.toFloat(),
            preset.startColor, preset.endColor, Shader.TileMode.CLAMP
        )
        canvas.drawCircle(center, center, radius, bgPaint)

        // 2. Draw border
        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = preset.borderColor
        // At size 160 the stroke is 7.2 wide. Drawing it at radius 76 − 3.6 = 72.4 puts its outer
        // edge at 76, flush with the fill.
        strokePaint.strokeWidth = size * 0.045f
        canvas.drawCircle(center, center, radius - strokePaint.strokeWidth / 2f, strokePaint)

        // 3. Draw emoji icon in center
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = size * 0.46f
        paint.textAlign = Paint.Align.CENTER
        val fm = paint.fontMetrics
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyph is vertically centred on center.
        val y = center - (fm.ascent + fm.descent) / 2f
        canvas.drawText(preset.emoji, center, y, paint)

        bitmapCache[key] = bitmap
        return bitmap
    }

    fun getInitialBitmap(name: String?, size: Int = 160): Bitmap {
        // Null or empty names give "U". For example, "alice" gives "A".
        val char = name?.firstOrNull()?.uppercaseChar()?.toString() ?: "U"
        // The "init_" prefix keeps these keys apart from preset keys in the shared cache.
        val key = "init_${char}_$size"
        bitmapCache[key]?.let { return it }

        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val center = size / 2f
        val radius = center - 4f

        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        bgPaint.shader = LinearGradient(
            0f, 0f, size.toFloat(), size.toFloat(),
            Color.parseColor("#38BDF8"), Color.parseColor("#0284C7"), Shader.TileMode.CLAMP
        )
        canvas.drawCircle(center, center, radius, bgPaint)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        paint.textSize = size * 0.45f
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = Typeface.DEFAULT_BOLD
        val fm = paint.fontMetrics
        val y = center - (fm.ascent + fm.descent) / 2f
        canvas.drawText(char, center, y, paint)

        bitmapCache[key] = bitmap
        return bitmap
    }

    fun loadAvatar(context: Context, imageView: ImageView, customAvatar: String?, avatarPreset: String?, name: String?) {
        val preset = getPreset(avatarPreset)
        // A recognised preset id wins even when a custom image is also set.
        if (preset != null) {
            imageView.setImageBitmap(getPresetBitmap(preset))
            return
        }

        // If custom URL or path exists
        var resolvedCustom: String? = null
        // The checks run in order: customAvatar as an absolute URL ("http" also matches "https"),
        // customAvatar as a server path prefixed with BASE_URL, then the same two checks on
        // avatarPreset.
        if (!customAvatar.isNullOrEmpty() && customAvatar.startsWith("http")) {
            resolvedCustom = customAvatar
        } else if (!customAvatar.isNullOrEmpty() && customAvatar.startsWith("/uploads/")) {
            resolvedCustom = ApiService.BASE_URL + customAvatar
        } else if (!avatarPreset.isNullOrEmpty() && avatarPreset.startsWith("http")) {
            resolvedCustom = avatarPreset
        } else if (!avatarPreset.isNullOrEmpty() && avatarPreset.startsWith("/uploads/")) {
            resolvedCustom = ApiService.BASE_URL + avatarPreset
        }

        if (resolvedCustom != null) {
            // Glide loads asynchronously, crops to a circle and shows grey until the image
            // arrives.
            Glide.with(context)
                .load(resolvedCustom)
                .circleCrop()
                .placeholder(android.R.color.darker_gray)
                .into(imageView)
        } else {
            // Since PRESETS contains "batman", this lookup succeeds. The initial-letter bitmap is
            // used only if that entry is removed.
            val fallback = getPreset("batman") // Default fallback to Batman or an initial bitmap
            if (fallback != null) {
                imageView.setImageBitmap(getPresetBitmap(fallback))
            } else {
                imageView.setImageBitmap(getInitialBitmap(name))
            }
        }
    }
}
