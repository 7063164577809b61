/*
 * Lets the user choose a theme mode (1 for the day row, 2 for the night row, or 0 to follow the
 * system) and applies it on OK. The mode stored in SettingsPrefs is read once in the constructor
 * into both initialMode and selectedMode. Row taps change only selectedMode and redraw the checks.
 * On OK with a changed mode, the dialog saves it, passes its title to the listener and sets the
 * day or night theme from ThemeManager's provider.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.config.SettingsPrefs;
import app.res.ResourceIds;
import app.res.ResourceLayouts;
import theme.ThemeManager;
import skin.ThemeOptions;
import app.skin.ThemeProvider;

import app.base.BaseDialog;

public class ThemeDialog extends BaseDialog implements View.OnClickListener {

    private ColorImageView firstOptionView;
    private ColorImageView secondOptionView;
    private ColorImageView defaultOptionView;
    private final ThemeListener listener;
    /**
     * Holds 0, 1 or 2; any other stored value leaves every check cleared.
     */
    private int selectedMode;
    private int initialMode;

    public ThemeDialog(Context context, ThemeListener listener) {
        super(context);
        this.listener = listener;
        // Read at construction rather than when the view is built, so initialMode is the mode
        // stored when the dialog object was created.
        initialMode = selectedMode = SettingsPrefs.getInstance().getThemeMode();
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(ResourceLayouts.dialogTheme, null);
        view.findViewById(ResourceIds.themeDayLayout).setOnClickListener(this);
        view.findViewById(ResourceIds.themeNightLayout).setOnClickListener(this);
        view.findViewById(ResourceIds.themeSystemLayout).setOnClickListener(this);
        view.findViewById(ResourceIds.dialogButtonOk).setOnClickListener(this);
        view.findViewById(ResourceIds.dialogButtonCancel).setOnClickListener(this);

        firstOptionView = view.findViewById(ResourceIds.themeDayCheck);
        secondOptionView = view.findViewById(ResourceIds.themeNightCheck);
        defaultOptionView = view.findViewById(ResourceIds.themeSystemCheck);

        updateSelection();

        return view;
    }

    /**
     * For example, selectedMode 2 clears all three checks and then marks secondOptionView.
     */
    private void updateSelection() {
        clearSelection();
        switch (selectedMode) {
            case 0:
                defaultOptionView.setSelected(true);
                break;
            case 1:
                firstOptionView.setSelected(true);
                break;
            case 2:
                secondOptionView.setSelected(true);
                break;
            default:
                break;
        }
    }

    private void clearSelection() {
        firstOptionView.setSelected(false);
        secondOptionView.setSelected(false);
        defaultOptionView.setSelected(false);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.themeDayLayout) {
            selectedMode = 1;
        } else if (v.getId() == ResourceIds.themeNightLayout) {
            selectedMode = 2;
        } else if (v.getId() == ResourceIds.themeSystemLayout) {
            selectedMode = 0;
        } else if (v.getId() == ResourceIds.dialogButtonOk) {
            // Choosing the mode that was already stored writes nothing, skips the listener and
            // leaves the current theme unchanged.
            if (initialMode != selectedMode) {
                SettingsPrefs.getInstance().setThemeMode(selectedMode);
                if (listener != null) {
                    // ThemeOptions.TITLES is indexed by mode, so it needs entries for 0, 1 and 2
                    // in that order.
                    listener.onSelected(context.getString(ThemeOptions.TITLES[selectedMode]));
                }

                ThemeProvider themeProvider = ThemeManager.getInstance().getThemeProvider();
                // mode 0 follows the system night mode
                boolean isNightMode = selectedMode == 0 ? (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES : selectedMode == 2;
                // For example, mode 0 on a system configuration whose night bits equal
                // UI_MODE_NIGHT_YES picks the night theme, and mode 1 always picks the day theme.
                ThemeManager.getInstance().setCurrentTheme(isNightMode ? themeProvider.getNightTheme() : themeProvider.getDayTheme());
            }
            // Closes on OK whether or not the mode changed.
            dismiss();
            return;
        } else if (v.getId() == ResourceIds.dialogButtonCancel) {
            dismiss();
            return;
        } else {
            // Clicks from any other view are ignored without a redraw.
            return;
        }
        // Reached only after one of the three mode rows has changed selectedMode.
        updateSelection();
    }

    public interface ThemeListener {
        void onSelected(String title);
    }

}
