/*
 * Asks for a file or folder name in a single text field. The callback is given the field as soon
 * as the view is built. On OK it receives the entered text together with the dialog itself, since
 * OK does not dismiss. A text watcher cuts an over-long entry back by one character, and the
 * keyboard is hidden whenever the dialog is dismissed.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import theme.ThemeManager;

import app.util.KeyboardUtil;
import app.util.ToastUtil;

import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsG;
import app.res.StringIds;

import app.base.BaseDialog;

public class TagInputDialog extends BaseDialog {
    private final FileNameCallback callback;
    private EditText editText;
    /**
     * 0 for a file name and 1 for a folder name, derived from isFile; it only picks the title.
     */
    private final int mode;
    /**
     * Character limit enforced in the text watcher below.
     */
    private final int fileNameMaxLength = 500;

    public TagInputDialog(Context context, boolean isFile, FileNameCallback callback) {
        super(context);
        this.callback = callback;
        this.mode = isFile ? 0 : 1;
    }

    private void onConfirm(View view) {
        String str = this.editText.getText().toString();
        // A non-empty name made only of whitespace is rejected
        if (str.length() == 0 || !TextUtils.isEmpty(str.trim())) {
            // The dialog is not dismissed here; the callback receives it along with the text.
            this.callback.onPathConfirmed(this, str);
        } else {
            ToastUtil.show(this.context, ResourceIds2.nameInvalid);
        }
    }

    private void onCancel(View view) {
        dismiss();
    }

    private void hideKeyboard(DialogInterface dialog) {
        KeyboardUtil.hideKeyboard(this.editText, this.context);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(this.context).inflate(ResourceIdsG.dialogTextInput, null);
        TextView titleView = view.findViewById(ResourceIds.dialogTitle);
        if (this.mode == 1) {
            titleView.setText(ResourceIds2.folderNameTitle);
        } else if (this.mode == 0) {
            titleView.setText(ResourceIds2.fileNameTitle);
        }
        this.editText = view.findViewById(ResourceIds.dialogEditText);
        if (!ThemeManager.getInstance().getCurrentTheme().isDark()) {
            this.editText.setHighlightColor(this.editText.getResources().getColor(StringIds.highlightColorLight));
        } else {
            this.editText.setHighlightColor(this.editText.getResources().getColor(StringIds.highlightColorDark));
        }
        this.editText.addTextChangedListener(new TextWatcher() {
            // Set by onTextChanged, which the platform calls before afterTextChanged, so it is
            // filled when the length check runs.
            private CharSequence currentText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.currentText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int selectionStart = TagInputDialog.this.editText.getSelectionStart();
                int selectionEnd = TagInputDialog.this.editText.getSelectionEnd();
                // Over the limit: remove the character just typed before the cursor
                if (this.currentText.length() > TagInputDialog.this.fileNameMaxLength && selectionStart != 0) {
                    ToastUtil.show(TagInputDialog.this.context, TagInputDialog.this.context.getString(ResourceIds2.maxLengthFormat,
                            Integer.valueOf(TagInputDialog.this.fileNameMaxLength)));
                    // Example: with 500 characters present, typing one more leaves the cursor at
                    // 501, and delete(500, 501) removes that character. setText then resets the
                    // cursor, so it is moved to the end of the text.
                    s.delete(selectionStart - 1, selectionEnd);
                    TagInputDialog.this.editText.setText(s);
                    TagInputDialog.this.editText.setSelection(s.length());
                }
            }
        });
        // Called after the watcher is attached, so any text the callback puts in the field goes
        // through the length check.
        this.callback.onEditTextReady(this.editText);
        view.findViewById(ResourceIds.dialogButtonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagInputDialog.this.onConfirm(v);
            }
        });
        view.findViewById(ResourceIds.dialogButtonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagInputDialog.this.onCancel(v);
            }
        });
        // Registered here so the keyboard is hidden on every dismissal, including one made by the
        // callback or by cancel.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TagInputDialog.this.hideKeyboard(dialog);
            }
        });
        return view;
    }

    @Override
    protected boolean isKeyboardAware() {
        return true;
    }
}
