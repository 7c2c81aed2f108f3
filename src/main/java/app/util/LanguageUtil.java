/*
 * Maps the device locale to what the app supports. getSupportedLocale picks the locale for the app
 * to use, isRightToLeftLocale reports text direction, and getDefaultSystemLanguage turns the first
 * system locale into an integer index. The methods are independent: the first two read
 * Locale.getDefault(), and the third reads the given Resources configuration.
 */
package app.util;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

public abstract class LanguageUtil {

	/**
	 * Get the locale supported by the application
	 */
	public static Locale getSupportedLocale() {

		// Czech, Korean, Hungarian and Slovak fall back to Locale.US
		if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())
				|| Locale.getDefault().getLanguage().equals("es")
				|| Locale.getDefault().getLanguage().equals("pt")
				|| Locale.getDefault().getLanguage().equals("ar")
				|| Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())
				|| Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())
				|| Locale.getDefault().getLanguage().equals("it")
				|| Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())
				|| Locale.getDefault().getLanguage().equals("nl")
				|| Locale.getDefault().getLanguage().equals("da")) {
			// Example: a default of de_AT is returned as it is, while en_GB and ko_KR are not in
			// the list and both become Locale.US.
			LOGGER.d(create("LanguageUtil", "getLocaleDefaultSupported"), "APPLICATION",
					"Locale default time zone is used -> Locale is " + Locale.getDefault());
			return Locale.getDefault();
		}
		return Locale.US;
	}

	public static boolean isRightToLeftLocale() {

		// Direction is judged from the first character of the default locale's display name,
		// written in the default display locale. An Arabic default starts with an Arabic letter
		// and gives true; a French one gives false.
		int textDirection = Character.getDirectionality(Locale.getDefault().getDisplayName().charAt(0));
		return textDirection == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
				textDirection == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
	}

	/**
	 * This method checks the current language chosen by the user in his
	 * devicesittings then compare it with corresponding position of message
	 *
	 * @param resources
	 * @return int
	 */
	public static int getDefaultSystemLanguage(final Resources resources) {

		int sysLang = -1;
		final Locale spanishLocale = new Locale("es", "ES");
		final Locale portugueseLocale = new Locale("pt", "PT");

		final Locale czechLocale = new Locale("cs", "CZ");
		final Locale arabicLocale = new Locale("ar");
		final Locale hungarianLocale = new Locale("hu", "HU");
		final Locale slovakLocale = new Locale("sk", "SK");
		final Locale italianLocale = new Locale("it", "IT");
		final Locale japaneseLocale = Locale.JAPANESE;
		final Locale dutchLocale = new Locale("nl", "NL");
		final Locale dutchLocaleDA = new Locale("da", "DA");

		// The configuration is copied before it is read, so the shared Resources object is left
		// untouched. Only the first entry of the list decides the result.
		LocaleList localeList = new Configuration(resources.getConfiguration()).getLocales();

		Locale lang;
		lang = localeList.get(0);
		LOGGER.d(create("LanguageUtil", "getDefaultSystemLanguage"), "ATTACHMENT", "lang = " + lang.getLanguage());
		// Order matters here. The exact US and UK checks come before the English language check,
		// so en_US gives 5, en_GB gives 4 and en_AU gives 0.
		if (Locale.US.equals(lang)) {
			sysLang = 5;

		} else if (Locale.UK.equals(lang)) {
			sysLang = 4;

		} else if (Locale.ENGLISH.getLanguage().equals(lang.getLanguage())) {
			sysLang = 0;

		} else if (Locale.FRENCH.getLanguage().equals(lang.getLanguage())) {
			sysLang = 1;

		} else if (spanishLocale.getLanguage().equals(lang.getLanguage())) {
			sysLang = 2;

		} else if (portugueseLocale.getLanguage().equals(lang.getLanguage())) {
			sysLang = 3;

		} else if (Locale.CHINESE.getLanguage().equals(lang.getLanguage())) {
			sysLang = 6;

		} else if (Locale.GERMAN.getLanguage().equals(lang.getLanguage())) {
			sysLang = 7;

		} else if (Locale.KOREAN.getLanguage().equals(lang.getLanguage())) {
			sysLang = 8;

		} else if (arabicLocale.getLanguage().equals(lang.getLanguage())) {
			sysLang = 9;

		} else if (czechLocale.getLanguage().equals(lang.getLanguage())) {
			sysLang = 10;

		} else if (slovakLocale.getLanguage().equals(lang.getLanguage())) {
			sysLang = 11;

		} else if (hungarianLocale.getLanguage().equals(lang.getLanguage())) {
			sysLang = 12;

		} else if (italianLocale.getLanguage().equals(lang.getLanguage())) {
			sysLang = 13;

		} else if (japaneseLocale.getLanguage().equals(lang.getLanguage())) {
			sysLang = 14;

		} else if (dutchLocale.getLanguage().equals(lang.getLanguage())) {
			sysLang = 15;

		} else if (dutchLocaleDA.getLanguage().equals(lang.getLanguage())) {
			sysLang = 16;

		} else {
			// Any language without a branch, for example ru, yields -1.
			sysLang = -1;
		}

		return sysLang;
	}

}
