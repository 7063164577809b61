/*
 * Shows a fixed confirmation prompt whose title, message and confirm label all come from string
 * resources, with the confirm label reusing the title string. Tapping confirm closes the dialog
 * and then forwards the tapped view to the caller's listener. Tapping cancel only closes it.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.res.ResourceIds;
import app.res.ResourceLayouts;
import app.res.ResourceStrings;

import app.base.BaseDialog;

public class ConfirmDialog extends BaseDialog {
    private final View.OnClickListener listener;

    public ConfirmDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(ResourceLayouts.dialogConfirm, null);
        ((TextView) view.findViewById(ResourceIds.dialogTitle)).setText(ResourceStrings.confirmTitle);
        ((TextView) view.findViewById(ResourceIds.dialogMessage)).setText(context.getString(ResourceStrings.confirmMessage));
        TextView confirmView = view.findViewById(ResourceIds.dialogConfirmText);
        confirmView.setText(ResourceStrings.confirmTitle);
        // Dismisses first, then forwards the tapped view to the listener; with a null listener,
        // confirm behaves the same as cancel.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        view.findViewById(ResourceIds.dialogCancelText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
