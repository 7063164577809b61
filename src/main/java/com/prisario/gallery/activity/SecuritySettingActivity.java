/*
 * Shows the app's lock settings, writes each choice straight to SettingsPrefs, and redraws every
 * check mark from the stored values through updateViews. onInitView wires the rows and runs the
 * first updateViews. Clicks, results from launched screens and the password-reset and
 * question-finished events each end in another updateViews, so the displayed state is always read
 * back from the preferences. Rows that need a password or question first hand off to
 * SetPasswordActivity instead of changing a setting. The device-admin check opens a confirmation
 * dialog that either removes the admin or sends the system's request to add it.
 */
package com.prisario.gallery.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.receiver.UninstallProtectionReceiver;

import app.event.CancelLockEvent;
import app.event.LockPrivateEvent;
import app.event.PasswordResetEvent;
import app.event.SecuritySetFinishEvent;

import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.SettingsPrefs;

import lock.FingerprintHelper;

import app.res.Layouts;
import app.res.Menus;
import app.res.Strings;
import app.res.ViewIds;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.dialog.DeviceAdminConfirmDialog;
import app.dialog.SecuritySettingsDialog;

public class SecuritySettingActivity extends BaseGalleryActivity implements View.OnClickListener
{
	private ImageView passwordLockCheck;
	private ImageView  numberLockCheck;
	private ImageView  fingerprintCheck;
	private ImageView  leaveFolderCheck;
	private ImageView  lockImmediatelyCheck;
	private ImageView  lockDefaultCheck;
	private ImageView  ivDeviceAdmin;
	private TextView   tvStatus;
	/**
	 * Both are created lazily by isDeviceAdminActive. setDeviceAdminEnabled reads them directly,
	 * so it relies on updateViews having already called isDeviceAdminActive during onInitView.
	 */
	private DevicePolicyManager mDevicePolicyManager = null;
	private ComponentName       mAdminReceiver        = null;
	
	
	/**
	 * Reports whether UninstallProtectionReceiver is an active device admin, creating the policy
	 * manager and component name on first use.
	 */
	private boolean isDeviceAdminActive()
	{
		if (mDevicePolicyManager == null)
		{
			mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		}
		if (mAdminReceiver == null)
		{
			mAdminReceiver = new ComponentName(this, UninstallProtectionReceiver.class);
		}
		return mDevicePolicyManager.isAdminActive(mAdminReceiver);
	}
	
	// Deactivates the device admin, or asks the system to activate it
	private void setDeviceAdminEnabled(boolean enabled, View view)
	{
		try
		{
			if (!enabled && isDeviceAdminActive())
			{
				mDevicePolicyManager.removeActiveAdmin(mAdminReceiver);
				// The check mark is redrawn 500 ms after the removal call instead of at once.
				ivDeviceAdmin.postDelayed(SecuritySettingActivity.this::updateViews, 500);
			} else
			{
				// Activation goes through the system's add-admin screen, and its answer comes back
				// in onActivityResult, where RESULT_OK triggers a redraw.
				Intent reqIntent = new Intent();
				reqIntent.setAction(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				reqIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminReceiver);
				startActivityForResult(reqIntent, 2010);
			}
		} catch (Exception e)
		{
		}
		
	}
	
	private void updateViews()
	{
		// Lock style 1 marks the number lock; any other stored value marks the text password lock.
		if (SettingsPrefs.getInstance().getLockStyle() == 1)
		{
			numberLockCheck.setSelected(true);
			passwordLockCheck.setSelected(false);
		} else
		{
			numberLockCheck.setSelected(false);
			passwordLockCheck.setSelected(true);
		}
		fingerprintCheck.setSelected(FingerprintHelper.isOptionEnabled(this));
		// The three timing options are exclusive. Leave-folder wins over lock-immediately, and the
		// default is selected only when neither flag is set.
		if (SettingsPrefs.getInstance().isLockWhenLeaveFolder())
		{
			leaveFolderCheck.setSelected(true);
			lockImmediatelyCheck.setSelected(false);
			lockDefaultCheck.setSelected(false);
		} else
		{
			leaveFolderCheck.setSelected(false);
			if (!SettingsPrefs.getInstance().isLockImmediately())
			{
				lockImmediatelyCheck.setSelected(false);
				lockDefaultCheck.setSelected(true);
			} else
			{
				lockImmediatelyCheck.setSelected(true);
				lockDefaultCheck.setSelected(false);
			}
		}
		
		// The label switches between reset and set wording according to
		// ConfirmUtils.isSecurityPasswordMode, which is why the question-finished and
		// password-reset events redraw this screen.
		if (ConfirmUtils.isSecurityPasswordMode())
		{
			tvStatus.setText(Strings.reset_security_question);
		} else
		{
			tvStatus.setText(Strings.set_security_question);
		}
		ivDeviceAdmin.setSelected(isDeviceAdminActive());
	}
	
