/*
 * Runs the lock view in one of five modes, selected by the intent extras from the static start
 * methods: plain set, reset, change, set-other and security-question setup, each started for its
 * own request code. Reset and plain set open the lock view directly on new-password entry. The
 * other three first verify the current password and register with LockManager; onUnlocked then
 * moves change and set-other on to entering a new password, and sends security mode on to
 * SetSecurityActivity. onSetupComplete posts PasswordResetEvent and closes, and a plain set
 * continues to SetSecurityActivity. onDestroy drops the LockManager callback in case verification
 * never finished.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.LockView;
import com.lb.library.AndroidUtil;

import org.greenrobot.eventbus.EventBus;
import app.event.FingerprintErrorEvent;
import app.event.FingerprintSuccessEvent;
import app.event.LockPrivateEvent;
import app.event.PasswordResetEvent;
import app.event.CancelLockEvent;

import app.util.ScreenUtil;
import app.util.ToastUtil;

import app.config.ConfirmUtils;
import app.config.LockManager;
import app.config.SettingsPrefs;

import app.res.Layouts;
import app.res.Strings;
import app.res.ViewIds;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listeners.LockViewListener;

public class SetPasswordActivity extends BaseActivity implements LockViewListener, LockManager.Callback {
	private LockView lockView;
	private boolean  isSecurityMode;
	private boolean  isResetMode;
	private boolean  isChangeMode;
	private boolean  isSetOtherMode;
	private CustomToolbarLayout toolbarLayout;
	
	public static void startChangePassword(BaseActivity baseActivity) {
		Intent intent = new Intent(baseActivity, SetPasswordActivity.class);
		intent.putExtra("is_change", true);
		baseActivity.startActivityForResult(intent, 3);
	}
	
	/**
	 * Security mode takes its title from ConfirmUtils. Otherwise reset wins over change, and lock
	 * style 1 selects the number-password reset wording.
	 */
	private void updateTitle() {
		int titleRes = Strings.set_password;
		
		if (isSecurityMode) {
			titleRes = ConfirmUtils.isSecurityPasswordMode() ? Strings.reset_security_question : Strings.set_security_question;
		} else if (SettingsPrefs.getInstance().getLockStyle() == 1) {
			titleRes = isResetMode ? Strings.reset_number_password : (isChangeMode ? Strings.change_password : Strings.set_password);
		} else {
			titleRes = isResetMode ? Strings.reset_password : (isChangeMode ? Strings.change_password : Strings.set_password);
		}
		
		toolbarLayout.setTitle(getString(titleRes));
	}
	
	public static void startSecuritySetup(BaseActivity baseActivity) {
		Intent intent = new Intent(baseActivity, SetPasswordActivity.class);
		intent.putExtra("is_security", true);
		baseActivity.startActivityForResult(intent, 1);
	}
	
	public static void startPasswordReset(BaseActivity baseActivity) {
		Intent intent = new Intent(baseActivity, SetPasswordActivity.class);
		intent.putExtra("is_reset", true);
		baseActivity.startActivityForResult(intent, 2);
	}
	
	public static void startSetOtherPassword(BaseActivity baseActivity) {
		Intent intent = new Intent(baseActivity, SetPasswordActivity.class);
		intent.putExtra("is_set_other", true);
		baseActivity.startActivityForResult(intent, 4);
	}
	
	public static void startSetPassword(BaseActivity baseActivity) {
		baseActivity.startActivityForResult(new Intent(baseActivity, SetPasswordActivity.class), 0);
	}
	
	@Override
	protected void onInitView(View view, Bundle bundle) {
		isResetMode = getIntent().getBooleanExtra("is_reset", false);
		isChangeMode = getIntent().getBooleanExtra("is_change", false);
		isSetOtherMode = getIntent().getBooleanExtra("is_set_other", false);
		isSecurityMode = getIntent().getBooleanExtra("is_security", false);
		toolbarLayout = findViewById(ViewIds.toolbar_layout);
		// A default title is set through the layout first; updateTitle then replaces it with the
		// mode-specific string.
		toolbarLayout.setTitle(this, Strings.set_password);
		updateTitle();
		
		lockView = findViewById(ViewIds.lock_view);
		lockView.setListener(this);
		
		// Reset mode, or no flag at all, goes straight to entering a new password.
		if (isResetMode || !(isChangeMode || isSetOtherMode || isSecurityMode)) {
			lockView.showSetPassword();
		} else if (isChangeMode || isSetOtherMode || isSecurityMode) {
			lockView.showVerifyPassword();
		}
		
		// Modes that first verify the current password listen to the lock manager
		if (isChangeMode || isSetOtherMode || isSecurityMode) {
			// Reset and plain set never register, so for them the manager's callbacks never
			// arrive.
			LockManager.getInstance().addCallback(this);
		}
	}
	
	@Override
	protected int getLayoutId() {
		return Layouts.activity_set_password;
	}
	
	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}
	
	@Override
	public void onTick(long elapsedTime) {
		try {
			if (lockView != null) {
				lockView.updateLockTime(elapsedTime);
			}
		} catch (Exception ignored) {
		}
	}
	
	@Override
	public void onUnlocked() {
		// Verification is done, so the manager stops calling back before the next step starts.
		LockManager.getInstance().removeCallback(this);
		
		if (isChangeMode) {
			lockView.showSetPassword();
		} else if (isSetOtherMode) {
			lockView.showSetOtherPassword();
		} else if (isSecurityMode) {
			if (ConfirmUtils.isSecurityPasswordMode()) {
				// In security-password mode the existing question is reset; otherwise a new one is
				// set.
				SetSecurityActivity.startReset(this);
			} else {
				startActivityForResult(new Intent(this, SetSecurityActivity.class), 0);
			}
			// This screen closes right after starting SetSecurityActivity, and its caller gets
			// RESULT_OK for the passed verification.
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCancelLock(CancelLockEvent cancelLockEvent) {
		finish();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFingerprintError(FingerprintErrorEvent fingerprintErrorEvent) {
		if (lockView != null) {
			lockView.showFingerprintError();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFingerprintSuccess(FingerprintSuccessEvent fingerprintSuccessEvent) {
		// A fingerprint match counts as a correct password. In reset or plain set mode, no branch
		// of onUnlocked applies, so it only removes the callback.
		onUnlocked();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
		checkLockOnResume();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPasswordReset(PasswordResetEvent passwordResetEvent) {
		// This also receives the event this screen posts itself in onSetupComplete.
		finish();
	}
	
	@Override
	public void onRetryRequired() {
		lockView.showRetry();
		LockManager.getInstance().stopFingerprint();
	}
	
	@Override
	public void onSetupComplete() {
		ToastUtil.show(this, isChangeMode ? Strings.password_changed : Strings.password_set);
		
		// Reset, change and set-other stop the fingerprint and report RESULT_OK to their caller.
		// Any other mode opens SetSecurityActivity instead.
		if (isResetMode || isChangeMode || isSetOtherMode) {
			LockManager.getInstance().stopFingerprint();
			setResult(RESULT_OK);
		} else {
			AndroidUtil.start(this, SetSecurityActivity.class);
		}
		
		EventBus.getDefault().post(PasswordResetEvent.create());
		finish();
	}
	
	@Override
	public void finish() {
		if (lockView != null) {
			// Every close path here goes through finish, so the lock view is released as soon as
			// closing starts.
			lockView.release();
		}
		
		super.finish();
	}
	
	/**
	 * A screen closed before verification succeeds also stops listening to LockManager.
	 */
	@Override
	protected void onDestroy() {
		LockManager.getInstance().removeCallback(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (lockView != null) {
			lockView.setStatusBarHeight(ScreenUtil.getStatusBarHeight(this));
			
			// Reset mode skips onShown. For the other modes it is posted so it runs after the
			// current resume work.
			if (!isResetMode) {
				lockView.post(new Runnable() {
					@Override
					public void run() {
						lockView.onShown();
					}
				});
			}
		}
	}
}
