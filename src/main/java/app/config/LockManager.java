package app.config;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import app.event.FingerprintErrorEvent;
import app.event.FingerprintSuccessEvent;
import app.event.LockPrivateEvent;
import app.util.AppContextHolder;
import lock.FingerprintHelper;

/**
 * The privacy lock: checks a typed password against the one stored for the lock style in use,
 * counts wrong tries, listens to the fingerprint sensor and knows whether the vault is open.
 *
 * After MAX_WRONG_TRIES wrong passwords in a row no try is taken for LOCKOUT_MS; every second the
 * lock screens hear the time left, and onLockReset once it has run out. While a lock screen is
 * registered and the fingerprint option is on, a recognised finger posts FingerprintSuccessEvent
 * (the screens unlock on it) and an unknown finger or a sensor error FingerprintErrorEvent.
 * The vault is open from a right password or finger until LockPrivateEvent, which MyApplication
 * posts when the app comes back after the time away its lock-timing settings allow.
 * Everything here runs on the main thread.
 */
public class LockManager {
    private static final int MAX_WRONG_TRIES = 5;
    private static final long LOCKOUT_MS = 30_000;
    private static final long TICK_MS = 1000;

    private static volatile LockManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Held weakly, so a screen that is gone does not stay alive through the lock. */
    private final Set<Callback> callbacks = Collections.newSetFromMap(new WeakHashMap<>());
    private final Runnable ticker = this::tick;
    private int wrongTries;
    /** elapsedRealtime at which the lock-out ends; 0 when there is none. */
    private long lockoutEnd;
    private boolean unlocked;
    private CancellationSignal fingerprintSignal;

    /**
     * What a lock screen hears from the lock.
     */
    public interface Callback {
        /**
         * The time left of a lock-out in ms, every second while it lasts; 0 when it is over.
         */
        void onTick(long remainingMs);

        /**
         * A typed password was right.
         */
        void onUnlocked();

        /**
         * The lock-out has run out: tries are taken again.
         */
        default void onLockReset() {
        }
    }

    private LockManager() {
        EventBus.getDefault().register(this);
    }

    public static LockManager getInstance() {
        if (instance == null) {
            synchronized (LockManager.class) {
                if (instance == null) {
                    instance = new LockManager();
                }
            }
        }
        return instance;
    }

    /**
     * The stored password of the lock style in use: style 1 a number PIN, any other a text one.
     */
    private static String storedPassword() {
        SettingsPrefs prefs = SettingsPrefs.getInstance();
        return prefs.getLockStyle() == 1 ? prefs.getSafeNumberPassword() : prefs.getPassword();
    }

    /**
     * Whether a password is set, so that the vault is locked at all.
     */
    public boolean hasPassword() {
        return !TextUtils.isEmpty(storedPassword());
    }

    /**
     * Whether the vault has been opened and not locked again since.
     */
    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Registers a lock screen; the fingerprint sensor is listened to from now on when the option
     * is on.
     */
    public void addCallback(Callback callback) {
        callbacks.add(callback);
        if (remainingLockout() == 0) {
            startFingerprint();
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
        if (callbacks.isEmpty()) {
            stopFingerprint();
        }
    }

    /**
     * Checks a typed password. Right: the vault opens and the screens hear onUnlocked. Wrong: the
     * try is counted, and the last allowed one starts the lock-out. During a lock-out every try is
     * refused.
     */
    public boolean verifyPassword(String password) {
        if (password == null || remainingLockout() > 0) {
            return false;
        }
        if (!password.equals(storedPassword())) {
            if (++wrongTries >= MAX_WRONG_TRIES) {
                lockoutEnd = SystemClock.elapsedRealtime() + LOCKOUT_MS;
                handler.removeCallbacks(ticker);
                tick();
            }
            return false;
        }
        wrongTries = 0;
        unlocked = true;
        stopFingerprint();
        for (Callback callback : liveCallbacks()) {
            callback.onUnlocked();
        }
        return true;
    }

    /**
     * Back to a fresh lock: no wrong tries counted and no lock-out running.
     */
    public void reset() {
        wrongTries = 0;
        lockoutEnd = 0;
        handler.removeCallbacks(ticker);
    }

    private long remainingLockout() {
        return Math.max(0, lockoutEnd - SystemClock.elapsedRealtime());
    }

    /**
     * Tells the screens the time left and comes back in a second; at the end they hear 0 and
     * onLockReset.
     */
    private void tick() {
        long left = remainingLockout();
        for (Callback callback : liveCallbacks()) {
            callback.onTick(left);
        }
        if (left > 0) {
            handler.postDelayed(ticker, Math.min(TICK_MS, left));
            return;
        }
        reset();
        for (Callback callback : liveCallbacks()) {
            callback.onLockReset();
        }
        startFingerprint();
    }

    /**
     * The registered screens, without those already closing.
     */
    private List<Callback> liveCallbacks() {
        List<Callback> live = new ArrayList<>();
        for (Callback callback : new ArrayList<>(callbacks)) {
            if (callback instanceof Activity && (((Activity) callback).isFinishing() || ((Activity) callback).isDestroyed())) {
                callbacks.remove(callback);
            } else {
                live.add(callback);
            }
        }
        return live;
    }

    /**
     * Listens to the sensor while a screen is registered and the option is on (a permitted sensor
     * with an enrolled finger).
     */
    private void startFingerprint() {
        Context context = AppContextHolder.getInstance().getContext();
        if (fingerprintSignal != null || callbacks.isEmpty() || context == null || !FingerprintHelper.isOptionEnabled(context)) {
            return;
        }
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        CancellationSignal signal = new CancellationSignal();
        fingerprintSignal = signal;
        try {
            manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    endFingerprint(signal);
                    wrongTries = 0;
                    unlocked = true;
                    EventBus.getDefault().post(new FingerprintSuccessEvent());
                }

                @Override
                public void onAuthenticationFailed() {
                    EventBus.getDefault().post(new FingerprintErrorEvent());
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // A stop asked for here ends with an error too; only the sensor's own count.
                    boolean cancelled = signal.isCanceled();
                    endFingerprint(signal);
                    if (!cancelled) {
                        EventBus.getDefault().post(new FingerprintErrorEvent());
                    }
                }
            }, handler);
        } catch (RuntimeException e) {
            endFingerprint(signal);
        }
    }

    private void endFingerprint(CancellationSignal signal) {
        if (fingerprintSignal == signal) {
            fingerprintSignal = null;
        }
    }

    /**
     * Stops listening to the sensor.
     */
    public void stopFingerprint() {
        CancellationSignal signal = fingerprintSignal;
        fingerprintSignal = null;
        if (signal != null) {
            signal.cancel();
        }
    }

    /**
     * The app came back after the allowed time away: the vault is locked again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        unlocked = false;
    }
}
