/*
 * Maps the device's default locale to short language and country codes. In debug builds,
 * getIso3Country and getLanguageCode first return a test value stored in preferences when it is
 * non-empty, and isArabic goes through getLanguageCode, so it follows that value too. getLocaleTag
 * reads the default locale directly, so no test value reaches it, and its results use lowercase
 * region suffixes.
 */
package app.util2;

import android.text.TextUtils;

import config.DebugConfig;
import utils.PreferenceUtils;

import java.util.Locale;
import java.util.MissingResourceException;

public class LocaleUtils {

    /**
     * True only when getLanguageCode yields "ar", so in debug builds a stored test code of "ar"
     * also makes this true.
     */
    public static boolean isArabic(){
        return "ar".equals(getLanguageCode());
    }

    /**
     * OMP
     */
    public static String getIso3Country(){
        // The preference value is returned unchecked, so any non-empty string stored there is used
        // as the country code.
        if (DebugConfig.isDebug()) {
            String testCountryCode = PreferenceUtils.getString("kye_omp_country_code_test", null);
            if (!TextUtils.isEmpty(testCountryCode)) {
                return testCountryCode;
            }
        }
        // getISO3Country throws MissingResourceException when the country has no three-letter
        // code, and the catch below turns that into "USA".
        try {
            return Locale.getDefault().getISO3Country();
        } catch (MissingResourceException e) {
            return "USA";
        }
    }

    /**
     * Unlike getIso3Country, this and getLanguage2 apply no debug test value and no fallback.
     */
    public static String getCountry2() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage2(){
        return Locale.getDefault().getLanguage();
    }

    /**
     * Compares only the language part of the default locale, so the region plays no part: zh_TW
     * also yields "zh-CN", whereas getLocaleTag gives "zh-tw" for it. Each recognised language
     * yields a fixed code, and any other language yields "en".
     */
    public static String getLanguageCode(){
        if (DebugConfig.isDebug()) {
            String testLangCode = PreferenceUtils.getString("kye_omp_lang_code_test", null);
            if (!TextUtils.isEmpty(testLangCode)) {
                return testLangCode;
            }
        }
        String lang = "en";
        // Locale.SIMPLIFIED_CHINESE.getLanguage() is just "zh", so every Chinese locale takes this
        // branch.
        if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
            lang = "zh-CN";
        } else if (Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
            lang = "ja";
        } else if (Locale.FRENCH.getLanguage().equals(Locale.getDefault().getLanguage())) {
            lang = "fr";
        } else if (Locale.GERMAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
            lang = "de";
        } else if (Locale.ITALIAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
            lang = "it";
        } else if ("es".equals(Locale.getDefault().getLanguage())) {
            lang = "es";
        } else if ("nl".equals(Locale.getDefault().getLanguage())) {
            lang = "nl";
        } else if ("pt".equals(Locale.getDefault().getLanguage())) {
            lang = "pt";
        } else if ("ru".equals(Locale.getDefault().getLanguage())) {
            lang = "ru";
        } else if ("ar".equals(Locale.getDefault().getLanguage())) {
            lang = "ar";
        } else if ("in".equals(Locale.getDefault().getLanguage())) {
            lang = "in";
        } else if ("fil".equals(Locale.getDefault().getLanguage())) {
            lang = "fil";
        } else if ("hi".equals(Locale.getDefault().getLanguage())) {
            lang = "hi";
        } else if ("ko".equals(Locale.getDefault().getLanguage())) {
            lang = "ko";
        } else if ("vi".equals(Locale.getDefault().getLanguage())) {
            lang = "vi";
        } else {
            lang = "en";
        }
        return lang;
    }

    //获取完整的本地标识: 语言代码-国家代码
    public static String getLocaleTag() {
        // Unlike getLanguageCode this returns language plus a fixed region per language, e.g.
        // Portuguese always becomes "pt-br". Chinese is "zh-cn" when the locale script is "Hans", or
        // when no script is set and the region is mainland China; any other Chinese yields "zh-tw".
        String languageSimpleText = "en-us";
        Locale languageLocale = Locale.getDefault();
        if (languageLocale.getLanguage().equals(new Locale("zh").getLanguage())) {
            // && binds tighter than ||, so the script "Hans" alone is enough, while a region of
            // "CN" counts only with no script: zh-Hant-CN yields "zh-tw" and zh_CN yields "zh-cn".
            if("Hans".equals(languageLocale.getScript()) || languageLocale.getScript().isEmpty() && "CN".equals(languageLocale.getCountry())){
                languageSimpleText = "zh-cn";
            }else{
                languageSimpleText = "zh-tw";
            }
        } else if (languageLocale.getLanguage().equals(new Locale("de").getLanguage())) {
            languageSimpleText = "de-de";
        } else if (languageLocale.getLanguage().equals(new Locale("es").getLanguage())) {
            languageSimpleText = "es-es";
        } else if (languageLocale.getLanguage().equals(new Locale("fr").getLanguage())) {
            languageSimpleText = "fr-fr";
        } else if (languageLocale.getLanguage().equals(new Locale("it").getLanguage())) {
            languageSimpleText = "it-it";
        } else if (languageLocale.getLanguage().equals(new Locale("ja").getLanguage())) {
            languageSimpleText = "ja-jp";
        } else if (languageLocale.getLanguage().equals(new Locale("nl").getLanguage())) {
            languageSimpleText = "nl-nl";
        } else if (languageLocale.getLanguage().equals(new Locale("pt").getLanguage())) {
            languageSimpleText = "pt-br";
        } else if (languageLocale.getLanguage().equals(new Locale("ar").getLanguage())) {
            languageSimpleText = "ar-ae";
        } else if (languageLocale.getLanguage().equals(new Locale("ko").getLanguage())) {
            languageSimpleText = "ko-kr";
        } else if (languageLocale.getLanguage().equals(new Locale("ru").getLanguage())) {
            languageSimpleText = "ru-ru";
        } else {
            languageSimpleText = "en-us";
        }
        return languageSimpleText;
    }
}
