package app.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.util.AppContextHolder;

/**
 * The subtitle languages a search asks for, which LanguagePickerDialog edits. They are kept as
 * ISO 639 codes, comma-separated, in the app's settings file.
 */
public abstract class LanguageStore {
    private static final String KEY = "key_subtitle_languages";

    private static SharedPreferences preferences() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
    }

    /**
     * The chosen languages in the order they were picked, as a new list the caller may change.
     * Until the user picks, it is the device's language, with English after it as the language
     * most subtitles exist in.
     */
    public static List<Language> getSelectedLanguages() {
        List<Language> languages = new ArrayList<>();
        String stored = preferences().getString(KEY, null);
        if (TextUtils.isEmpty(stored)) {
            String device = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(device)) {
                languages.add(new Language(device));
            }
            if (!"en".equals(device)) {
                languages.add(new Language("en"));
            }
            return languages;
        }
        for (String code : stored.split(",")) {
            Language language = new Language(code);
            if (!code.isEmpty() && !languages.contains(language)) {
                languages.add(language);
            }
        }
        return languages;
    }

    /**
     * Every language that can be picked: the ISO 639 languages, sorted by their name in the
     * device language.
     */
    public static List<Language> getAllLanguages() {
        List<Language> languages = new ArrayList<>();
        for (String code : Locale.getISOLanguages()) {
            languages.add(new Language(code));
        }
        Collections.sort(languages, (a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));
        return languages;
    }

    public static void saveSelectedLanguages(List<Language> languages) {
        StringBuilder codes = new StringBuilder();
        for (Language language : languages) {
            if (codes.length() > 0) {
                codes.append(',');
            }
            codes.append(language.getCode());
        }
        preferences().edit().putString(KEY, codes.toString()).apply();
    }
}
