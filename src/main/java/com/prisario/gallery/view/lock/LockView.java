package com.prisario.gallery.view.lock;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.R;
import com.prisario.gallery.activity.SetSecurityActivity;

import app.config.LockManager;
import app.config.SettingsPrefs;
import app.util.DensityUtils;
import app.util.KeyboardUtil;
import listeners.LockViewListener;
import theme.Theme;
import theme.ThemeManager;

/**
 * Where the lock password is typed. The lock style picks the entry: style 1 a four-digit PIN on a
 * number pad, any other style a text password with an OK button. To verify, the code goes to
 * LockManager, which checks it, counts failures and tells its callbacks on success; a wrong code
 * shows an error here. To set a password, it is typed twice and stored for the lock style (or for
 * the other style, when the screen sets the other password). A fresh view verifies, or sets when
 * no password of its style is stored yet.
 */
public class LockView extends LinearLayout {
    private static final int PIN_LENGTH = 4;
    private static final int ERROR_COLOR = 0xFFE53935;

    private final LinearLayout header;
    private final TextView prompt;
    private final TextView dots;
    private final EditText passwordEdit;
    private final TextView okButton;
    private final TextView forgotButton;
    private final LinearLayout pad;
    private final StringBuilder pin = new StringBuilder();
    private LockViewListener listener;
    private boolean setMode;
    private boolean setOther;
    private String firstEntry;
    private boolean verified;
    private long lockRemaining;

