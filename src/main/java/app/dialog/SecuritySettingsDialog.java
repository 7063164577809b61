/*
 * Asks whether to open a system settings screen. Confirm closes the dialog and starts that screen
 * from the stored activity with startActivityForResult and request code 2005, so the result
 * returns to that activity; cancel only closes the dialog.
 */
package app.dialog;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;

import app.util.DeviceUtils;

import app.res.ResourceIds;
import app.res.ResourceLayouts;

import app.base.BaseDialog;

public class SecuritySettingsDialog extends BaseDialog {
    private final BaseActivity activity;

    public SecuritySettingsDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected View createContentView() {
        View dialogView = LayoutInflater.from(context).inflate(ResourceLayouts.dialog_open_settings, null);
        TextView confirmButton = dialogView.findViewById(ResourceIds.dialog_positive);
        TextView cancelButton = dialogView.findViewById(ResourceIds.dialog_negative);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                try {
                    // When isCustomRom is true this opens the general settings action, and when it
                    // is false the security settings action.
                    Intent intent = new Intent(
                            DeviceUtils.isCustomRom() ? "android.settings.SETTINGS" : "android.settings.SECURITY_SETTINGS");
                    activity.startActivityForResult(intent, 2005);
                } catch (Exception e) {
                    // fall back to the general settings screen
                    try {
                        // If the first intent fails to start, for example because no activity
                        // handles that action, this retries with general settings; if that also
                        // throws, the trace is printed and no screen opens.
                        Intent intent = new Intent("android.settings.SETTINGS");
                        activity.startActivityForResult(intent, 2005);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialogView;
    }
}
