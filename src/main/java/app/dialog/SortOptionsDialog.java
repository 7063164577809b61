/*
 * Lets the user choose a sort type for private folders (1, 2, 3 or 4) plus ascending or descending
 * order, in a bottom-style dialog. sortType and sortDesc are working copies read from
 * SettingsPrefs when the content is built. Each option click changes a copy and calls
 * updateSelection to redraw the icons and order buttons. Only OK writes the copies back, posting
 * PrivacySortChangeEvent when a stored value changed; cancel drops them.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.config.SettingsPrefs;

import org.greenrobot.eventbus.EventBus;
import app.event.PrivacySortChangeEvent;

import app.res.ResourceIds;
import app.res.ResourceLayouts;

import theme.ThemeManager;

import app.base.BaseDialog;

public class SortOptionsDialog extends BaseDialog implements View.OnClickListener {

    private int sortType;
    private boolean sortDesc;

    public SortOptionsDialog(Context context) {
        super(context);
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return DialogStyle.getThemeDrawable(ThemeManager.getInstance().getCurrentTheme().isDark());
    }

    @Override
    protected View createContentView() {
        View dialogView = LayoutInflater.from(context).inflate(ResourceLayouts.dialog_private_sort, null);
        // The saved values are read here, not in the constructor, so the content view starts from
        // whatever is stored when it is built.
        sortType = SettingsPrefs.getInstance().getPrivateFolderSortType();
        sortDesc = SettingsPrefs.getInstance().isPrivacyFolderSortReverse();
        dialogView.findViewById(ResourceIds.private_sort_type3).setOnClickListener(this);
        dialogView.findViewById(ResourceIds.sort_type1).setOnClickListener(this);
        dialogView.findViewById(ResourceIds.sort_type2).setOnClickListener(this);
        dialogView.findViewById(ResourceIds.sort_type4).setOnClickListener(this);
        ascButton = dialogView.findViewById(ResourceIds.sort_asc);
        ascButton.setOnClickListener(this);
        descButton = dialogView.findViewById(ResourceIds.sort_desc);
        descButton.setOnClickListener(this);
        dialogView.findViewById(ResourceIds.dialog_ok).setOnClickListener(this);
        dialogView.findViewById(ResourceIds.dialog_cancel).setOnClickListener(this);

        defaultIcon = dialogView.findViewById(ResourceIds.private_sort_type3_icon);
        nameIcon = dialogView.findViewById(ResourceIds.sort_type1_icon);
        dateIcon = dialogView.findViewById(ResourceIds.sort_type2_icon);
        sizeIcon = dialogView.findViewById(ResourceIds.sort_type4_icon);
        ascIcon = dialogView.findViewById(ResourceIds.sort_asc_icon);
        descIcon = dialogView.findViewById(ResourceIds.sort_desc_icon);
        // This runs after every icon and button field is assigned, because updateSelection
        // dereferences all of them.
        updateSelection();
        return dialogView;
    }

    @Override
    protected int getDialogWidth() {
        return DialogStyle.getDialogWidth();
    }

    private View ascButton;
    private View descButton;
    private ImageView defaultIcon;
    private ImageView nameIcon;
    private ImageView dateIcon;
    private ImageView sizeIcon;
    private ImageView ascIcon;
    private ImageView descIcon;

    /**
     * Every type icon is cleared before one is marked, so exactly one is selected for types 1 to 4
     * and none for any other value.
     */
    private void updateSelection() {
        defaultIcon.setSelected(false);
        nameIcon.setSelected(false);
        dateIcon.setSelected(false);
        sizeIcon.setSelected(false);
        ascIcon.setSelected(!sortDesc);
        descIcon.setSelected(sortDesc);
        switch (sortType) {
            case 1:
                nameIcon.setSelected(true);
                break;
            case 2:
                dateIcon.setSelected(true);
                break;
            case 4:
                sizeIcon.setSelected(true);
                break;
            case 3:
                defaultIcon.setSelected(true);
                break;
        }
        // sort type 4 has no ascending/descending order
        boolean enable = sortType != 4;
        ascButton.setEnabled(enable);
        ascButton.setAlpha(enable ? 1.0F : 0.3F);
        descButton.setEnabled(enable);
        descButton.setAlpha(enable ? 1.0F : 0.3F);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This stays true for option clicks; only the OK branch recomputes it from what was
        // actually saved.
        boolean change = true;
        if (id == ResourceIds.private_sort_type3) {
            sortType = 3;
        } else if (id == ResourceIds.sort_type1) {
            sortType = 1;
        } else if (id == ResourceIds.sort_type2) {
            sortType = 2;
        } else if (id == ResourceIds.sort_type4) {
            sortType = 4;
        } else if (id == ResourceIds.sort_asc) {
            sortDesc = false;
        } else if (id == ResourceIds.sort_desc) {
            sortDesc = true;
        } else if (id == ResourceIds.dialog_ok) {
            change = false;
            if (sortType != SettingsPrefs.getInstance().getPrivateFolderSortType()) {
                SettingsPrefs.getInstance().setPrivateFolderSortType(sortType);
                change = true;
            }
            // A toggle is enough for the order here: it runs only when the stored flag differs
            // from sortDesc, so a single flip leaves the stored flag equal to sortDesc.
            if (sortDesc != SettingsPrefs.getInstance().isPrivacyFolderSortReverse()) {
                SettingsPrefs.getInstance().togglePrivacyFolderSortReverse();
                change = true;
            }
            // E.g. pressing OK with the stored type and order unchanged posts no event and just
            // closes the dialog.
            if (change)
                EventBus.getDefault().post(PrivacySortChangeEvent.create());
            dismiss();
            return;
        } else if (id == ResourceIds.dialog_cancel) {
            dismiss();
            return;
        } else {
            // Clicks from any other view are ignored and cause no redraw.
            return;
        }
        // This is reached only after a type or order click, to show the new working state.
        updateSelection();
    }

    @Override
    protected boolean isBottomStyle() {
        return true;
    }
}