	@Override
	protected void onInitView(View view, Bundle savedInstanceState)
	{
		super.onInitView(view, savedInstanceState);
		toolbar.setTitle(getString(Strings.security_setting));
		findViewById(ViewIds.password_lock_item).setOnClickListener(this);
		passwordLockCheck = findViewById(ViewIds.password_lock_check);
		findViewById(ViewIds.number_lock_item).setOnClickListener(this);
		numberLockCheck = findViewById(ViewIds.number_lock_check);
		fingerprintCheck = findViewById(ViewIds.fingerprint_check);
		fingerprintCheck.setOnClickListener(this);
		
		// Only the row is hidden. fingerprintCheck keeps its listener, and updateViews still sets its
		// state.
		if (!FingerprintHelper.isSupported(this))
		{
			findViewById(ViewIds.fingerprint_item).setVisibility(View.GONE);
		}
		
		findViewById(ViewIds.lock_leave_folder_item).setOnClickListener(this);
		leaveFolderCheck = findViewById(ViewIds.lock_leave_folder_check);
		findViewById(ViewIds.lock_immediately_item).setOnClickListener(this);
		lockImmediatelyCheck = findViewById(ViewIds.lock_immediately_check);
		findViewById(ViewIds.lock_default_item).setOnClickListener(this);
		lockDefaultCheck = findViewById(ViewIds.lock_default_check);
		findViewById(ViewIds.security_question_item).setOnClickListener(this);
		tvStatus = findViewById(ViewIds.security_question_text);
		
		findViewById(ViewIds.change_password_item).setOnClickListener(this);
		
		ivDeviceAdmin = findViewById(ViewIds.device_admin_check);
		ivDeviceAdmin.setOnClickListener(this);
		// Must come after every view field is assigned, because updateViews dereferences all of
		// them.
		updateViews();
	}
	
	@Override
	protected int getLayoutId()
	{
		return Layouts.activity_security_setting;
	}
	
	@Override
	protected boolean needRegisterEventBus()
	{
		return true;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCancelLock(CancelLockEvent event)
	{
		finish();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLockPrivate(LockPrivateEvent event)
	{
		checkLockOnResume();
	}
	
	/**
	 * SetPasswordActivity posts this after a password is set or changed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPasswordReset(PasswordResetEvent event)
	{
		updateViews();
	}
	
	/**
	 * SetSecurityActivity posts this after saving a question, so the status label switches
	 * wording.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSecuritySetFinish(SecuritySetFinishEvent event)
	{
		updateViews();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// After a result for request 2005, an enrolled fingerprint turns the option on even when
		// the result code is not OK.
		if (requestCode == 2005)
		{
			if (FingerprintHelper.hasEnrolledFingerprint(this))
			{
				SettingsPrefs.getInstance().setEnableFingerprint(true);
				updateViews();
			}
		}
		// Any OK result, including the SetPasswordActivity launches from onClick, redraws the
		// screen.
		if (resultCode == RESULT_OK)
		{
			updateViews();
		}
		
	}
	
	@Override
	public void onClick(View v)
	{
		// Rapid repeated taps are dropped before any setting changes.
		if (ActivityUtil.isFastClick())
		{
			return;
		}
		
		int i = v.getId();
		if (i == ViewIds.password_lock_item)
		{
			// Without a stored text password, the style stays unchanged and the user is sent to
			// set one. The number-lock row below follows the same rule.
			if (TextUtils.isEmpty(SettingsPrefs.getInstance().getPassword()))
			{
				SetPasswordActivity.startSetOtherPassword(this);
				return;
			}
			SettingsPrefs.getInstance().setLockStyle(0);
		} else if (i == ViewIds.number_lock_item)
		{
			if (TextUtils.isEmpty(SettingsPrefs.getInstance().getSafeNumberPassword()))
			{
				SetPasswordActivity.startSetOtherPassword(this);
				return;
			}
			
			SettingsPrefs.getInstance().setLockStyle(1);
		} else if (i == ViewIds.fingerprint_check)
		{
			// Without an enrolled fingerprint, a dialog is shown and the preference is left
			// untouched.
			if (!FingerprintHelper.hasEnrolledFingerprint(this))
			{
				new SecuritySettingsDialog(this).show();
				return;
			}
			// Toggles against the shown state, so fingerprintCheck must match the preference;
			// updateViews keeps it so.
			SettingsPrefs.getInstance().setEnableFingerprint(!fingerprintCheck.isSelected());
		} else if (i == ViewIds.lock_leave_folder_item)
		{
			// Only the leave-folder flag is set, and lock-immediately keeps its old value, but
			// updateViews ignores that flag while leave-folder is on.
			SettingsPrefs.getInstance().setLockWhenLeaveFolder(true);
		} else if (i == ViewIds.lock_immediately_item)
		{
			// Clearing leave-folder is needed here; otherwise updateViews would still show
			// leave-folder as the choice.
			SettingsPrefs.getInstance().setLockImmediately(true);
			SettingsPrefs.getInstance().setLockWhenLeaveFolder(false);
		} else if (i == ViewIds.lock_default_item)
		{
			SettingsPrefs.getInstance().setLockImmediately(false);
			SettingsPrefs.getInstance().setLockWhenLeaveFolder(false);
		} else if (i == ViewIds.security_question_item)
		{
			SetPasswordActivity.startSecuritySetup(this);
			return;
		} else if (i == ViewIds.change_password_item)
		{
			SetPasswordActivity.startChangePassword(this);
			return;
		}
		else if (i == ViewIds.device_admin_check)
		{
			// The requested state is the opposite of the shown one. Nothing changes until the
			// dialog's callback runs setDeviceAdminEnabled.
			final boolean selected = !ivDeviceAdmin.isSelected();
			new DeviceAdminConfirmDialog(this, selected, v1 -> setDeviceAdminEnabled(selected, v1)).show();
			return;
		} else
		{
			// Unknown ids return without a redraw.
			return;
		}
		
		// Reached only by the branches that changed a preference.
		updateViews();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(Menus.menu_security_setting, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
