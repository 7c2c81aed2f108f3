package emoji

import android.content.Context
import androidx.emoji2.text.EmojiCompat

/**
 * Sets up EmojiCompat (the emoji of the names and texts a session shows) the first time a session
 * is added, with the device's emoji font provider; nothing when it is set up already or when the
 * device has no such provider (init then gives null).
 */
object EmojiLoader {
    @JvmStatic
    fun load(context: Context) {
        if (!EmojiCompat.isConfigured()) {
            EmojiCompat.init(context)
        }
    }
}
