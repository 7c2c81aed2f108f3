/*
 * Serves as the account event bus and holds helpers that read account display preferences.
 * createDefaultIcon reduces a subscriber to at most two uppercase initials, using the name-order
 * preference and the alias status, and paints them centred on a square bitmap sized from the
 * screen density. getAliasStatus maps a stored number to a ContactNameFormat. The two overrides at
 * the end give the base bus its default event classes and filter strings, and the login and
 * registration callbacks in this package dispatch through this object.
 */
package app.account

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Pair
import app.api.EventBus
import app.di.PreferenceStore
import app.media.StringUtil
import profile.picture.ContactNameFormat
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.logger.Logger
import config.AppResources
import core.SdkEnvironment
import java.util.Locale

object AccountManager : EventBus() {

    /**
     * Builds an initials avatar for user. A backgroundColor or textColor of null or 0 falls back
     * to transparent or black. Inside with(user), bare names such as alias, type, firstName and
     * displayName read the subscriber's properties.
     */
    fun createDefaultIcon(
        context: Context,
        user: STWSubscriber,
        backgroundColor: Int?, textColor: Int?
    ): Bitmap = with(user) {

        Logger.d(
            Pair.create("AccountManagerKt", "getDefaultContactIcon"),
            "AUTHENTICATION",
            "getDefaultContactIcon"
        )

        // Never null in practice, because the inner branch always yields a String, so the
        // assertion at the end holds. It can be empty when no alias, name or display name supplies
        // a letter, and then the icon shows only the background.
        val nameInitials: String? = run {
            // When true, the last-name initial comes first: firstName anna and lastName berg give
            // BA instead of AB.
            val suffixLetterCase = PreferenceStore.getPreferences(context)
                .getBoolean(
                    "reverse_contact_name_display",
                    AppResources.reverseContactNameDisplay
                )

            // Gives the alias's first letter only for a non-empty alias while the stored status is
            // ALIAS_ONLY. Otherwise it returns null, which hands control to the name-based branch.
            fun getAliasInitial(): String? =
                this.alias?.let { alias ->
                    if (alias.isNotEmpty() && getAliasStatus() == ContactNameFormat.ALIAS_ONLY) {
                        alias
                    } else null
                }?.substring(0, 1)?.uppercase(Locale.getDefault())

            getAliasInitial() ?: run {
                // only contacts of types 1 to 3 use their first and last names
                val hasNames = type == 1 || type == 2 || type == 3
                val firstName = if (hasNames) firstName else null
                val lastName = if (hasNames) lastName else null

                // Trims spaces and control characters (codes up to 32) before taking the first
                // character, without changing case. Uppercasing happens once, on the combined
                // result.
                val initialName = if (!StringUtil.isBlank(firstName)) {
                    firstName?.trim { it <= ' ' }?.let { it[0] }?.toString()
                } else null
                val initialLastName = if (!StringUtil.isBlank(lastName)) {
                    lastName?.trim { it <= ' ' }?.let { it[0] }?.toString()
                } else null

                // Picks the leading letter: the display name's first character when neither name
                // initial is present, otherwise the initial of whichever name comes first in the
                // chosen order, or an empty string if that initial is missing.
                when {
                    StringUtil.isBlank(initialName) && StringUtil.isBlank(initialLastName) && !StringUtil.isBlank(
                        displayName
                    ) -> {
                        displayName!!.substring(0, 1)
                    }
                    suffixLetterCase -> {
                        if (!StringUtil.isBlank(initialLastName)) {
                            initialLastName!!
                        } else ""
                    }
                    else -> {
                        if (!StringUtil.isBlank(initialName)) {
                            initialName!!
                        } else ""
                    }
                }.let { lastNameInitial ->
                    if (suffixLetterCase) {
                        // Reversed order appends the first-name initial: with no lastName and
                        // firstName eve, the lead is empty and the result becomes E.
                        if (!StringUtil.isBlank(initialName)) {
                            (lastNameInitial + initialName!!)
                        } else lastNameInitial
                    } else {
                        // Normal order appends the last-name initial: anna and berg give a then b,
                        // uppercased to AB. In the display-name case both initials were blank, so
                        // nothing is appended.
                        if (!StringUtil.isBlank(initialLastName)) {
                            (lastNameInitial + initialLastName!!)
                        } else lastNameInitial

                    }
                }
            }
        }?.uppercase(Locale.getDefault())
        Logger.d(
            Pair.create("AccountManagerKt", "getDefaultContactIcon"),
            "AUTHENTICATION",
            "nameInitials = $nameInitials"
        )

        fun paintIconFromText(
            text: String,
            backgroundColor: Int?,
            textColor: Int?
        ): Bitmap {
            Logger.d(
                Pair.create("AccountManagerKt", "paintIconFromText"),
                "AUTHENTICATION",
                "text = $text; backgroundColor = $backgroundColor; textColor = $textColor"
            )

            val density: Double = context.resources.displayMetrics.density.toDouble()

            // Both sizes are scaled by density and rounded up: at density 2.625 the icon is 145 px
            // square (144.375 rounded up) and the text 58 px (57.75 rounded up).
            val sizeIcon = Math.ceil(55 * density).toInt()
            val textSize = Math.ceil(22 * density).toInt()

            val output = Bitmap.createBitmap(sizeIcon, sizeIcon, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)

            // draws the background which would be a color (or transparent)
            val rectPaint = Paint().apply {
                flags = Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG
                color = backgroundColor?.takeIf { it != 0 } ?: Color.TRANSPARENT
            }
            canvas.drawRect(0F, 0F, sizeIcon.toFloat(), sizeIcon.toFloat(), rectPaint)

            // draws the text
            val textPaint = Paint().apply {
                color = textColor?.takeIf { it != 0 } ?: Color.BLACK
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
                setTextSize(textSize.toFloat())
            }

            // The baseline sits at half the height minus half of descent plus ascent. Ascent is
            // negative, so this lowers the baseline by half the glyph height and centres the text
            // vertically, truncated to whole pixels. CENTER alignment handles the horizontal
            // centring.
            canvas.drawText(
                text, (canvas.width / 2).toFloat(), ((canvas.height / 2).toFloat() - (textPaint.descent() + textPaint.ascent()) / 2).toInt()
                    .toFloat(), textPaint
            )
            canvas.save()
            canvas.restore()

            return output
        }
        paintIconFromText(
            nameInitials!!, backgroundColor = backgroundColor, textColor =
            textColor
        )
    }


