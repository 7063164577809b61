/*
 * Shows a text dialog for entering a name and hands the confirmed text to FileNameCallback.
 * Outside mode 3 it blocks characters reported by StringUtils.findIllegalFileChars as they are
 * typed and refuses names starting with a dot. In every mode the length is held at 120 characters
 * by a length filter plus a text watcher. The callback gets the EditText once it is configured and
 * receives the dialog itself on confirm, and the keyboard is hidden whenever the dialog is
 * dismissed.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import theme.ThemeManager;

import app.util.KeyboardUtil;
import app.util.ToastUtil;

import app.config.StringUtils;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.base.BaseDialog;

public class TextInputDialog extends BaseDialog {
    private final FileNameCallback callback;
    /**
     * Modes 2 and 4 change the title and mode 3 lifts the file-name checks; the short constructor
     * uses 1.
     */
    private final int mode;
    private final int maxLength = 120;
    private EditText input;

    public TextInputDialog(Context context, FileNameCallback callback) {
        this(context, 1, callback);
    }

    public TextInputDialog(Context context, int mode, FileNameCallback callback) {
        super(context);
        this.callback = callback;
        this.mode = mode;
    }

    // Rejects characters not allowed in file names, except in mode 3
    private CharSequence filterInput(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
        String invalid = StringUtils.findIllegalFileChars(charSequence.toString());
        // Returning an empty string discards the whole inserted chunk, so a pasted name with one
        // illegal character is dropped entirely; returning null accepts the input unchanged.
        if (mode != 3 && invalid != null && !"".equals(invalid)) {
            ToastUtil.show(context, String.format(context.getString(StringIds.illegalCharactersMessage), invalid));
            return "";
        }
        return null;
    }

    private void onConfirm(View view) {
        String value = input.getText().toString();
        if (mode != 3 && value.startsWith(".")) {
            ToastUtil.show(context, StringIds.nameStartsWithDotMessage);
            return;
        }
        // The dialog is not dismissed here; the callback receives it along with the text.
        callback.onPathConfirmed(this, value);
    }

    private void onCancel(View view) {
        dismiss();
    }

    private void hideKeyboardOnDismiss(DialogInterface dialog) {
        KeyboardUtil.hideKeyboard(input, context);
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(context).inflate(LayoutIds.dialogTextInput, null);
        TextView title = root.findViewById(ViewIds.dialogTitle);
        if (mode == 2) {
            title.setText(StringIds.modeTwoTitle);
        } else if (mode == 4) {
            title.setText(StringIds.modeFourTitle);
        }
        input = root.findViewById(ViewIds.inputEditText);
        if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
            input.setHighlightColor(input.getResources().getColor(ColorIds.darkHighlight));
        } else {
            input.setHighlightColor(input.getResources().getColor(ColorIds.lightHighlight));
        }
        input.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;

            // The length filter lets one extra character through so the limit message can be shown
            @Override
            public void afterTextChanged(Editable s) {
                int selStart = input.getSelectionStart();
                int selEnd = input.getSelectionEnd();
                // Example: with 120 characters, typing one more makes 121, so the character before
                // the cursor is deleted, the text is set again and the cursor moves to the end;
                // with the cursor at position 0 nothing is removed.
                if (lastText.length() > maxLength && selStart != 0) {
                    ToastUtil.show(context, context.getString(StringIds.nameTooLongMessage, maxLength));
                    s.delete(selStart - 1, selEnd);
                    input.setText(s);
                    input.setSelection(s.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }
        });
        // Filters run in array order, so the length cap is applied before the illegal-character
        // check.
        InputFilter[] filters = {new InputFilter.LengthFilter(121), (CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) -> filterInput(charSequence, start, end, spanned, dstart, dend)};
        input.setFilters(filters);
        // Called after the filters are installed, so text the callback puts into the field passes
        // through them.
        callback.onEditTextReady(input);
        root.findViewById(ViewIds.dialogConfirm).setOnClickListener(v -> onConfirm(v));
        root.findViewById(ViewIds.dialogCancel).setOnClickListener(v -> onCancel(v));
        // Hides the keyboard on every dismissal, whether it comes from the callback, cancel or the
        // back key.
        setOnDismissListener(dialog -> hideKeyboardOnDismiss(dialog));
        return root;
    }

    @Override
    protected boolean isCancelable() {
        return true;
    }
}
