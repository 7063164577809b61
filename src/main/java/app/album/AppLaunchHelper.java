package app.album;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.prisario.gallery.activity.LockActivity;
import com.prisario.gallery.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.config.ConfirmUtils;
import app.event.CancelLockEvent;
import app.event.UnLockPrivateEvent;
import app.util.AppContextHolder;
import app.util.LogUtil;

/**
 * Opens screens behind the privacy lock: when the lock applies (ConfirmUtils.shouldLock), the
 * lock screen comes first and the opening runs once it is unlocked; otherwise it runs at once.
 * One opening waits at a time; a newer one replaces it.
 */
public class AppLaunchHelper {
    private static final AppLaunchHelper INSTANCE = new AppLaunchHelper();

    private BaseActivity pendingActivity;
    private Runnable pendingAction;

    private AppLaunchHelper() {
    }

    /**
     * Listens for the lock screen's outcome: unlocked runs the waiting opening, cancelled drops it.
     */
    public static void initApp(Application application) {
        if (!EventBus.getDefault().isRegistered(INSTANCE)) {
            EventBus.getDefault().register(INSTANCE);
        }
    }

    /**
     * Drops a waiting opening when the screen that asked for it is destroyed meanwhile, so the
     * opening (which starts from that screen) never runs on a dead activity nor keeps it alive.
     */
    public static void setupLaunch(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == INSTANCE.pendingActivity) {
                    INSTANCE.clear();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Runs action now, or shows the lock screen from activity and runs it after the unlock.
     */
    public static void runAfterUnlock(BaseActivity activity, Runnable action) {
        if (!ConfirmUtils.shouldLock()) {
            action.run();
            return;
        }
        INSTANCE.pendingActivity = activity;
        INSTANCE.pendingAction = action;
        LockActivity.startLockActivity(activity);
    }

    /**
     * A picture handed over by another app stays readable after this launch when that app allows
     * it: the persistable read grant is taken.
     */
    public static void handleIntent(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || !"content".equals(uri.getScheme())
                || (intent.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) == 0) {
            return;
        }
        try {
            AppContextHolder.getInstance().getContext().getContentResolver()
                    .takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            LogUtil.d("AppLaunchHelper", e);
        }
    }

    private void clear() {
        pendingActivity = null;
        pendingAction = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlock(UnLockPrivateEvent event) {
        Runnable action = pendingAction;
        BaseActivity activity = pendingActivity;
        clear();
        if (action != null && !activity.isFinishing()) {
            action.run();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        clear();
    }
}
