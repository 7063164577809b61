/*
 * Stand-in for the maker's shared library (com.lb.library.permission): the dialog shown after a
 * permission was refused, which offers to open the app's page in the system settings.
 */
package com.lb.library.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.prisario.gallery.R;

import app.common.CommonDialog;

public class SettingsDialog {
    private final Activity activity;
    private final CommonDialog.Params params;
    private final int requestCode;

    private SettingsDialog(Builder builder) {
        activity = builder.activity;
        params = builder.params != null ? builder.params : CommonDialog.Params.create(activity);
        requestCode = builder.requestCode;
    }

    /**
     * Settings opens the app's details page for a result with the request code, so the screen can
     * check the permission again when the user comes back; Cancel just closes.
     */
    public void show() {
        if (params.message == null) {
            params.message = activity.getString(R.string.permissionSettingsMessage);
        }
        params.positiveText = activity.getString(R.string.setting);
        params.negativeText = activity.getString(android.R.string.cancel);
        params.positiveListener = (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        };
        params.negativeListener = null;
        new CommonDialog(activity, params).show();
    }

    public static class Builder {
        private final Activity activity;
        private CommonDialog.Params params;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setRationale(CommonDialog.Params params) {
            this.params = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public SettingsDialog build() {
            return new SettingsDialog(this);
        }
    }
}
