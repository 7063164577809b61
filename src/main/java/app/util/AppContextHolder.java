package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application context for code that has no context of its own (settings, loaders,
 * dialog styles), and the stack of live activities.
 */
public class AppContextHolder {
    private static final AppContextHolder INSTANCE = new AppContextHolder();
    private static final ActivityStack ACTIVITY_STACK = new ActivityStack();

    private Context context;
    private boolean initialized;

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public static ActivityStack getActivityStack() {
        return ACTIVITY_STACK;
    }

    /**
     * Stores the application context. An activity calling this later with the same application
     * changes nothing; a new application (a new process, or a new test) takes over.
     */
    public void init(Application application) {
        if (application != null) {
            this.context = application;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * The activity on top of the stack, or null when none is alive.
     */
    public Activity getCurrentActivity() {
        return ACTIVITY_STACK.getTopActivity();
    }

    /**
     * Whether the first screen has finished setting up its content.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Told when the app as a whole comes to the foreground (1) or goes to the background (0).
     */
    public interface AppStateListener {
        void onAppStateChanged(int state);
    }

    /**
     * Tracks the live activities through the application's lifecycle callbacks: created ones are
     * pushed, a resumed one moves to the top, destroyed ones are removed. Counting started
     * activities gives the app's foreground state; a stop for a configuration change (rotation)
     * is not counted as going to the background.
     */
    public static class ActivityStack implements Application.ActivityLifecycleCallbacks {
        private final List<Activity> activities = new ArrayList<>();
        private final List<AppStateListener> listeners = new ArrayList<>();
        private Application registered;
        private int startedCount;
        private boolean changingConfigurations;

        /**
         * Stores the application context and registers the callbacks; registering happens once
         * per application however often this is called. A new application starts a new stack.
         */
        public void init(Application application) {
            AppContextHolder.getInstance().init(application);
            if (application != null && registered != application) {
                registered = application;
                activities.clear();
                listeners.clear();
                startedCount = 0;
                application.registerActivityLifecycleCallbacks(this);
            }
        }

        public int count() {
            return activities.size();
        }

        public Activity getTopActivity() {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }

        public void addAppStateListener(AppStateListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        private void notifyState(int state) {
            for (AppStateListener listener : new ArrayList<>(listeners)) {
                listener.onAppStateChanged(state);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.remove(activity);
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            if (startedCount == 1 && !changingConfigurations) {
                notifyState(1);
            }
            changingConfigurations = false;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            activities.remove(activity);
            activities.add(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            changingConfigurations = activity.isChangingConfigurations();
            startedCount = Math.max(0, startedCount - 1);
            if (startedCount == 0 && !changingConfigurations) {
                notifyState(0);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }
    }
}
