/*
 * Lets the user choose one of three overlay styles for video playback, starting from the style
 * saved in PlaySpeedSettings. Tapping a row changes a pending index and redraws the three icons,
 * so that only the chosen one is selected and coloured. Confirm saves the index, passes the
 * style's label from VideoOverlayView.STYLE_NAMES to an optional callback, and dismisses. Cancel
 * discards the change.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseDialog;
import app.res.ResourceIds;
import app.res.ResourceIdsG;
import app.video.PlaySpeedSettings;

import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;

/**
 * Shows three overlay-style rows with check icons, plus confirm and cancel buttons.
 */
public class VideoOverlayStyleDialog extends BaseDialog implements View.OnClickListener {
    private final Callback listener;
    /**
     * Indexes 0 to 2 map to optionOne to optionThree, and the same index selects the style name in
     * STYLE_NAMES.
     */
    private int selectedIndex;
    private ColorImageView optionOne;
    private ColorImageView optionTwo;
    private ColorImageView optionThree;

    public VideoOverlayStyleDialog(Context ctx, Callback cb) {
        super(ctx);
        this.listener = cb;
        // The saved style is read once, at construction, so reopening the view of the same dialog
        // shows the pending choice rather than re-reading the setting.
        this.selectedIndex = PlaySpeedSettings.getInstance().getOverlayStyle();
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(this.context).inflate(ResourceIdsG.dialog_overlay_style, null);
        view.findViewById(ResourceIds.overlay_style_one_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.overlay_style_two_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.overlay_style_three_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.dialog_confirm).setOnClickListener(this);
        view.findViewById(ResourceIds.dialog_cancel).setOnClickListener(this);
        this.optionOne = view.findViewById(ResourceIds.overlay_style_one_check);
        this.optionTwo = view.findViewById(ResourceIds.overlay_style_two_check);
        this.optionThree = view.findViewById(ResourceIds.overlay_style_three_check);
        this.applySelection();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.overlay_style_one_layout) {
            this.selectedIndex = 0;
            this.applySelection();
            return;
        }
        if (id == ResourceIds.overlay_style_two_layout) {
            this.selectedIndex = 1;
            this.applySelection();
            return;
        }
        if (id == ResourceIds.overlay_style_three_layout) {
            this.selectedIndex = 2;
            this.applySelection();
            return;
        }
        if (id == ResourceIds.dialog_confirm) {
            // The setting is saved before the callback runs, so the callback sees the new style
            // already stored.
            PlaySpeedSettings.getInstance().setOverlayStyle(this.selectedIndex);
            if (this.listener != null) {
                // The callback receives the localized style name, not the index.
                this.listener.onSelected(this.context.getString(VideoOverlayView.STYLE_NAMES[this.selectedIndex]));
            }
            this.dismiss();
            return;
        }
        if (id == ResourceIds.dialog_cancel) {
            this.dismiss();
        }
    }

    private void applySelection() {
        // Everything is cleared first, so that at most one option ends up selected and coloured.
        // An index outside 0 to 2 leaves all three cleared.
        this.clearSelection();
        switch (this.selectedIndex) {
            case 0: {
                this.optionOne.setSelected(true);
                this.optionOne.setColorEnabled(true);
                break;
            }
            case 1: {
                this.optionTwo.setSelected(true);
                this.optionTwo.setColorEnabled(true);
                break;
            }
            case 2: {
                this.optionThree.setSelected(true);
                this.optionThree.setColorEnabled(true);
                break;
            }
        }
    }

    private void clearSelection() {
        this.optionOne.setSelected(false);
        this.optionTwo.setSelected(false);
        this.optionThree.setSelected(false);
        this.optionOne.setColorEnabled(false);
        this.optionTwo.setColorEnabled(false);
        this.optionThree.setColorEnabled(false);
    }

    /**
     * Receives the localized name of the confirmed style. It is called only on confirm, and only
     * if a callback was given.
     */
    public interface Callback {
        void onSelected(String label);
    }
}
