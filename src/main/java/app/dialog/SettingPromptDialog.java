/*
 * Prompts the user with two buttons: the button with the cancel id closes the dialog and opens
 * SettingActivity, and the button with the ok id only closes it. The constructor is protected, so
 * instances come from this package or a subclass.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.activity.SettingActivity;

import app.res.ResourceIds;
import app.res.ResourceLayouts;

import app.base.BaseDialog;

public class SettingPromptDialog extends BaseDialog {

    protected SettingPromptDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(ResourceLayouts.dialogSettingPrompt, null);
        view.findViewById(ResourceIds.dialogButtonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SettingActivity.start(context);
            }
        });
        view.findViewById(ResourceIds.dialogButtonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
