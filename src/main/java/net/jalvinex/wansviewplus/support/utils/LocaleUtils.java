/*
 * Decides which UI language the app uses, keeps it under the "LANGUAGE" key of the "APP"
 * preference store, and pushes it into the Android resource configuration. getLanguage3 is the
 * central reader: it returns the stored code, or on first use derives one from the device locale
 * and stores it; the is* helpers and applyLocale all go through it. setLanguage switches the app
 * language: it updates the configuration and the application object, saves the code, posts
 * LanguageChangeEvent and reloads date strings. autoSelectLanguage reacts to a changed system
 * locale by recording it as "LANGUAGE_SYSTEM", optionally copying it to "LANGUAGE", and calling
 * applyLocale; resolveCountry is a separate region lookup.
 */
package net.jalvinex.wansviewplus.support.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.LanguageChangeEvent;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import org.greenrobot.eventbus.EventBus;

/**
 * All members are static; apart from the supported-code set and the fallback code, the language
 * state lives in the preference store rather than in fields.
 */
public class LocaleUtils {

    /**
     * Codes the matching methods accept, filled once by the static block below. A clause in
     * getLanguage3, saveSystemLanguage or autoSelectLanguage only matches a code present here, so
     * a code added to the switches must also be in this set to be chosen. The set is public and
     * mutable.
     */
    public static Set<String> supportedLanguages = new HashSet<String>();

    /**
     * Fallback code stored and returned whenever no supported code matches, and the default for
     * preference reads. It is declared above the static block, so it already holds "en" when the
     * block builds its list.
     */
    public static String defaultLanguage = "en";

    static {
        // supported languages:
        // de = German   en = English   es = Spanish   fr = French
        // it = Italian   ja = Japanese   tr = Turkish   zh_HK = Chinese (Hong Kong)
        String separator = ",";
        // Builds the comma-separated list "en,de,fr,it,ja,es,tr,zh_HK"; splitting it on the same
        // separator gives eight codes, and the HashSet would drop any duplicate.
        String languages = defaultLanguage + separator +
                "de" + separator + "fr" + separator + "it" + separator +
                "ja" + separator + "es" + separator + "tr" + separator + "zh_HK";
        supportedLanguages.addAll(Arrays.asList(languages.split(separator)));
    }

