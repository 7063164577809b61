/*
 * Asks for the lock screen when the user comes back to the app. While either lock setting is on,
 * onStop records the time. onRestart then starts LockActivity if more than 500 ms have passed,
 * this activity or an AlbumImageActivity is on top, and ConfirmUtils.shouldLock agrees.
 */
package com.prisario.gallery.base;

import android.app.Activity;
import android.os.SystemClock;

import app.config.ConfirmUtils;
import app.config.SettingsPrefs;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.LockActivity;

import app.util.AppContextHolder;

public abstract class BasePrivacyActivity extends BasePreviewActivity {
    private long lastStopTime;
    // Grid row of the image the preview shows; subclasses set it when the preview moves.
    protected int currentPosition;

    @Override
    protected void onRestart() {
        super.onRestart();
        if (SettingsPrefs.getInstance().isLockImmediately() ||
                SettingsPrefs.getInstance().isLockWhenLeaveFolder()) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // A value of 0 means no stop was recorded while locking was on. For example, a stop at
            // 10000 ms and a restart at 10400 ms gives 400, which is not over 500, so no lock is
            // shown.
            if (this.lastStopTime > 0 && elapsedRealtime - this.lastStopTime > 500) {
                Activity topActivity = AppContextHolder.getActivityStack().getTopActivity();
                // An AlbumImageActivity is recognised by matching its class string within the top
                // activity's class string.
                if ((topActivity == this ||
                        topActivity.getClass().toString().contains(AlbumImageActivity.class.toString())) &&
                        ConfirmUtils.shouldLock()) {
                    LockActivity.startLockActivity(this);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (SettingsPrefs.getInstance().isLockImmediately() ||
                SettingsPrefs.getInstance().isLockWhenLeaveFolder()) {
            this.lastStopTime = SystemClock.elapsedRealtime();
        }
    }
}
