package com.prisario.gallery.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import app.res.ResourceIds2;

/**
 * The app's device administrator (policies in res/xml/device_admin.xml: none). While it is
 * active the system refuses to uninstall the app; SecuritySettingActivity turns it on through
 * ACTION_ADD_DEVICE_ADMIN and off with removeActiveAdmin.
 */
public class UninstallProtectionReceiver extends DeviceAdminReceiver {

    /**
     * Shown by the system when the user turns the administrator off from the system settings:
     * the same warning the app's own switch gives.
     */
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return context.getString(ResourceIds2.confirm_negative_message);
    }
}