    /**
     * Returns the first locale of this context's resource configuration, so it reflects changes
     * made by setLanguage or applyLocale. From API 24 the configuration holds a locale list;
     * earlier only the single locale field exists.
     */
    public static Locale currentLocale(Context context){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * Reads the process default locale (list) instead of a context's resource configuration.
     */
    public static Locale getSystemLocale() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return LocaleList.getDefault().get(0);
        } else {
            return Locale.getDefault();
        }
    }

    /**
     * Returns the app's language code. Once "LANGUAGE" exists in the "APP" store it is returned as
     * stored; otherwise the default locale is mapped and the result is written, so later calls
     * take the stored branch. Example: default zh_HK gives key "zh" and country "HK"; the plain
     * "zh" clause needs "zh" in supportedLanguages and country "cn", so the second branch matches
     * and "zh_HK" is stored and returned. A locale such as pt_BR matches nothing and stores "en".
     */
    public static String getLanguage3() {
        Locale locale = Locale.getDefault();
        // contains is used so that a stored value is told apart from a key that was never written.
        boolean isManualSetLanguage = PreferenceStore.getInstance(MainApplication.getInstance(), "APP").contains("LANGUAGE");
        if(isManualSetLanguage){
            // Returned without checking it against supportedLanguages, so whatever setLanguage or
            // autoSelectLanguage last saved wins.
            return (String) PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("LANGUAGE",defaultLanguage);
        } else {
            //get system language
            String key = locale.getLanguage();
            String country = locale.getCountry();
            // Each clause requires both that the code is in supportedLanguages and that the
            // locale's language equals it ignoring case; only the "zh" clause also checks the
            // country, against "cn". The stored and returned value is the language as the locale
            // reports it.
            if ((supportedLanguages.contains("en") && key.equalsIgnoreCase("en"))
                    || (supportedLanguages.contains("de") && key.equalsIgnoreCase("de"))
                    || (supportedLanguages.contains("fr") && key.equalsIgnoreCase("fr"))
                    || (supportedLanguages.contains("it") && key.equalsIgnoreCase("it"))
                    || (supportedLanguages.contains("ja") && key.equalsIgnoreCase("ja"))
                    || (supportedLanguages.contains("zh") && key.equalsIgnoreCase("zh") && country.equalsIgnoreCase("cn"))
                    || (supportedLanguages.contains("tr") && key.equalsIgnoreCase("tr"))
                    || (supportedLanguages.contains("es") && key.equalsIgnoreCase("es"))
                    || (supportedLanguages.contains("cs") && key.equalsIgnoreCase("cs"))
                    || (supportedLanguages.contains("vi") && key.equalsIgnoreCase("vi"))
                    ) {
                PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE", key);
                return key;
            }else if((supportedLanguages.contains("zh_HK") && key.equalsIgnoreCase("zh") && country.equalsIgnoreCase("hk"))){
                PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE","zh_HK");
                return "zh_HK";
            } else {
                // An unmatched locale stores defaultLanguage, so the device locale is not
                // consulted on later calls.
                PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE", defaultLanguage);
                return defaultLanguage;
            }
        }
    }

    /**
     * Picks a region code given a server-supplied string of region codes. A null or empty string
     * gives "US". Otherwise the app's own country is taken, with CN, HK, TW and MO in any case
     * folded into "CN"; if that value is not a substring of countryCode the result is "O1", else
     * it is returned upper-cased. Example: countryCode "US,CN,DE" with app country "HK" gives
     * "CN"; with "FR" it gives "O1".
     */
    public static String resolveCountry(String countryCode) {
        if (TextUtils.isEmpty(countryCode))
            return "US"; // return default version when fail to obtain countryCode
        String country =  MainApplication.getInstance().getCountry2();
        if (country.toUpperCase().equals("CN") || country.toUpperCase().equals("HK") || country.toUpperCase().equals("TW") || country.toUpperCase().equals("MO")) {
            country = "CN";
        }
        if (!countryCode.contains(country)) {// the app's region is not among the regions returned by the server
            return "O1";
        }
        return country.toUpperCase();
    }

    /**
     * Switches the app to the given code and makes it the stored choice. The configuration is
     * changed in place and pushed back with updateConfiguration before loadDateStrings runs, so
     * the date strings are read in the new language. The preference is written before
     * LanguageChangeEvent is posted, so a getLanguage3 call made after the event returns the new
     * code.
     */
    public static void setLanguage(String language, Context context) {
        Configuration conf = context.getResources().getConfiguration();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // A code not listed leaves the configuration's locale as it was, yet the code is still
            // saved and the event still posted. Plain "zh" maps to simplified Chinese and "zh_HK"
            // to zh-HK.
            switch (language) {
                case "en":
                    conf.setLocales(new LocaleList(new Locale("en", "US")));
                    break;
                case "ja":
                    conf.setLocales(new LocaleList(Locale.JAPAN));
                    break;
                case "de":
                    conf.setLocales(new LocaleList(Locale.GERMANY));
                    break;
                case "fr":
                    conf.setLocales(new LocaleList(Locale.FRANCE));
                    break;
                case "it":
                    conf.setLocales(new LocaleList(Locale.ITALY));
                    break;
                case "es":
                    conf.setLocales(new LocaleList(new Locale("es", "ES")));
                    break;
                case "zh":
                    conf.setLocales(new LocaleList(Locale.SIMPLIFIED_CHINESE));
                    break;
                case "tr":
                    conf.setLocales(new LocaleList(new Locale("tr", "TR")));
                    break;
                case "zh_HK":
                    conf.setLocales(new LocaleList(new Locale("zh", "HK")));
                    break;
                case "cs":
                    conf.setLocales(new LocaleList(new Locale("cs", "CZ")));
                    break;
                case "vi":
                    conf.setLocales(new LocaleList(new Locale("vi", "VN")));
                    break;
            }
        } else {
            // Same mapping for releases before API 24, written through the single locale field.
            switch (language) {
                case "en":
                    conf.locale = new Locale("en", "US");
                    break;
                case "ja":
                    conf.locale = Locale.JAPAN;
                    break;
                case "de":
                    conf.locale = Locale.GERMANY;
                    break;
                case "fr":
                    conf.locale = Locale.FRANCE;
                    break;
                case "it":
                    conf.locale = Locale.ITALY;
                    break;
                case "es":
                    conf.locale = new Locale("es", "ES");
                    break;
                case "zh":
                    conf.locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case "tr":
                    conf.locale = new Locale("tr", "TR");
                    break;
                case "zh_HK":
                    conf.locale = new Locale("zh", "HK");
                    break;
                case "cs":
                    conf.locale = new Locale("cs", "CZ");
                    break;
                case "vi":
                    conf.locale = new Locale("vi", "VN");
                    break;
            }
        }


        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        context.getResources().updateConfiguration(conf, dm);
        // Also hands the configuration to the application object, which applyLocale does not do.
        MainApplication.getInstance().applyConfiguration(conf);

        // save to preference
        PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE", language);
        EventBus.getDefault().post(new LanguageChangeEvent());
        loadDateStrings(context);
    }



    /**
     * Records the device language as "LANGUAGE_SYSTEM", mapped to a code this class knows. Each
     * check needs the code in supportedLanguages, and with no match the result is defaultLanguage.
     * Afterwards "zh" with country "HK" or "zh_HK" becomes "zh_HK" without a set check. Example:
     * ("zh", "HK") first yields "en", since "zh" is not among the codes the static block adds,
     * then becomes "zh_HK"; ("pt", "BR") stays "en".
     */
    public static void saveSystemLanguage(String language, String country) {

        String tempLanguage = null;

        if (supportedLanguages.contains("de") && TextUtils.equals("de", language))
            tempLanguage = "de";
        if (supportedLanguages.contains("en") && TextUtils.equals("en", language))
            tempLanguage = "en";
        if (supportedLanguages.contains("fr") && TextUtils.equals("fr", language))
            tempLanguage = "fr";
        if (supportedLanguages.contains("ja") && TextUtils.equals("ja", language))
            tempLanguage = "ja";
        if (supportedLanguages.contains("es") && TextUtils.equals("es", language))
            tempLanguage = "es";
        if (supportedLanguages.contains("zh") && TextUtils.equals("zh", language))
            tempLanguage = "zh";
        if (supportedLanguages.contains("zh_HK") && TextUtils.equals("zh_HK", language))
            tempLanguage = "zh_HK";
        if (supportedLanguages.contains("tr") && TextUtils.equals("tr", language))
            tempLanguage = "tr";
        if (supportedLanguages.contains("it") && TextUtils.equals("it", language))
            tempLanguage = "it";
        if (supportedLanguages.contains("cs") && TextUtils.equals("cs", language))
            tempLanguage = "cs";
        if (supportedLanguages.contains("vi") && TextUtils.equals("vi", language))
            tempLanguage = "vi";

        if (tempLanguage == null)
            tempLanguage = defaultLanguage;

        if (TextUtils.equals(language, "zh") && (TextUtils.equals(country, "HK") || TextUtils.equals(country, "zh_HK")))
            tempLanguage = "zh_HK";

        if (null == tempLanguage)
            tempLanguage = "zh-rHK";

        // Only "LANGUAGE_SYSTEM" is written here; autoSelectLanguage decides whether it is copied
        // into "LANGUAGE".
        PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE_SYSTEM", tempLanguage);

    }

    /**
     * 语言改变时，App内部配置重新配置一下
     */
    public static void autoSelectLanguage(Context context) {
        // Acts only when the stored app code differs from the language of the context's current
        // configuration. If the application's getLanguage2 value equals that language, the system
        // language is recorded first; then, while "LANGUAGE_AUTO" is true (its default), the
        // recorded system code replaces "LANGUAGE", and applyLocale pushes the result into the
        // configuration. The getLanguage3 call can itself store a code on first use.
        String language = currentLocale(context).getLanguage();
        String saveLangauage = MainApplication.getInstance().getLanguage2();
        if (!TextUtils.equals(getLanguage3(), language)) {
            if (TextUtils.equals(saveLangauage, language))
                saveSystemLanguage(currentLocale(context).getLanguage(), currentLocale(context).getCountry());
            boolean languageAuto = (boolean) PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("LANGUAGE_AUTO", true);
            if (languageAuto) {

                // Each branch re-reads "LANGUAGE_SYSTEM" (default "en") and copies the code only
                // if it is in supportedLanguages; the first match wins and anything else stores
                // defaultLanguage. Example: a recorded "fr" stores "fr", while a recorded "cs"
                // stores "en" unless "cs" has been added to the set.
                if (TextUtils.equals((String) PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("LANGUAGE_SYSTEM", defaultLanguage), "fr") && supportedLanguages.contains("fr")) {
                    PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE", "fr");
                } else if (TextUtils.equals((String) PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("LANGUAGE_SYSTEM", defaultLanguage), "de") && supportedLanguages.contains("de")) {
                    PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE", "de");
                } else if (TextUtils.equals((String) PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("LANGUAGE_SYSTEM", defaultLanguage), "it") && supportedLanguages.contains("it")) {
                    PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE", "it");
                } else if (TextUtils.equals((String) PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("LANGUAGE_SYSTEM", defaultLanguage), "ja") && supportedLanguages.contains("ja")) {
                    PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE", "ja");
                } else if (TextUtils.equals((String) PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("LANGUAGE_SYSTEM", defaultLanguage), "es") && supportedLanguages.contains("es")) {
                    PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE", "es");
                } else if (TextUtils.equals((String) PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("LANGUAGE_SYSTEM", defaultLanguage), "en") && supportedLanguages.contains("en")) {
                    PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE", "en");
                } else if (TextUtils.equals((String) PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("LANGUAGE_SYSTEM", defaultLanguage), "zh") && supportedLanguages.contains("zh")) {
                    PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE", "zh");
                } else if (TextUtils.equals((String) PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("LANGUAGE_SYSTEM", defaultLanguage), "tr") && supportedLanguages.contains("tr")) {
                    PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE", "tr");
                } else if (TextUtils.equals((String) PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("LANGUAGE_SYSTEM", defaultLanguage), "zh_HK") && supportedLanguages.contains("zh_HK")) {
                    PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE", "zh_HK");
                } else if (TextUtils.equals((String) PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("LANGUAGE_SYSTEM", defaultLanguage), "cs") && supportedLanguages.contains("cs")) {
                    PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE", "cs");
                } else if (TextUtils.equals((String) PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("LANGUAGE_SYSTEM", defaultLanguage), "vi") && supportedLanguages.contains("vi")) {
                    PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE", "vi");
                } else {
                    PreferenceStore.getInstance(MainApplication.getInstance(), "APP").put("LANGUAGE", defaultLanguage);
                }
            }
            // Runs whether or not auto selection changed the stored code, so the configuration is
            // realigned with whatever is stored now.
            applyLocale(context);
        }
    }

    /**
     * Pushes the stored code into the context's resource configuration without saving it, posting
     * an event or reloading date strings. Each is* helper calls getLanguage3 again, so the chain
     * reads the preference once per test until one matches. If none matches, the locale stays as
     * it was, but updateConfiguration still runs.
     */
    public static void applyLocale(Context context){
        Configuration conf = context.getResources().getConfiguration();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if (isEnglish()) {
                conf.setLocales(new LocaleList(new Locale("en", "US")));
            } else if (isFrench()) {
                conf.setLocales(new LocaleList(Locale.FRANCE));
            } else if (isGerman()) {
                conf.setLocales(new LocaleList(Locale.GERMANY));
            } else if (isItalian()) {
                conf.setLocales(new LocaleList(Locale.ITALY));
            } else if (isJapanese()) {
                conf.setLocales(new LocaleList(Locale.JAPAN));
            } else if (isSpanish()) {
                conf.setLocales(new LocaleList(new Locale("es", "ES")));
            } else if (isChinese()) {
                conf.setLocales(new LocaleList(Locale.SIMPLIFIED_CHINESE));
            }else if (isTurkish()) {
                conf.setLocales(new LocaleList(new Locale("tr", "TR")));
            }else if (isChineseHongKong()) {
                conf.setLocales(new LocaleList(new Locale("zh", "HK")));
            }else if(isCzech()){
                conf.setLocales(new LocaleList(new Locale("cs", "CZ")));
            }else if(isVietnamese()) {
                conf.setLocales(new LocaleList(new Locale("vi", "VN")));
            }
        } else {
            // Pre-API-24 path with the same test order and mapping.
            if (isEnglish()) {
                conf.locale = new Locale("en", "US");
            } else if (isFrench()) {
                conf.locale = Locale.FRANCE;
            } else if (isGerman()) {
                conf.locale = Locale.GERMANY;
            } else if (isItalian()) {
                conf.locale = Locale.ITALY;
            } else if (isJapanese()) {
                conf.locale = Locale.JAPAN;
            } else if (isSpanish()) {
                conf.locale = new Locale("es", "ES");
            } else if (isChinese()) {
                conf.locale = Locale.SIMPLIFIED_CHINESE;
            }else if (isTurkish()) {
                conf.locale = new Locale("tr", "TR");
            }else if (isChineseHongKong()) {
                conf.locale = new Locale("zh", "HK");
            }else if(isCzech()){
                conf.locale = new Locale("cs", "CZ");
            }else if (isVietnamese()){
                conf.locale = new Locale("vi", "VN");
            }
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        context.getResources().updateConfiguration(conf, dm);
    }

    /**
     * Each helper compares a literal code with getLanguage3, so it follows the stored preference
     * and may trigger the first-use store described there.
     */
    public static boolean isGerman() {
        return "de".equals(getLanguage3());
    }

    public static boolean isEnglish() {
        return "en".equals(getLanguage3());
    }

    public static boolean isFrench() {
        return "fr".equals(getLanguage3());
    }

    public static boolean isItalian() {
        return "it".equals(getLanguage3());
    }

    public static boolean isJapanese() {
        return "ja".equals(getLanguage3());
    }

    public static boolean isSpanish() {
        return "es".equals(getLanguage3());
    }

    public static boolean isChinese() {
        return "zh".equals(getLanguage3());
    }

    public static boolean isTurkish() {
        return "tr".equals(getLanguage3());
    }

    /**
     * Matches only the combined code "zh_HK", never plain "zh".
     */
    public static boolean isChineseHongKong(){
        return "zh_HK".equals(getLanguage3());
    }

    public static boolean isCzech() {
        return "cs".equals(getLanguage3());
    }
    public static boolean isVietnamese(){
        return "vi".equals(getLanguage3());
    }

    /**
     * Refills TimeUtils' shared name arrays from the current resources; it is the last step of
     * setLanguage, so the arrays follow the new locale. months gets indices 0 to 11 starting at
     * January, and each weekday array gets indices 0 to 6, so each array must hold at least that
     * many entries.
     */
    private static void loadDateStrings(Context context) {
        TimeUtils.months[0] = context.getResources().getString(R.string.set_jan);
        TimeUtils.months[1] = context.getResources().getString(R.string.set_feb);
        TimeUtils.months[2] = context.getResources().getString(R.string.set_mar);
        TimeUtils.months[3] = context.getResources().getString(R.string.set_apr);
        TimeUtils.months[4] = context.getResources().getString(R.string.set_may);
        TimeUtils.months[5] = context.getResources().getString(R.string.set_jun);
        TimeUtils.months[6] = context.getResources().getString(R.string.set_jul);
        TimeUtils.months[7] = context.getResources().getString(R.string.set_aug);
        TimeUtils.months[8] = context.getResources().getString(R.string.set_sept);
        TimeUtils.months[9] = context.getResources().getString(R.string.set_oct);
        TimeUtils.months[10] = context.getResources().getString(R.string.set_nov);
        TimeUtils.months[11] = context.getResources().getString(R.string.set_dec);
        //First day of the week is Sunday

        TimeUtils.weekDaysFirst[0] = context.getResources().getString(R.string.set_sunday_first);
        // This array draws on the separate "_first" string resources, unlike the full day names
        // that fill weekDaysMondayFirst and weekDays.
        TimeUtils.weekDaysFirst[1] = context.getResources().getString(R.string.set_monday_first);
        TimeUtils.weekDaysFirst[2] = context.getResources().getString(R.string.set_tuesday_first);
        TimeUtils.weekDaysFirst[3] = context.getResources().getString(R.string.set_wednesday_first);
        TimeUtils.weekDaysFirst[4] = context.getResources().getString(R.string.set_thursday_first);
        TimeUtils.weekDaysFirst[5] = context.getResources().getString(R.string.set_friday_first);
        TimeUtils.weekDaysFirst[6] = context.getResources().getString(R.string.set_saturday_first);
        //First day of the week is Monday

        TimeUtils.weekDaysMondayFirst[0] = context.getResources().getString(R.string.set_monday);
        TimeUtils.weekDaysMondayFirst[1] = context.getResources().getString(R.string.set_tuesday);
        TimeUtils.weekDaysMondayFirst[2] = context.getResources().getString(R.string.set_wednesday);
        TimeUtils.weekDaysMondayFirst[3] = context.getResources().getString(R.string.set_thursday);
        TimeUtils.weekDaysMondayFirst[4] = context.getResources().getString(R.string.set_friday);
        TimeUtils.weekDaysMondayFirst[5] = context.getResources().getString(R.string.set_saturday);
        // Sunday comes last in this Monday-first order; weekDays below holds the same strings
        // starting from Sunday.
        TimeUtils.weekDaysMondayFirst[6] = context.getResources().getString(R.string.set_sunday);

        //Week day as is

        TimeUtils.weekDays[0] = context.getResources().getString(R.string.set_sunday);
        TimeUtils.weekDays[1] = context.getResources().getString(R.string.set_monday);
        TimeUtils.weekDays[2] = context.getResources().getString(R.string.set_tuesday);
        TimeUtils.weekDays[3] = context.getResources().getString(R.string.set_wednesday);
        TimeUtils.weekDays[4] = context.getResources().getString(R.string.set_thursday);
        TimeUtils.weekDays[5] = context.getResources().getString(R.string.set_friday);
        TimeUtils.weekDays[6] = context.getResources().getString(R.string.set_saturday);

    }
}
