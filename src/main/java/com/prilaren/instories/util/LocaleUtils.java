/*
 * Reads the device's current locale and its US-English names, and keeps a user-chosen locale as
 * fastjson text in private shared preferences so it can be reloaded later. applyLocale ties these
 * together: it pushes a new locale into the context's resource configuration only when it differs
 * from the current one, then saves it.
 */
package com.prilaren.instories.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.prilaren.utils.AppContextHolder;

import java.util.Locale;

public class LocaleUtils {

    private static final String localePrefsFile = "LOCALE_FILE";

    private static final String localeKey = "LOCALE_KEY";

    /**
     * Fixed locales made from a language code only; none of them carries a country.
     */
    public static final Locale LOCALE_ZH = Locale.CHINESE;
    public static final Locale LOCALE_EN = Locale.ENGLISH;
    public static final Locale LOCALE_RU = new Locale("ru");
    public static final Locale LOCALE_ES = new Locale("es");
    public static final Locale LOCALE_PT = new Locale("pt");

    public static Locale getCurrentLocale(Context context) {
        // From Android N the first entry of the configuration's locale list is used, before that
        // the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
        }
    }

    public static String getSystemLanguageName() {
        Context context = AppContextHolder.context;
        Locale locale = getCurrentLocale(context);
        if (locale != null) {
            // Names come in US English, so a locale built from ru yields Russian.
            return locale.getDisplayLanguage(Locale.US);
        }
        return null;
    }

    public static String getSystemCountryName() {
        Context context = AppContextHolder.context;
        Locale locale = getCurrentLocale(context);
        if (locale != null) {
            // A locale without a country, such as one built from a bare language code, yields an
            // empty string here.
            return locale.getDisplayCountry(Locale.US);
        }
        return null;
    }

    public static Locale loadSavedLocale(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(localePrefsFile, Context.MODE_PRIVATE);
        // Reads the text saveLocale wrote and parses it back into a Locale with fastjson.
        String localeJson = preferences.getString(localeKey, "");
        return parseLocale(localeJson);
    }

    private static Locale parseLocale(String json) {
        return JSON.parseObject(json, Locale.class);
    }

    public static String localeToJson(Locale locale) {
        return JSON.toJSONString(locale);
    }

    public static boolean isLocaleChanged(Context context, Locale locale) {
        // A null locale counts as unchanged, so applyLocale does nothing for it.
        return locale != null && !getCurrentLocale(context).equals(locale);
    }

    public static void saveLocale(Context context, Locale locale) {
        SharedPreferences preferences = context.getSharedPreferences(localePrefsFile, Context.MODE_PRIVATE);
        if (preferences != null) {
            String localeJson = localeToJson(locale);
            preferences.edit().putString(localeKey, localeJson).apply();
        }
    }

    /**
     * 修改本地语言，更新本地语言保存再SP中
     *
     * @param newLocale 想要刷新的语言
     */
    public static void applyLocale(Context context, Locale newLocale) {
        // Returning here also skips saving, so a null locale or one equal to the current locale is
        // never written.
        if (!isLocaleChanged(context, newLocale)) {
            return;
        }
        //获取资源对象
        Resources resources = context.getResources();
        //获取配置对象
        Configuration config = resources.getConfiguration();
        //获取显示参数对象
        DisplayMetrics dm = resources.getDisplayMetrics();
        //判断版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(newLocale);
        } else {
            //noinspection deprecation
            config.locale = newLocale;
        }
        //更新资源
        resources.updateConfiguration(config, dm);
        // Saved only after the configuration is updated; apply writes to disk in the background.
        saveLocale(context, newLocale);
    }

    public static String getLanguage() {
        return getSystemLanguageName();
    }

    public static String getCountry() {
        return getSystemCountryName();
    }
}
