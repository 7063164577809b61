/*
 * Builds a message dialog in code from a Params object. The constructor stores the params and
 * applies their cancel flag. BaseDialog's onCreate then calls getBackgroundDrawable and
 * createContentView on the first show, so both can read the params. The content is a column
 * holding an optional title and message, above an end-aligned row of up to three buttons. Colours,
 * corner radius and auto-dismiss all come from Params, whose create() fills defaults that callers
 * override.
 */
package app.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.base.BaseDialog;
import app.util.DensityUtils;

/**
 * A plain message dialog (title, message, up to three buttons) drawn entirely from its Params;
 * used for permission rationales and the settings prompt.
 */
public class CommonDialog extends BaseDialog {
    private final Params params;

    /**
     * BaseDialog's constructor runs first and applies its own cancel hooks; the two calls below
     * then replace both rules with params.cancelable.
     */
    public CommonDialog(Context context, Params params) {
        super(context);
        this.params = params;
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.cancelable);
    }

    /**
     * Params carry no background colour: a light text colour means a dark theme, so the
     * background is chosen to contrast with the text.
     */
    @Override
    protected Drawable getBackgroundDrawable() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(params.cornerRadius);
        // The default text colour from create() has near-zero luminance, so it gets the white
        // background; only a text colour brighter than mid-grey gets the dark one.
        background.setColor(ColorUtils.calculateLuminance(params.textColor) > 0.5 ? 0xFF2B2C2E : Color.WHITE);
        return background;
    }

    @Override
    protected View createContentView() {
        // The 20 dp padding is halved at the bottom and above the button row, because the buttons
        // carry their own 12 dp padding.
        int padding = DensityUtils.dp2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding / 2);
        if (!TextUtils.isEmpty(params.title)) {
            // The title uses primaryColor, which create() sets equal to textColor, so by default
            // the title and message differ only in size.
            TextView title = addText(layout, params.title, 18, params.primaryColor);
            title.setPadding(0, 0, 0, padding / 2);
        }
        if (!TextUtils.isEmpty(params.message)) {
            addText(layout, params.message, 15, params.textColor);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, padding / 2, 0, 0);
        // Buttons are added neutral, negative, then positive into an end-gravity row, so the
        // positive button sits nearest the end edge.
        addButton(buttons, params.neutralText, params.neutralTextColor, params.neutralBackground, params.neutralListener, DialogInterface.BUTTON_NEUTRAL);
        addButton(buttons, params.negativeText, params.negativeTextColor, params.negativeBackground, params.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        addButton(buttons, params.positiveText, params.positiveTextColor, params.positiveBackground, params.positiveListener, DialogInterface.BUTTON_POSITIVE);
        layout.addView(buttons);
        return layout;
    }

    private TextView addText(LinearLayout parent, CharSequence text, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        parent.addView(view);
        return view;
    }

    /**
     * A button without text is left out. Its background takes the accent colour; with autoDismiss
     * the dialog closes before the listener runs.
     */
    private void addButton(LinearLayout parent, CharSequence text, int textColor, Drawable background,
                           final DialogInterface.OnClickListener listener, final int which) {
        // The button is skipped before any view is made, so its listener and background are
        // ignored as well.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int padding = DensityUtils.dp2px(context, 12);
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        // Horizontal padding is twice the vertical padding: 12 dp gives 24 dp at the sides and 12
        // dp at the top and bottom.
        button.setPadding(padding * 2, padding, padding * 2, padding);
        if (background != null) {
            // Mutating first keeps the accent tint on this button's drawable, instead of sharing
            // it with other drawables loaded from the same resource.
            background = background.mutate();
            background.setTint(params.accentColor);
            button.setBackground(background);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMarginStart(padding);
        parent.addView(button, lp);
        button.setOnClickListener(v -> {
            if (params.autoDismiss) {
                // Dismissing before the listener runs means the listener sees a closed dialog; it
                // still receives this dialog and the matching BUTTON_ constant as which.
                dismiss();
            }
            if (listener != null) {
                listener.onClick(this, which);
            }
        });
    }

    /**
     * What the dialog shows and how it looks. create() gives a cancelable dialog with dark text
     * and no buttons; callers fill in the rest.
     */
    public static class Params {
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public CharSequence neutralText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;
        public int primaryColor;
        public int textColor;
        public int accentColor;
        public int positiveTextColor;
        public int negativeTextColor;
        public int neutralTextColor;
        /**
         * Null by default, so create() gives buttons without a background; when a background is
         * set, addButton tints it with accentColor.
         */
        public Drawable positiveBackground;
        public Drawable negativeBackground;
        public Drawable neutralBackground;
        public float cornerRadius;
        public boolean cancelable = true;
        public boolean autoDismiss = true;

        public static Params create(Context context) {
            Params params = new Params();
            params.textColor = 0xDE000000;
            params.primaryColor = params.textColor;
            params.accentColor = 0xFF2196F3;
            params.positiveTextColor = params.negativeTextColor = params.neutralTextColor = params.accentColor;
            // The radius is stored in pixels, converted once here from 8 dp.
            params.cornerRadius = DensityUtils.dp2px(context, 8);
            return params;
        }
    }
}
