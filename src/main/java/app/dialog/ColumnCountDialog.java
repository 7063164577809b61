/*
 * Lets the user pick a grid column count from 2 to 5 for either albums or images, chosen by the
 * "type" argument. createContentView reads that argument and seeds selected from the matching
 * static default in DefaultValues. It then wires the rows and buttons to onClick and marks the
 * current choice through updateIcons. Row clicks change only selected and the check icons. OK
 * writes the choice to DefaultValues and SettingsPrefs and posts a change event on EventBus, while
 * Cancel just dismisses.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.ColumnsChangeEvent;
import app.event.ImageGridColumnsChangeEvent;
import org.greenrobot.eventbus.EventBus;

import app.config.DefaultValues;
import app.config.SettingsPrefs;

import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsG;

import app.base.BaseFragment;

public class ColumnCountDialog extends BaseFragment implements View.OnClickListener {
    private ImageView icon2;
    private ImageView icon3;
    private ImageView icon4;
    private ImageView icon5;
    /**
     * Column count currently checked; it starts from the stored default and is committed only when
     * OK is pressed.
     */
    private int selected;
    /**
     * 0 means album columns and any other value means image columns; it stays 0 when the fragment
     * has no arguments.
     */
    private int type;

    /**
     * Use this factory rather than the constructor so the type is kept in the fragment arguments,
     * which createContentView reads back.
     */
    public static ColumnCountDialog newInstance(int type) {
        ColumnCountDialog dialog = new ColumnCountDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Clears all four check icons, then sets only the one matching selected; a value outside 2 to
     * 5 leaves every icon unchecked. It needs the icon fields that createContentView assigns.
     */
    private void updateIcons() {
        this.icon2.setSelected(false);
        this.icon3.setSelected(false);
        this.icon4.setSelected(false);
        this.icon5.setSelected(false);
        switch (this.selected) {
            case 2:
                this.icon2.setSelected(true);
                return;
            case 3:
                this.icon3.setSelected(true);
                return;
            case 4:
                this.icon4.setSelected(true);
                return;
            case 5:
                this.icon5.setSelected(true);
                return;
            default:
                return;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIdsG.dialogColumnCount, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.type = bundle.getInt("type");
        }
        // Albums offer only 2 to 4 columns, so the 5-column row is hidden and cannot be clicked.
        if (this.type == 0) {
            this.selected = DefaultValues.defaultAlbumColumn;
            view.findViewById(ResourceIds.column5Layout).setVisibility(View.GONE);
        } else {
            this.selected = DefaultValues.defaultImageColumn;
        }
        view.findViewById(ResourceIds.column2Layout).setOnClickListener(this);
        view.findViewById(ResourceIds.column3Layout).setOnClickListener(this);
        view.findViewById(ResourceIds.column4Layout).setOnClickListener(this);
        view.findViewById(ResourceIds.column5Layout).setOnClickListener(this);
        view.findViewById(ResourceIds.dialogButtonOk).setOnClickListener(this);
        view.findViewById(ResourceIds.dialogButtonCancel).setOnClickListener(this);
        this.icon2 = view.findViewById(ResourceIds.column2Check);
        this.icon3 = view.findViewById(ResourceIds.column3Check);
        this.icon4 = view.findViewById(ResourceIds.column4Check);
        this.icon5 = view.findViewById(ResourceIds.column5Check);
        ((TextView) view.findViewById(ResourceIds.column2Text)).setText(this.context.getString(ResourceIds2.columnCountFormat, String.valueOf(2)));
        ((TextView) view.findViewById(ResourceIds.column3Text)).setText(this.context.getString(ResourceIds2.columnCountFormat, String.valueOf(3)));
        ((TextView) view.findViewById(ResourceIds.column4Text)).setText(this.context.getString(ResourceIds2.columnCountFormat, String.valueOf(4)));
        ((TextView) view.findViewById(ResourceIds.column5Text)).setText(this.context.getString(ResourceIds2.columnCountFormat, String.valueOf(5)));
        // Runs after the icon fields are assigned, because updateIcons dereferences them.
        updateIcons();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.column2Layout) {
            selected = 2;
            updateIcons();
        } else if (id == ResourceIds.column3Layout) {
            selected = 3;
            updateIcons();
        } else if (id == ResourceIds.column4Layout) {
            selected = 4;
            updateIcons();
        } else if (id == ResourceIds.column5Layout) {
            selected = 5;
            updateIcons();
        } else if (id == ResourceIds.dialogButtonOk) {
            // Writes and posts only when the choice differs from the current default. With an
            // album default of 3, selecting 3 just dismisses. Selecting 4 updates the static
            // value, saves it and posts ColumnsChangeEvent so subscribers can lay out again.
            if (type == 0) {
                if (selected != DefaultValues.defaultAlbumColumn) {
                    DefaultValues.defaultAlbumColumn = selected;
                    SettingsPrefs.getInstance().setAlbumColumn(selected);
                    EventBus.getDefault().post(new ColumnsChangeEvent());
                }
            } else if (selected != DefaultValues.defaultImageColumn) {
                DefaultValues.defaultImageColumn = selected;
                SettingsPrefs.getInstance().setImageColumn(selected);
                EventBus.getDefault().post(new ImageGridColumnsChangeEvent());
            }
            dismiss();
        } else if (id == ResourceIds.dialogButtonCancel) {
            dismiss();
        }
    }
}
