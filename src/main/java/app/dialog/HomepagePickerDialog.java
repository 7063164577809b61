/*
 * Offers three homepage choices as check-marked rows, starting from the index stored in
 * HomepageSettings. Row clicks only change the local selection. OK stores that index back and
 * hands the listener the display title for it, looked up through HomepageOptions.TITLES. Cancel
 * leaves the stored index untouched.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;

import homepage.HomepageSettings;
import homepage.HomepageOptions;

import app.res.ResourceIds;
import app.res.ResourceIdsG;

import app.base.BaseDialog;

public class HomepagePickerDialog extends BaseDialog implements View.OnClickListener {
    private ColorImageView option0View;
    private ColorImageView option1View;
    private ColorImageView option2View;
    private final OnHomepageSelectListener listener;
    /**
     * Index 0 to 2 of the chosen option; it is read in the constructor, before the check views
     * exist, and is shown only once createContentView calls updateSelection.
     */
    private int selected;

    public interface OnHomepageSelectListener {
        void onSelect(String name);
    }

    public HomepagePickerDialog(Context context, OnHomepageSelectListener listener) {
        super(context);
        this.listener = listener;
        this.selected = HomepageSettings.getInstance().getHomepageIndex();
    }

    /**
     * Clears the three marks first so at most one is lit; an index other than 0, 1 or 2 leaves
     * none marked.
     */
    private void updateSelection() {
        clearSelection();
        switch (this.selected) {
            case 0:
                this.option0View.setSelected(true);
                return;
            case 1:
                this.option1View.setSelected(true);
                return;
            case 2:
                this.option2View.setSelected(true);
                return;
            default:
                return;
        }
    }

    private void clearSelection() {
        this.option0View.setSelected(false);
        this.option1View.setSelected(false);
        this.option2View.setSelected(false);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(this.context).inflate(ResourceIdsG.dialogThemeStyle, null);
        contentView.findViewById(ResourceIds.styleOption0).setOnClickListener(this);
        contentView.findViewById(ResourceIds.styleOption1).setOnClickListener(this);
        contentView.findViewById(ResourceIds.styleOption2).setOnClickListener(this);
        contentView.findViewById(ResourceIds.dialogButtonOk).setOnClickListener(this);
        contentView.findViewById(ResourceIds.dialogButtonCancel).setOnClickListener(this);
        this.option0View = contentView.findViewById(ResourceIds.styleOption0Check);
        this.option1View = contentView.findViewById(ResourceIds.styleOption1Check);
        this.option2View = contentView.findViewById(ResourceIds.styleOption2Check);
        // Shows the index loaded in the constructor.
        updateSelection();
        return contentView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.styleOption0) {
            this.selected = 0;
            updateSelection();
        } else if (id == ResourceIds.styleOption1) {
            this.selected = 1;
            updateSelection();
        } else if (id == ResourceIds.styleOption2) {
            this.selected = 2;
            updateSelection();
        } else if (id == ResourceIds.dialogButtonOk) {
            // The index is saved before the listener is called, and it is saved even when the
            // listener is null.
            HomepageSettings.getInstance().setHomepageIndex(this.selected);
            if (this.listener != null) {
                // The listener receives the resolved title string, not the index; for example,
                // selecting the second row passes the text of TITLES[1].
                this.listener.onSelect(this.context.getString(HomepageOptions.TITLES[this.selected]));
            }
            dismiss();
        } else if (id == ResourceIds.dialogButtonCancel) {
            dismiss();
        }
    }
}
