package app.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.dialog.DialogStyle;
import app.util.ScreenUtil;
import theme.ThemeManager;

/**
 * Base for the app's dialogs: the subclass builds the content in createContentView, and the
 * window (background, width, gravity, cancel rules, keyboard) follows the hooks below.
 */
public abstract class BaseDialog extends Dialog {
    protected Context context;
    /**
     * What createContentView returned; set when the dialog is first shown.
     */
    protected View contentView;

    /**
     * The cancel rules are applied here, so a caller may still change them before show.
     */
    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(isOutsideCancelable());
        setCancelable(isCancelable());
    }

    /**
     * The content is built on the first show, after the subclass constructor has stored its
     * arguments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = createContentView();
        setContentView(contentView);
        Window window = getWindow();
        window.setBackgroundDrawable(getBackgroundDrawable());
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getDialogWidth();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (isBottomStyle()) {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // The platform's slide-up animation, as for a bottom sheet.
            params.windowAnimations = android.R.style.Animation_InputMethod;
        } else {
            params.gravity = getWindowGravity();
        }
        window.setAttributes(params);
        if (isKeyboardAware()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    protected abstract View createContentView();

    /**
     * The window background: by default the rounded dialog drawable of the current theme.
     */
    protected Drawable getBackgroundDrawable() {
        return DialogStyle.getThemeDrawable(ThemeManager.getInstance().getCurrentTheme().isDark());
    }

    /**
     * Back closes the dialog unless this returns false.
     */
    protected boolean isCancelable() {
        return true;
    }

    /**
     * A tap outside closes the dialog only when this returns true.
     */
    protected boolean isOutsideCancelable() {
        return false;
    }

    /**
     * Full-width dialogs span the screen width.
     */
    protected boolean isFullWidth() {
        return false;
    }

    /**
     * Bottom-style dialogs sit at the bottom edge and slide up.
     */
    protected boolean isBottomStyle() {
        return false;
    }

    /**
     * Window width in pixels: the screen width for full-width and bottom-style dialogs, 85% of it
     * otherwise (1080 px gives 918).
     */
    protected int getDialogWidth() {
        if (isFullWidth() || isBottomStyle()) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return (int) (ScreenUtil.getScreenWidth(context) * 0.85f);
    }

    /**
     * Gravity of a dialog that is not bottom-style.
     */
    protected int getWindowGravity() {
        return Gravity.CENTER;
    }

    /**
     * Dialogs with text input return true so the window resizes above the keyboard.
     */
    protected boolean isKeyboardAware() {
        return false;
    }
}
