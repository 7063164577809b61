/*
 * Offers two choices whose actions belong to an OptionCallback. The callback's boolean answer
 * decides whether the dialog closes, so the dialog can stay open when a choice is refused. In the
 * dark theme, both option backgrounds have their colour switched off.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorLinearLayout;

import app.res.ResourceIds;
import app.res.ResourceLayouts;
import theme.ThemeManager;

import app.base.BaseDialog;

public class OptionDialog extends BaseDialog implements View.OnClickListener {
    private final OptionCallback listener;

    public OptionDialog(Context context, OptionCallback listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(ResourceLayouts.dialogOption, null);
        view.findViewById(ResourceIds.optionSecond).setOnClickListener(this);
        view.findViewById(ResourceIds.optionFirst).setOnClickListener(this);
        ColorLinearLayout secondBackground = view.findViewById(ResourceIds.optionSecondBackground);
        ColorLinearLayout firstBackground = view.findViewById(ResourceIds.optionFirstBackground);
        if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
            secondBackground.setColorEnabled(false);
            firstBackground.setColorEnabled(false);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Without a callback, taps on either option do nothing and the dialog stays open.
        if (listener == null) {
            return;
        }
        if (v.getId() == ResourceIds.optionFirst) {
            if (listener.confirmFirst()) {
                dismiss();
            }
        } else {
            if (listener.confirmSecond()) {
                dismiss();
            }
        }
    }

    public interface OptionCallback {

        boolean confirmFirst();

        boolean confirmSecond();
    }
}
