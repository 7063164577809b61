/*
 * Shows the lock screen and closes it when unlocking succeeds by password, fingerprint or reset.
 * LockView reports user actions through LockViewListener, and LockManager reports timer ticks and
 * unlocks through Callback. Fingerprint results and password resets arrive as EventBus events on
 * the main thread. Unlocking posts UnLockPrivateEvent and leaving with back posts CancelLockEvent,
 * so other screens learn the outcome. The LockManager callback is added in onInitView and removed
 * in onDestroy.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.LockView;

import app.event.CancelLockEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.FingerprintErrorEvent;
import app.event.FingerprintSuccessEvent;
import app.event.PasswordResetEvent;
import app.event.UnLockPrivateEvent;

import app.util.ScreenUtil;

import app.config.LockManager;

import listeners.LockViewListener;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockActivity extends BaseActivity implements LockViewListener, LockManager.Callback {
    private LockView lockView;

    private void refreshLockView() {
        lockView.onShown();
    }

    public static void startLockActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, LockActivity.class));
    }


    @Override
    protected void onInitView(View contentView, Bundle savedInstanceState) {
        ((CustomToolbarLayout) findViewById(ResourceIds.custom_toolbar_layout)).setTitle(this, StringIds.lock_title);
        lockView = findViewById(ResourceIds.lock_view);
        lockView.setListener(this);
        // Registers for ticks and unlocks, and stays registered until onDestroy removes it.
        LockManager.getInstance().addCallback(this);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_lock;
    }

    /**
     * The fingerprint result and a password reset reach this screen as bus events.
     */
    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected boolean isSecureScreen() {
        return true;
    }

    @Override
    public void onTick(long time) {
        // Tick updates may come before the view is bound or after it is released, and any error
        // while drawing the time is swallowed so the tick does not throw.
        try {
            if (lockView != null) {
                lockView.updateLockTime(time);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onUnlocked() {
        EventBus.getDefault().post(new UnLockPrivateEvent());
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFingerprintError(FingerprintErrorEvent event) {
        if (lockView != null) {
            lockView.showFingerprintError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFingerprintSuccess(FingerprintSuccessEvent event) {
        // A fingerprint match takes the same path as a password unlock.
        onUnlocked();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordReset(PasswordResetEvent event) {
        finish();
    }

    @Override
    public void onLockReset() {
        // The view is cleared before the manager's lock state.
        lockView.reset();
        LockManager.getInstance().reset();
    }

    @Override
    public void onVerifyCancel() {

    }

    @Override
    public void finish() {
        // Every close, whether by unlock, reset or back, releases the view before the activity
        // finishes.
        if (lockView != null) {
            lockView.release();
        }
        super.finish();
    }

    /**
     * However the screen closes, the lock manager stops calling it.
     */
    @Override
    protected void onDestroy() {
        LockManager.getInstance().removeCallback(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The cancel is posted before leaving, so listeners know the lock was not passed.
        EventBus.getDefault().post(new CancelLockEvent());
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lockView != null) {
            // Orientation is read again on each resume because it may have changed while the
            // screen was hidden.
            lockView.setLandscape(ScreenUtil.isLandscape(this));
            // Refresh once the view has been laid out
            lockView.post(() -> refreshLockView());
        }
    }
}
