/*
 * Shows a caller-supplied title and message in place of the layout's own text, with a confirm
 * button that closes and then calls the listener, and a cancel button that only closes. The
 * shorter constructors chain into the full one, passing null for a missing title or message and
 * false for hideCancel.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.res.ResourceIds;
import app.res.ResourceLayouts;

import app.base.BaseDialog;

public class MessageDialog extends BaseDialog {
    private final View.OnClickListener listener;
    private final String title;
    private final String message;
    private final boolean hideCancel;

    public MessageDialog(Context context, View.OnClickListener listener) {
        this(context, null, listener);
    }

    public MessageDialog(Context context, String message, View.OnClickListener listener) {
        this(context, null, message, listener);
    }

    public MessageDialog(Context context, String title, String message, View.OnClickListener listener) {
        this(context, title, message, false, listener);
    }

    public MessageDialog(Context context, String title, String message, boolean hideCancel, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.hideCancel = hideCancel;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(ResourceLayouts.dialogMessage, null);
        // A null or empty title or message leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(ResourceIds.dialogTitle)).setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            ((TextView) view.findViewById(ResourceIds.dialogMessage)).setText(message);
        }
        TextView confirmView = view.findViewById(ResourceIds.dialogConfirmText);
        TextView cancelView = view.findViewById(ResourceIds.dialogCancelText);
        // GONE rather than INVISIBLE, so the hidden cancel button takes up no space.
        if (hideCancel) {
            cancelView.setVisibility(View.GONE);
        }
        confirmView.setOnClickListener(v -> onConfirm(v));
        cancelView.setOnClickListener(v -> onCancel(v));
        return view;
    }

    /**
     * Dismisses first, then forwards the confirm view to the listener when one was given.
     */
    private void onConfirm(View view) {
        dismiss();
        if (listener != null) {
            listener.onClick(view);
        }
    }

    private void onCancel(View view) {
        dismiss();
    }

}