    /**
     * Returns true when the preference has never been written.
     */
    fun isSettingsModificationAllowed(context: Context): Boolean {
        return PreferenceStore.getPreferences(context).getBoolean(
                "AllowSettingsModificationFromClient", true
            )
    }
    @JvmStatic
    fun getAliasStatus(): ContactNameFormat = when (
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLong(
        AppResources.defaultLongValue,
        "AliasStatus"
    )) {
        // Both 0 and any unrecognised number give ALIAS_INACTIVE, so only 1 and 2 enable alias
        // display.
        0L -> ContactNameFormat.ALIAS_INACTIVE
        1L -> ContactNameFormat.ALIAS_ONLY
        2L -> ContactNameFormat.NAME_AND_ALIAS
        else -> ContactNameFormat.ALIAS_INACTIVE
    }


    /**
     * LoginEvents and RegistrationEvents are the classes that the callbacks in this package
     * dispatch.
     */
    override fun defaultEvents(): List<Class<*>> = listOf(
        AccountEvents.UserAvailabilityChanged::class.java,
        AccountEvents.ConnectionStateChanged::class.java,
        AccountEvents.QuotaStatusChanged::class.java,
        AccountEvents.OpenIDSessionExpired::class.java,
        AccountEvents.OpenIDLogoutSession::class.java,
        AccountEvents.RemoteSettingsModificationChanged::class.java,
        AccountEvents.RemoteSettingsFileReceived::class.java,
        AccountEvents.SynchronisationStateChanged::class.java,
        AccountEvents.AllowUserAvailabilityChanged::class.java,
        AccountEvents.ServicesBlockingChanged::class.java,
        AccountEvents.RegistrationEvents::class.java,
        AccountEvents.LoginEvents::class.java
    )

    /**
     * Every string that LoginCallback and RegistrationCallback2 pass to their events appears in
     * this list.
     */
    override fun defaultFilters(): List<String> = listOf(
        "account.connection.state.changed",
        "quota.status.cloud.storage.received",
        "quota.status.attachment.reached",
        "quota.status.cloud.storage.reached",
        "account.oidc.session.expired",
        "account.oidc.session.logout",
        "account.feature.role.icon.changed",
        "account.feature.user.availability.allowed",
        "account.feature.user.availability.changed",
        "account.feature.remote.settings.changed",
        "account.feature.remote.settings.received",
        "synchronization.finished",
        "synchronization.started",
        "account.registration.success",
        "account.registration.error",
        "account.registration.service.configuration.success",
        "account.registration.service.organization.success",
        "account.login.success",
        "account.login.error",
        "account.login.synchronization.started",
        "account.login.synchronization.finished",
        "company.information.changes"
    )


}
