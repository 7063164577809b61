/*
 * Offers six options, marks the one stored in SettingsPrefs as the slide animation type, and saves
 * the user's pick on OK. The constructor reads the stored index. createContentView binds the
 * option rows and buttons and checks the current option, and onClick either moves the selection or
 * commits it. On OK the index is saved, and the listener, if any, receives the display name from
 * SlideOptions.MODE_NAMES at that index. Cancel discards the pick.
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

public class ThemeColorDialog extends BaseDialog implements View.OnClickListener {
    private ColorImageView colorView0;
    private ColorImageView colorView1;
    private ColorImageView colorView2;
    private ColorImageView colorView3;
    private ColorImageView colorView4;
    private ColorImageView colorView5;
    private final OnColorSelectListener listener;
    /**
     * Index 0 to 5 of the checked option. It is set in the constructor before any views exist, so
     * updateSelection must wait for createContentView.
     */
    private int selected;

    public interface OnColorSelectListener {
        void onSelect(String name);
    }

    public ThemeColorDialog(Context context, OnColorSelectListener listener) {
        super(context);
        this.listener = listener;
        this.selected = SettingsPrefs.getInstance().getSlideAnimType();
    }

    /**
     * Clears all six views and checks the one whose number equals selected; values outside 0 to 5
     * leave none checked.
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
            case 4:
                this.colorView4.setSelected(true);
                return;
            case 5:
                this.colorView5.setSelected(true);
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
        this.colorView4.setSelected(false);
        this.colorView5.setSelected(false);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(this.context).inflate(ResourceIdsG.dialogThemeColor, null);
        contentView.findViewById(ResourceIds.colorOption0).setOnClickListener(this);
        contentView.findViewById(ResourceIds.colorOption1).setOnClickListener(this);
        contentView.findViewById(ResourceIds.colorOption2).setOnClickListener(this);
        contentView.findViewById(ResourceIds.colorOption3).setOnClickListener(this);
        contentView.findViewById(ResourceIds.colorOption4).setOnClickListener(this);
        contentView.findViewById(ResourceIds.colorOption5).setOnClickListener(this);
        contentView.findViewById(ResourceIds.dialogButtonOk).setOnClickListener(this);
        contentView.findViewById(ResourceIds.dialogButtonCancel).setOnClickListener(this);
        this.colorView0 = contentView.findViewById(ResourceIds.colorOption0Check);
        this.colorView1 = contentView.findViewById(ResourceIds.colorOption1Check);
        this.colorView2 = contentView.findViewById(ResourceIds.colorOption2Check);
        this.colorView3 = contentView.findViewById(ResourceIds.colorOption3Check);
        this.colorView4 = contentView.findViewById(ResourceIds.colorOption4Check);
        this.colorView5 = contentView.findViewById(ResourceIds.colorOption5Check);
        // The views are assigned above, so the stored choice can now be shown.
        updateSelection();
        return contentView;
    }

    /**
     * Option clicks change only the in-memory selection; nothing is stored until OK, and Cancel
     * closes without touching SettingsPrefs.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.colorOption0) {
            this.selected = 0;
            updateSelection();
        } else if (id == ResourceIds.colorOption1) {
            this.selected = 1;
            updateSelection();
        } else if (id == ResourceIds.colorOption2) {
            this.selected = 2;
            updateSelection();
        } else if (id == ResourceIds.colorOption3) {
            this.selected = 3;
            updateSelection();
        } else if (id == ResourceIds.colorOption4) {
            this.selected = 4;
            updateSelection();
        } else if (id == ResourceIds.colorOption5) {
            this.selected = 5;
            updateSelection();
        } else if (id == ResourceIds.dialogButtonOk) {
            // Saves on every OK, even when the index did not change. selected is used directly as
            // an index into MODE_NAMES, so it must lie within that array; for example, selected 2
            // passes the string for MODE_NAMES[2].
            SettingsPrefs.getInstance().setSlideAnimType(this.selected);
            if (this.listener != null) {
                this.listener.onSelect(this.context.getString(SlideOptions.MODE_NAMES[this.selected]));
            }
            dismiss();
        } else if (id == ResourceIds.dialogButtonCancel) {
            dismiss();
        }
    }
}
