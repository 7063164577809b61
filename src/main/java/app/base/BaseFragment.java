package app.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.DialogStyle;
import app.util.ScreenUtil;
import theme.ThemeManager;

/**
 * Base for the dialogs shown as fragments (they survive recreation): the subclass builds the
 * content in createContentView; the window gets the theme's dialog background and 85% of the
 * screen width, like BaseDialog.
 */
public abstract class BaseFragment extends DialogFragment {
    protected FragmentActivity activity;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = requireActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(DialogStyle.getThemeDrawable(ThemeManager.getInstance().getCurrentTheme().isDark()));
            window.setLayout((int) (ScreenUtil.getScreenWidth(activity) * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Safe to call at any time (BaseActivity closes its dialogs from onDestroy): a dialog that is
     * not shown is left alone, and state loss is allowed.
     */
    @Override
    public void dismiss() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
