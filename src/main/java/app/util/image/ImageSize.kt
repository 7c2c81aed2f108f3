/*
 * Holds a width, height and display title for an image size, with equality and hashing based only
 * on the title. The name constructor puts the name into the title. The Size constructor builds the
 * title from megapixels and an aspect-ratio label.
 */
package app.util.image

import android.util.Size
import java.util.Locale

/**
 * Simple class to store title, height and width, with equality based on the title
 */
class ImageSize() {
    /**
     * Width
     */
    var width: Int = 0
    /**
     * Height
     */
    var height: Int = 0
    /**
     * Title (width x height)
     */
    var title: String = ""

    var name: String = ""

    constructor(name: String, width: Int, height: Int) : this() {
        this.width = width
        this.height = height
        this.name = name
        title =
            "$width x $height ($name)"
    }

    constructor(size: Size) : this() {
        val width = size.width
        val height = size.height
        this.width = width
        this.height = height
        // Megapixels to one decimal in the default locale; 1920x1080 gives 2.0736, shown as 2.1.
        val titleSize = String.format(Locale.getDefault(), "%.1f", width * height / 1E6)
        val ratioFromat = (width.toDouble() / height.toDouble())
        // Ratios are matched by exact double equality, so only dimensions that divide to exactly
        // these values get a label. For example, 1920x1080 yields 1.7777777777777777 and the title
        // 1920 x 1080 (2.1MP, 16:9).
        val ratio: String = if (ratioFromat == 1.7777777777777777) {
            "16:9"
        } else if (ratioFromat == 1.6666666666666667) {
            "5:3"
        } else if (ratioFromat == 1.3333333333333333) {
            "4:3"
        } else if (ratioFromat == 0.75) {
            "3:4"
        } else if (ratioFromat == 1.5) {
            "3:2"
        } else if (ratioFromat == 1.2) {
            "6:5"
        } else if (ratioFromat == 1.9) {
            "1.9:1"
        } else if (ratioFromat == 2.111111111111111) {
            "19:9"
        } else if (ratioFromat == 2.375) {
            "19:8"
        } else if (width == height) {
            "1:1"
        } else if (ratioFromat == 2.0) {
            "2:1"
        } else {
            "Other"
        }

        title = "$width x $height ($titleSize${"MP, "}$ratio)"
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false

        // Requires the exact class, so subclass instances never compare equal; sizes from
        // different constructors match only if their titles are identical.
        return if (ImageSize::class.java == other.javaClass) {
            val other1 = other as ImageSize
            title == other1.title
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }

    override fun toString(): String {
        return "Size{width=$width, height=$height, title='$title'}"
    }
}
