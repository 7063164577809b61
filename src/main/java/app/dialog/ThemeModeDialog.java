package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.base.BaseDialog;
import app.config.DefaultValues;
import app.config.SettingsPrefs;
import org.greenrobot.eventbus.EventBus;
import app.event.ImageGridColumnsChangeEvent;
import app.event.ThemeModeChangeEvent;
import app.res.ResourceIds;
import app.res.ResourceIdsG;
import theme.ThemeManager;

/**
 * Lets the user choose between the light and dark theme modes, starting from
 * DefaultValues.themeMode, and applies the choice only on confirm. Applying it updates the global
 * mode, saves it to SettingsPrefs and posts a ThemeModeChangeEvent. It then resets the image grid
 * column settings for the new mode and posts an ImageGridColumnsChangeEvent. Row taps only move
 * the pending selection, and cancel or an unchanged choice writes nothing.
 */
public class ThemeModeDialog extends BaseDialog implements View.OnClickListener {

    private ImageView lightBox;
    private ImageView darkBox;
    /**
     * Pending mode. If DefaultValues.themeMode is neither the light nor the dark value, neither
     * check icon is shown as selected.
     */
    private int selectedMode;

    public ThemeModeDialog(Context ctx) {
        super(ctx);
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return DialogStyle.getThemeDrawable(ThemeManager.getInstance().getCurrentTheme().isDark());
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(this.context).inflate(ResourceIdsG.dialog_theme_mode, null);
        view.findViewById(ResourceIds.mode_light_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.mode_dark_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.dialog_confirm).setOnClickListener(this);
        view.findViewById(ResourceIds.dialog_cancel).setOnClickListener(this);
        this.lightBox = view.findViewById(ResourceIds.mode_light_check);
        this.darkBox = view.findViewById(ResourceIds.mode_dark_check);
        this.selectedMode = DefaultValues.themeMode;
        this.updateSelection();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.mode_light_layout) {
            this.selectedMode = DefaultValues.themeModeLight;
            this.updateSelection();
            return;
        }
        if (id == ResourceIds.mode_dark_layout) {
            this.selectedMode = DefaultValues.themeModeDark;
            this.updateSelection();
            return;
        }
        if (id == ResourceIds.dialog_confirm) {
            // Nothing is saved or posted when the confirmed mode equals the current one.
            if (this.selectedMode != DefaultValues.themeMode) {
                DefaultValues.themeMode = this.selectedMode;
                SettingsPrefs.getInstance().setThemeMode(DefaultValues.themeMode);
                EventBus.getDefault().post(new ThemeModeChangeEvent());

                // Light mode restores the column count saved in SettingsPrefs and sets auto-column
                // to 0. Dark mode fixes the grid at 5 columns and stores 5 as the auto-column
                // value.
                if (this.selectedMode == DefaultValues.themeModeLight) {
                    DefaultValues.defaultImageColumn = SettingsPrefs.getInstance().getImageColumn();
                    SettingsPrefs.getInstance().setImageAutoColumn(0);
                } else {
                    DefaultValues.defaultImageColumn = 5;
                    SettingsPrefs.getInstance().setImageAutoColumn(DefaultValues.defaultImageColumn);
                }

                // This event is posted after the column values are updated, so listeners read the
                // new count.
                EventBus.getDefault().post(new ImageGridColumnsChangeEvent());
            }
            this.dismiss();
            return;
        }
        if (id == ResourceIds.dialog_cancel) {
            this.dismiss();
        }
    }

    private void updateSelection() {
        this.lightBox.setSelected(this.selectedMode == DefaultValues.themeModeLight);
        this.darkBox.setSelected(this.selectedMode == DefaultValues.themeModeDark);
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }
}
