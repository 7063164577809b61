/*
 * Shows a confirmation dialog whose message is formatted from count and unit, with a check button
 * that switches between an unchecked and a checked wording. The positive button closes the dialog
 * and reports the check state to ToggleListener, while the negative button only closes it. The
 * check state lives solely in the button's selected flag, so no separate field has to be kept in
 * sync.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.res.ResourceIds;
import app.res.ResourceLayouts;
import app.res.ResourceStrings;

import app.base.BaseDialog;

public class DurationDialog extends BaseDialog {

    public interface ToggleListener {
        void onToggle(boolean isSelected);
    }

    private final int count;
    private final String unit;
    private final ToggleListener listener;

    public DurationDialog(Context context, int count, String unit, ToggleListener listener) {
        super(context);
        this.count = count;
        this.unit = unit;
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(ResourceLayouts.dialog_check_confirm, null);
        TextView toggleTextView = view.findViewById(ResourceIds.dialog_message);

        TextView titleTextView = view.findViewById(ResourceIds.dialog_title);
        titleTextView.setText(context.getString(ResourceStrings.check_title));
        // A count above 1 picks the plural string, while 1, 0 and negatives use the singular one;
        // e.g. count 3 formats check_message_plural with 3 and unit.
        toggleTextView.setText(context.getString(count > 1 ? ResourceStrings.check_message_plural : ResourceStrings.check_message, count, unit));

        ColorImageView toggleButton = view.findViewById(ResourceIds.dialog_check);
        // The button starts unselected, so its color is turned off to match.
        toggleButton.setColorEnabled(false);
        toggleButton.setOnClickListener(v -> {
            boolean isSelected = !toggleButton.isSelected();
            toggleButton.setSelected(isSelected);
            toggleButton.setColorEnabled(isSelected);
            toggleTextView.setText(isSelected ? context.getString(count > 1 ? ResourceStrings.check_message_checked_plural : ResourceStrings.check_message_checked, count, unit) : context.getString(count > 1 ? ResourceStrings.check_message_plural : ResourceStrings.check_message, count, unit));
        });
        view.findViewById(ResourceIds.dialog_positive).setOnClickListener(v -> {
            dismiss();
            // The dialog is dismissed first, so the listener runs with it already closed; with a
            // null listener the button only closes the dialog.
            if (listener != null) {
                listener.onToggle(toggleButton.isSelected());
            }
        });
        view.findViewById(ResourceIds.dialog_negative).setOnClickListener(v -> dismiss());
        return view;
    }
}