    public LockView(Context context) {
        this(context, null);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int textColor = textColor();
        int gap = DensityUtils.dp2px(context, 16f);

        header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setGravity(Gravity.CENTER);
        prompt = text(context, 16, textColor);
        dots = text(context, 28, accentColor());
        passwordEdit = new EditText(context);
        passwordEdit.setSingleLine(true);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordEdit.setGravity(Gravity.CENTER);
        passwordEdit.setTextColor(textColor);
        passwordEdit.setOnEditorActionListener((v, actionId, event) -> {
            submitText();
            return true;
        });
        okButton = text(context, 16, accentColor());
        okButton.setText(android.R.string.ok);
        okButton.setPadding(gap, gap / 2, gap, gap / 2);
        okButton.setOnClickListener(v -> submitText());
        forgotButton = text(context, 14, accentColor());
        forgotButton.setText(R.string.lock_forgot_password);
        forgotButton.setPadding(gap, gap, gap, gap);
        forgotButton.setOnClickListener(v -> onForgotPassword());
        header.addView(prompt);
        header.addView(dots);
        header.addView(passwordEdit, new LayoutParams(DensityUtils.dp2px(context, 240f), LayoutParams.WRAP_CONTENT));
        header.addView(okButton);
        header.addView(forgotButton);

        pad = new LinearLayout(context);
        pad.setOrientation(VERTICAL);
        pad.setGravity(Gravity.CENTER);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B"};
        int keySize = DensityUtils.dp2px(context, 64f);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int column = 0; column < 3; column++) {
                String key = keys[row * 3 + column];
                TextView button = text(context, 26, textColor);
                button.setText(key);
                if (!key.isEmpty()) {
                    button.setOnClickListener(v -> onKey(key));
                }
                line.addView(button, new LayoutParams(keySize, keySize));
            }
            pad.addView(line);
        }
        addView(header);
        addView(pad);

        String stored = SettingsPrefs.getInstance().getLockStyle() == 1
                ? SettingsPrefs.getInstance().getSafeNumberPassword() : SettingsPrefs.getInstance().getPassword();
        setMode = TextUtils.isEmpty(stored);
        reset();
    }

    private static TextView text(Context context, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        return view;
    }

    private static int textColor() {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        return theme != null ? theme.getTextColor() : 0xDE000000;
    }

    private static int accentColor() {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        return theme != null ? theme.getAccentColor() : 0xFF2196F3;
    }

    public void setListener(LockViewListener listener) {
        this.listener = listener;
    }

    public void showVerifyPassword() {
        setMode = false;
        setOther = false;
        reset();
    }

    public void showSetPassword() {
        setMode = true;
        setOther = false;
        reset();
    }

    /**
     * Sets the password of the lock style that is not in use.
     */
    public void showSetOtherPassword() {
        setMode = true;
        setOther = true;
        reset();
    }

    /**
     * Back to the first entry of a new password, saying the two entries differed.
     */
    public void showRetry() {
        firstEntry = null;
        clearInput();
        showMessage(getContext().getString(R.string.lock_password_mismatch), ERROR_COLOR);
    }

    public void showFingerprintError() {
        showMessage(getContext().getString(R.string.lock_fingerprint_error), ERROR_COLOR);
    }

    /**
     * Shows the lock as open, then tells the listener so the screen can move on (by way of the
     * security question while none is set).
     */
    public void showUnlocked() {
        verified = true;
        clearInput();
        setInputEnabled(false);
        showMessage(getContext().getString(R.string.lock_unlocked), accentColor());
        postDelayed(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(SettingsPrefs.getInstance().getQuestion())) {
                listener.openSecuritySettings();
            } else {
                listener.onUnlock();
            }
        }, 300);
    }

    /**
     * Back to the first step of the current flow, with the input empty, the style re-read and the
     * lock closed again.
     */
    public void reset() {
        firstEntry = null;
        verified = false;
        boolean number = lockStyle() == 1;
        dots.setVisibility(number ? VISIBLE : GONE);
        pad.setVisibility(number ? VISIBLE : GONE);
        passwordEdit.setVisibility(number ? GONE : VISIBLE);
        okButton.setVisibility(number ? GONE : VISIBLE);
        // Without a security question there is no way to reset the password.
        forgotButton.setVisibility(setMode || TextUtils.isEmpty(SettingsPrefs.getInstance().getQuestion()) ? GONE : VISIBLE);
        clearInput();
        updateLockTime(lockRemaining);
    }

    public void clearInput() {
        pin.setLength(0);
        passwordEdit.setText("");
        updateDots();
    }

    /**
     * The time left in ms before another try is allowed after too many wrong ones; input is
     * refused until it reaches zero.
     */
    public void updateLockTime(long remaining) {
        lockRemaining = Math.max(0, remaining);
        setInputEnabled(lockRemaining == 0 && !isOpen());
        if (lockRemaining > 0) {
            showMessage(getContext().getString(R.string.lock_retry_time, (int) ((lockRemaining + 999) / 1000)), ERROR_COLOR);
        } else {
            showMessage(getContext().getString(!setMode ? R.string.lock_enter_password
                    : firstEntry == null ? R.string.lock_new_password : R.string.lock_confirm_password), textColor());
        }
    }

    /**
     * The view is on screen: a text password gets the focus and the keyboard.
     */
    public void onShown() {
        if (passwordEdit.getVisibility() == VISIBLE && passwordEdit.isEnabled()) {
            passwordEdit.requestFocus();
            KeyboardUtil.showKeyboard(passwordEdit, getContext());
        }
    }

    /**
     * The screen is going away; leaving before the password was verified counts as a cancel.
     */
    public void release() {
        KeyboardUtil.hideKeyboard(passwordEdit, getContext());
        if (!setMode && !verified && listener != null) {
            listener.onVerifyCancel();
        }
    }

    /**
     * Landscape puts the number pad beside the prompt instead of under it.
     */
    public void setLandscape(boolean landscape) {
        setOrientation(landscape ? HORIZONTAL : VERTICAL);
        for (View part : new View[]{header, pad}) {
            part.setLayoutParams(landscape ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Keeps the content clear of a status bar drawn over the view.
     */
    public void setStatusBarHeight(int height) {
        setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
    }

    /**
     * The style whose password this view checks or sets.
     */
    private int lockStyle() {
        int style = SettingsPrefs.getInstance().getLockStyle();
        return setOther ? (style == 1 ? 0 : 1) : style;
    }

    /**
     * Verified while verifying: the lock is open and takes no more input.
     */
    private boolean isOpen() {
        return verified && !setMode;
    }

    private void setInputEnabled(boolean enabled) {
        passwordEdit.setEnabled(enabled);
        okButton.setEnabled(enabled);
        for (int i = 0; i < pad.getChildCount(); i++) {
            LinearLayout line = (LinearLayout) pad.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                line.getChildAt(j).setEnabled(enabled);
            }
        }
    }

    private void showMessage(String message, int color) {
        prompt.setText(message);
        prompt.setTextColor(color);
    }

    private void updateDots() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < PIN_LENGTH; i++) {
            text.append(i < pin.length() ? '\u25CF' : '\u25CB').append(i < PIN_LENGTH - 1 ? " " : "");
        }
        dots.setText(text);
    }

    private void onKey(String key) {
        if (lockRemaining > 0 || isOpen()) {
            return;
        }
        if ("\u232B".equals(key)) {
            if (pin.length() > 0) {
                pin.setLength(pin.length() - 1);
            }
        } else if (pin.length() < PIN_LENGTH) {
            pin.append(key);
        }
        updateDots();
        if (pin.length() == PIN_LENGTH) {
            onCodeEntered(pin.toString());
        }
    }

    private void submitText() {
        String code = passwordEdit.getText().toString();
        if (!code.isEmpty() && lockRemaining == 0 && !isOpen()) {
            onCodeEntered(code);
        }
    }

    private void onCodeEntered(String code) {
        if (!setMode) {
            // On success LockManager tells the screen, which moves on (or calls showUnlocked)
            // from inside this call; verified is set first so that a screen finishing meanwhile
            // does not count as a cancel.
            verified = true;
            if (!LockManager.getInstance().verifyPassword(code)) {
                verified = false;
                clearInput();
                if (lockRemaining == 0) {
                    showMessage(getContext().getString(R.string.lock_wrong_password), ERROR_COLOR);
                }
            }
            return;
        }
        if (firstEntry == null) {
            firstEntry = code;
            clearInput();
            updateLockTime(0);
        } else if (firstEntry.equals(code)) {
            int style = lockStyle();
            if (style == 1) {
                SettingsPrefs.getInstance().setSafeNumberPassword(code);
            } else {
                SettingsPrefs.getInstance().setPassword(code);
            }
            if (setOther) {
                // The other password is set when the user picks the other lock style: it is now
                // the style in use.
                SettingsPrefs.getInstance().setLockStyle(style);
            }
            clearInput();
            if (listener != null) {
                listener.onSetupComplete();
            }
        } else {
            showRetry();
            if (listener != null) {
                listener.onRetryRequired();
            }
        }
    }

    private void onForgotPassword() {
        SetSecurityActivity.startCheck(getContext());
    }
}
