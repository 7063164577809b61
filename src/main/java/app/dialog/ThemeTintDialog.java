/*
 * Four-option picker bound to the slide mode setting. The constructor reads
 * SettingsPrefs.getSlideMode, and createContentView wires four rows plus OK and Cancel and checks
 * the stored option. OK saves the chosen index and passes the name from SlideOptions.TINT_NAMES at
 * that index to the listener.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.config.SettingsPrefs;

import options.SlideOptions;

import app.res.ResourceIds;
import app.res.ResourceIdsG;

import app.base.BaseDialog;

public class ThemeTintDialog extends BaseDialog implements View.OnClickListener {
    private ColorImageView colorView0;
    private ColorImageView colorView1;
    private ColorImageView colorView2;
    private ColorImageView colorView3;
    private final OnColorSelectListener listener;
    /**
     * Index 0 to 3 of the checked option, read from the stored slide mode before the views exist.
     */
    private int selected;

    public interface OnColorSelectListener {
        void onSelect(String name);
    }

    public ThemeTintDialog(Context context, OnColorSelectListener listener) {
        super(context);
        this.listener = listener;
        this.selected = SettingsPrefs.getInstance().getSlideMode();
    }

    /**
     * Unchecks all four views, then checks the one matching selected; any other stored value
     * leaves none checked.
     */
    private void updateSelection() {
        clearSelection();
        switch (this.selected) {
            case 0:
                this.colorView0.setSelected(true);
                return;
            case 1:
                this.colorView1.setSelected(true);
                return;
            case 2:
                this.colorView2.setSelected(true);
                return;
            case 3:
                this.colorView3.setSelected(true);
                return;
            default:
                return;
        }
    }

    private void clearSelection() {
        this.colorView0.setSelected(false);
        this.colorView1.setSelected(false);
        this.colorView2.setSelected(false);
        this.colorView3.setSelected(false);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(this.context).inflate(ResourceIdsG.dialogThemeTint, null);
        contentView.findViewById(ResourceIds.tintOption0).setOnClickListener(this);
        contentView.findViewById(ResourceIds.tintOption1).setOnClickListener(this);
        contentView.findViewById(ResourceIds.tintOption2).setOnClickListener(this);
        contentView.findViewById(ResourceIds.tintOption3).setOnClickListener(this);
        contentView.findViewById(ResourceIds.dialogButtonOk).setOnClickListener(this);
        contentView.findViewById(ResourceIds.dialogButtonCancel).setOnClickListener(this);
        this.colorView0 = contentView.findViewById(ResourceIds.tintOption0Check);
        this.colorView1 = contentView.findViewById(ResourceIds.tintOption1Check);
        this.colorView2 = contentView.findViewById(ResourceIds.tintOption2Check);
        this.colorView3 = contentView.findViewById(ResourceIds.tintOption3Check);
        // Must follow the findViewById calls above, since updateSelection uses those fields.
        updateSelection();
        return contentView;
    }

    /**
     * Row clicks update only the field and the check marks; Cancel dismisses without writing to
     * SettingsPrefs.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.tintOption0) {
            this.selected = 0;
            updateSelection();
        } else if (id == ResourceIds.tintOption1) {
            this.selected = 1;
            updateSelection();
        } else if (id == ResourceIds.tintOption2) {
            this.selected = 2;
            updateSelection();
        } else if (id == ResourceIds.tintOption3) {
            this.selected = 3;
            updateSelection();
        } else if (id == ResourceIds.dialogButtonOk) {
            // Stores the index on every OK and uses it to index TINT_NAMES, so selected has to be
            // a valid position there; picking option 3 sends the string for TINT_NAMES[3]. Without
            // a listener, only the setting changes.
            SettingsPrefs.getInstance().setSlideMode(this.selected);
            if (this.listener != null) {
                this.listener.onSelect(this.context.getString(SlideOptions.TINT_NAMES[this.selected]));
            }
            dismiss();
        } else if (id == ResourceIds.dialogButtonCancel) {
            dismiss();
        }
    }
}
