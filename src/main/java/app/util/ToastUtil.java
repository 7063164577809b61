package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts. Safe to call from the thread pool: off the main thread the toast is posted to the
 * main looper. The application context is used, so a toast outlives the screen that showed it.
 */
public class ToastUtil {

    public static void show(Context context, int resId) {
        Context appContext = appContext(context);
        if (appContext != null) {
            show(appContext, appContext.getString(resId));
        }
    }

    public static void show(Context context, CharSequence text) {
        Context appContext = appContext(context);
        if (appContext == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * The given context's application context, or the stored one when the caller has none (a
     * screen that is already gone).
     */
    private static Context appContext(Context context) {
        if (context != null) {
            return context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return AppContextHolder.getInstance().getContext();
    }
}
