package locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * The app's language: English when the "use English" provider says so, otherwise the system's
 * language. Activities get it through wrapContext; each activity remembers the language it was
 * built with and is recreated on resume when that has changed since (or refresh was called), so
 * screens never show two languages at once.
 */
public abstract class LocaleHelper {
    private static BooleanSupplier useEnglishProvider;
    /** The state each live activity was built with, see stateKey. */
    private static final Map<Activity, String> activityStates = new WeakHashMap<>();
    /** Bumped by refresh, so every activity built before it is rebuilt. */
    private static int generation;

    /**
     * Sets the question asked each time the language is needed: true means English.
     */
    public static void setUseEnglishProvider(BooleanSupplier provider) {
        useEnglishProvider = provider;
    }

    private static boolean useEnglish() {
        return useEnglishProvider != null && useEnglishProvider.getAsBoolean();
    }

    /**
     * The language the app shows: English, or the system's first language.
     */
    public static Locale getLocale() {
        return useEnglish() ? Locale.ENGLISH : Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    private static String stateKey() {
        return getLocale().toLanguageTag() + "#" + generation;
    }

    /**
     * The context an activity attaches: with English in use, one whose resources are English;
     * otherwise the context as given, which follows the system.
     */
    public static Context wrapContext(Context context) {
        if (context == null || !useEnglish()) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        return context.createConfigurationContext(configuration);
    }

    public static void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        activityStates.put(activity, stateKey());
    }

    /**
     * Rebuilds the activity when the language changed, or refresh was called, since it was built.
     */
    public static void onActivityResume(Activity activity) {
        String state = activityStates.get(activity);
        if (state != null && !state.equals(stateKey())) {
            activityStates.put(activity, stateKey());
            activity.recreate();
        }
    }

    public static void onActivityDestroy(Activity activity) {
        activityStates.remove(activity);
    }

    /**
     * A system configuration change puts the system's language back into the context's
     * resources; with English in use it is set again.
     */
    @SuppressWarnings("deprecation")
    public static void onConfigurationChanged(Context context, Configuration newConfig) {
        if (context == null || !useEnglish()) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * After a setting that changes how text is written (the language, the 12-hour clock): the
     * activity is rebuilt now, every other live one when it next resumes.
     */
    public static void refresh(Activity activity) {
        generation++;
        activityStates.put(activity, stateKey());
        activity.recreate();
    }
}
