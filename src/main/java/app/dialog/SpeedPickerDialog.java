/*
 * Offers six fixed slideshow intervals. selectedValue starts from the interval saved in
 * PlaySpeedSettings, and option taps change it and redraw the icons. Only OK saves the value and
 * passes it to ValueListener.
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

import app.video.PlaySpeedSettings;

import app.base.BaseDialog;

// Picks the slideshow interval in seconds.
public class SpeedPickerDialog extends BaseDialog implements View.OnClickListener {

    public interface ValueListener {
        void onValueSelected(int value);
    }

    /**
     * optionIds, labelIds, iconIds and valueSeconds are parallel arrays: index i of each belongs
     * to the row for valueSeconds[i] (e.g. index 4 is the 30-second row), so their order and
     * length must stay aligned.
     */
    private static final int[] optionIds = {
            ResourceIds.interval_5, ResourceIds.interval_10, ResourceIds.interval_15,
            ResourceIds.interval_20, ResourceIds.interval_30, ResourceIds.interval_60,
    };
    private static final int[] labelIds = {
            ResourceIds.interval_5_text, ResourceIds.interval_10_text, ResourceIds.interval_15_text,
            ResourceIds.interval_20_text, ResourceIds.interval_30_text, ResourceIds.interval_60_text,
    };
    private static final int[] iconIds = {
            ResourceIds.interval_5_icon, ResourceIds.interval_10_icon, ResourceIds.interval_15_icon,
            ResourceIds.interval_20_icon, ResourceIds.interval_30_icon, ResourceIds.interval_60_icon,
    };
    private static final int[] valueSeconds = {5, 10, 15, 20, 30, 60};

    private final ValueListener listener;
    /**
     * A saved interval that is not in valueSeconds, such as 7, leaves every icon unselected until
     * an option is tapped; pressing OK without a tap saves 7 again.
     */
    private int selectedValue;

    public SpeedPickerDialog(Context context, ValueListener listener) {
        super(context);
        this.listener = listener;
        this.selectedValue = PlaySpeedSettings.getInstance().getSlideInterval();
    }

    // Marks the option of the selected interval.
    private void updateSelection(View dialogView) {
        // The loop runs to valueSeconds.length, so iconIds must have at least as many entries.
        for (int i = 0; i < valueSeconds.length; i++) {
            ((ColorImageView) dialogView.findViewById(iconIds[i]))
                    .setSelected(selectedValue == valueSeconds[i]);
        }
    }

    private void applySelection() {
        // The value is stored before the listener runs, so a listener that reads PlaySpeedSettings
        // sees the new interval.
        PlaySpeedSettings.getInstance().setSlideInterval(selectedValue);
        if (listener != null) {
            listener.onValueSelected(selectedValue);
        }
        dismiss();
    }

    // Builds the content: the click listeners, then updateSelection.
    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(ResourceLayouts.dialog_slide_interval, null);

        for (int id : optionIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Each label's text comes from the interval_seconds format; e.g. valueSeconds[1] = 10
        // fills the second label.
        for (int i = 0; i < labelIds.length; i++) {
            ((TextView) view.findViewById(labelIds[i]))
                    .setText(context.getString(ResourceStrings.interval_seconds, valueSeconds[i]));
        }

        view.findViewById(ResourceIds.dialog_ok).setOnClickListener(this);
        view.findViewById(ResourceIds.dialog_cancel).setOnClickListener(this);

        updateSelection(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // 1. A tapped option becomes the selected interval.
        if (id == ResourceIds.interval_5)  { selectedValue = 5;  updateSelection(contentView); return; }
        if (id == ResourceIds.interval_10) { selectedValue = 10; updateSelection(contentView); return; }
        if (id == ResourceIds.interval_15) { selectedValue = 15; updateSelection(contentView); return; }
        if (id == ResourceIds.interval_20) { selectedValue = 20; updateSelection(contentView); return; }
        if (id == ResourceIds.interval_30) { selectedValue = 30; updateSelection(contentView); return; }
        if (id == ResourceIds.interval_60) { selectedValue = 60; updateSelection(contentView); return; }

        // 2. OK saves, tells the listener and closes (applySelection dismisses).
        if (id == ResourceIds.dialog_ok) { applySelection(); return; }

        // 3. Cancel just closes, without saving.
        if (id == ResourceIds.dialog_cancel) {
            // Ids that match none of these branches fall through and change nothing.
            dismiss();
        }
    }
}
