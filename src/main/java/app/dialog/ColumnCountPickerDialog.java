/*
 * Lets the user pick how many columns a grid shows: 2 to 5 for images, or 2 to 4 for albums, where
 * the 5 row is hidden. The starting value is read from DefaultValues when the view is built, and
 * each row click only moves the check mark. OK writes a changed value to DefaultValues and
 * SettingsPrefs and posts an event. Cancel, or OK with an unchanged value, leaves everything as it
 * was.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.ColumnsChangeEvent;
import app.event.ImageGridColumnsChangeEvent;
import org.greenrobot.eventbus.EventBus;

import theme.ThemeManager;

import app.config.DefaultValues;
import app.config.SettingsPrefs;

import app.res.ResourceIds;
import app.res.ResourceIdsG;
import app.res.ResourceIds2;

import app.base.BaseDialog;

/**
 * The column-count choice as a plain dialog (ColumnCountDialog is its fragment form): mode 0 sets
 * the album columns, any other mode the image columns.
 */
public class ColumnCountPickerDialog extends BaseDialog implements View.OnClickListener {
    private ImageView icon2;
    private ImageView icon3;
    private ImageView icon4;
    private ImageView icon5;
    /**
     * Fixed at construction; 0 targets the album count and any other value the image count, both
     * when reading the start value and when saving.
     */
    private final int mode;
    /**
     * Column count currently checked; only the values 2 to 5 light up an icon.
     */
    private int selected;

    public ColumnCountPickerDialog(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    /**
     * Clears all four marks before setting one, so a previous choice never stays lit; a value
     * outside 2 to 5, such as a stored count of 6, leaves every row unmarked.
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
    protected Drawable getBackgroundDrawable() {
        // Chooses the dialog background from whether the current theme is dark.
        return DialogStyle.getThemeDrawable(ThemeManager.getInstance().getCurrentTheme().isDark());
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(this.context).inflate(ResourceIdsG.dialogColumnCount, null);
        if (this.mode == 0) {
            this.selected = DefaultValues.defaultAlbumColumn;
            // Album mode offers no five-column row, so that row is removed from the layout; its
            // listener is still attached below, but a view that is gone receives no clicks.
            contentView.findViewById(ResourceIds.column5Layout).setVisibility(View.GONE);
        } else {
            this.selected = DefaultValues.defaultImageColumn;
        }
        contentView.findViewById(ResourceIds.column2Layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds.column3Layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds.column4Layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds.column5Layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds.dialogButtonOk).setOnClickListener(this);
        contentView.findViewById(ResourceIds.dialogButtonCancel).setOnClickListener(this);
        this.icon2 = contentView.findViewById(ResourceIds.column2Check);
        this.icon3 = contentView.findViewById(ResourceIds.column3Check);
        this.icon4 = contentView.findViewById(ResourceIds.column4Check);
        this.icon5 = contentView.findViewById(ResourceIds.column5Check);
        ((TextView) contentView.findViewById(ResourceIds.column2Text)).setText(this.context.getString(ResourceIds2.columnCountFormat, String.valueOf(2)));
        ((TextView) contentView.findViewById(ResourceIds.column3Text)).setText(this.context.getString(ResourceIds2.columnCountFormat, String.valueOf(3)));
        ((TextView) contentView.findViewById(ResourceIds.column4Text)).setText(this.context.getString(ResourceIds2.columnCountFormat, String.valueOf(4)));
        ((TextView) contentView.findViewById(ResourceIds.column5Text)).setText(this.context.getString(ResourceIds2.columnCountFormat, String.valueOf(5)));
        // Marks the starting value only after the four check views have been looked up; calling it
        // earlier would reach null fields.
        updateIcons();
        return contentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.column2Layout) {
            this.selected = 2;
            updateIcons();
        } else if (id == ResourceIds.column3Layout) {
            this.selected = 3;
            updateIcons();
        } else if (id == ResourceIds.column4Layout) {
            this.selected = 4;
            updateIcons();
        } else if (id == ResourceIds.column5Layout) {
            this.selected = 5;
            updateIcons();
        } else if (id == ResourceIds.dialogButtonOk) {
            if (this.mode == 0) {
                // Example: the album default is 3, the user taps 4 and then OK. defaultAlbumColumn
                // becomes 4, the setting is persisted and a ColumnsChangeEvent is posted; choosing
                // 3 again would post nothing.
                if (this.selected != DefaultValues.defaultAlbumColumn) {
                    DefaultValues.defaultAlbumColumn = this.selected;
                    SettingsPrefs.getInstance().setAlbumColumn(this.selected);
                    EventBus.getDefault().post(new ColumnsChangeEvent());
                }
            } else if (this.selected != DefaultValues.defaultImageColumn) {
                DefaultValues.defaultImageColumn = this.selected;
                SettingsPrefs.getInstance().setImageColumn(this.selected);
                EventBus.getDefault().post(new ImageGridColumnsChangeEvent());
            }
            // Dismissed whether or not anything changed.
            dismiss();
        } else if (id == ResourceIds.dialogButtonCancel) {
            dismiss();
        }
    }

    @Override
    protected boolean isCancelable() {
        return true;
    }
}
