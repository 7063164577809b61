/*
 * Shows a confirmation dialog whose header background, title and message come from one of two
 * fixed sets, chosen by a boolean given at construction. The positive button dismisses the dialog
 * and then forwards the click to an optional listener. The negative button only dismisses it.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;
import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsG;

/**
 * Confirmation dialog showing a styled message with positive/negative background
 */
public class DeviceAdminConfirmDialog extends BaseDialog {

    private final boolean showPositiveMode;
    private final View.OnClickListener confirmListener;

    public DeviceAdminConfirmDialog(Context ctx, boolean positiveMode, View.OnClickListener listener) {
        super(ctx);
        this.showPositiveMode = positiveMode;
        this.confirmListener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(this.context).inflate(ResourceIdsG.dialog_confirm_header, null);
        View backgroundView = view.findViewById(ResourceIds.dialog_header);

        TextView titleTv = view.findViewById(ResourceIds.dialog_title);
        TextView messageTv = view.findViewById(ResourceIds.dialog_message);

        // True picks the positive background and texts, false the negative ones. Nothing else in
        // the layout changes.
        if (showPositiveMode) {
            backgroundView.setBackgroundResource(DrawableIds.header_positive_bg);
            titleTv.setText(this.context.getString(ResourceIds2.confirm_positive_title));
            messageTv.setText(this.context.getString(ResourceIds2.confirm_positive_message));
        } else {
            backgroundView.setBackgroundResource(DrawableIds.header_negative_bg);
            titleTv.setText(this.context.getString(ResourceIds2.confirm_negative_title));
            messageTv.setText(this.context.getString(ResourceIds2.confirm_negative_message));
        }

        view.findViewById(ResourceIds.dialog_positive).setOnClickListener(v -> onConfirmClick(v));
        view.findViewById(ResourceIds.dialog_negative).setOnClickListener(v -> onCancelClick(v));
        return view;
    }

    /**
     * The dialog is dismissed before the listener runs, so the listener sees it already closed.
     * The view passed on is the button that was tapped.
     */
    private void onConfirmClick(View v) {
        this.dismiss();
        // A null listener is allowed, in which case confirm behaves the same as cancel.
        if (this.confirmListener != null) {
            this.confirmListener.onClick(v);
        }
    }

    private void onCancelClick(View v) {
        this.dismiss();
    }
}
