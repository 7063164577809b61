/*
 * Dialog that asks for a new folder name and, when two storage roots are available, lets the user
 * choose internal storage or the second root. While the user types, an InputFilter rejects illegal
 * characters and a TextWatcher enforces the length limit. On OK the name is checked for a leading
 * dot, blank text and an existing album path. A valid name becomes an absolute path, which is
 * handed to FileNameCallback.onPathConfirmed together with this dialog. The storage choice lives
 * in isInternalStorage and rootStorage, and the OK branch reads both to build the path.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.module.theme.view.ColorImageView;

import java.io.File;
import java.util.List;

import app.album.AlbumLoader;
import app.base.BaseDialog;
import app.config.AppDirs;
import app.config.FileUtils;
import app.config.StringUtils;
import permission.PermissionUtil;
import app.res.Colors;
import app.res.Ids;
import app.res.Layouts;
import app.res.Strings;
import theme.ThemeManager;
import app.util.FileNameUtil;
import app.util.KeyboardUtil;
import app.util.ToastUtil;

public class NewFileDialog extends BaseDialog implements View.OnClickListener {

    private final FileNameCallback fileNameCallback;
    private EditText folderNameInput;
    private ColorImageView internalStorageView;
    private ColorImageView sdCardStorageView;
    /**
     * Stays true when the storage chooser is hidden, so the path is then built through
     * FileUtils.getNewFolderFile.
     */
    private boolean isInternalStorage = true;
    /**
     * The second storage root; it is set only when the chooser is shown and read only when the SD
     * card entry is picked.
     */
    private String rootStorage;

    public NewFileDialog(Context context, FileNameCallback callback) {
        super(context);
        this.fileNameCallback = callback;
    }

    // Rejects input containing characters that are not allowed in file names
    private CharSequence filterInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String illegalChar = StringUtils.findIllegalFileChars(source.toString());
        // Returning an empty string drops the whole inserted chunk; returning null keeps it as
        // typed.
        if (illegalChar != null && !"".equals(illegalChar)) {
            ToastUtil.show(context, String.format(context.getString(Strings.file_name_illegal_char), illegalChar));
            return "";
        }
        return null;
    }

    private void onDismissed(DialogInterface dialogInterface) {
        // Hides the soft keyboard however the dialog was closed, since this runs as the dismiss
        // listener.
        KeyboardUtil.hideKeyboard(folderNameInput, context);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(Layouts.dialog_new_folder_layout, null);

        View storageLayout = view.findViewById(Ids.dialog_new_storage_layout);
        List<String> roots = FileNameUtil.getStorageRoots(context);
        // The chooser appears only with at least two roots and, from Android R on, the
        // manage-storage permission; roots.get(0) is shown as internal storage and roots.get(1) as
        // the SD card.
        if (roots.size() >= 2 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || PermissionUtil.hasManageStoragePermission())) {
            rootStorage = roots.get(1);
            FileNameUtil.StorageInfo internalStorageInfo = FileNameUtil.getStorageInfo(roots.get(0));
            FileNameUtil.StorageInfo sdCardStorageInfo = FileNameUtil.getStorageInfo(roots.get(1));
            storageLayout.findViewById(Ids.dialog_new_internal_storage_layout).setOnClickListener(this);
            storageLayout.findViewById(Ids.dialog_new_sd_card_storage_layout).setOnClickListener(this);
            TextView internalStorageSizeView = storageLayout.findViewById(Ids.dialog_new_internal_storage_info);
            internalStorageView = storageLayout.findViewById(Ids.dialog_new_internal_storage_view);
            internalStorageSizeView.setText(context.getString(Strings.internal_storage_size, Formatter.formatFileSize(context, internalStorageInfo.size)));
            // Internal storage starts selected, which matches isInternalStorage starting as true.
            internalStorageView.setSelected(true);
            internalStorageView.setColorEnabled(true);
            TextView sdCardSizeView = storageLayout.findViewById(Ids.dialog_new_sd_card_storage_info);
            sdCardStorageView = storageLayout.findViewById(Ids.dialog_new_sd_card_storage_view);
            sdCardStorageView.setColorEnabled(false);
            sdCardSizeView.setText(context.getString(Strings.sd_card_storage_size, Formatter.formatFileSize(context, sdCardStorageInfo.size)));
        } else {
            storageLayout.setVisibility(View.GONE);
        }

        folderNameInput = view.findViewById(Ids.dialog_new_edittext);
        if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
            folderNameInput.setHighlightColor(folderNameInput.getResources().getColor(Colors.highlight_dark));
        } else {
            folderNameInput.setHighlightColor(folderNameInput.getResources().getColor(Colors.highlight_light));
        }
        // Folder names are limited to 120 characters
        folderNameInput.addTextChangedListener(new TextWatcher() {
            CharSequence text;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                final int editStart = folderNameInput.getSelectionStart();
                final int editEnd = folderNameInput.getSelectionEnd();
                // The LengthFilter lets a 121st character through so this watcher can react to it.
                // With the cursor at 121, it shows a toast and deletes the range 120..121, leaving
                // 120 characters. The editStart check avoids deleting at index -1.
                if (text.length() > 120 && editStart != 0) {
                    ToastUtil.show(context, context.getString(Strings.file_name_too_long, 120));
                    s.delete(editStart - 1, editEnd);
                    // Setting the text again re-enters this watcher with at most 120 characters,
                    // so nothing more is deleted; the cursor then moves to the end.
                    folderNameInput.setText(s);
                    folderNameInput.setSelection(s.length());
                }
            }
        });

        // Filters apply in array order: first the 121-character cap, then the illegal-character
        // check.
        folderNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(121), (source, start, end, dest, dstart, dend) -> filterInput(source, start, end, dest, dstart, dend)});
        // Hands the field to the callback only after its filters and watcher are attached.
        this.fileNameCallback.onEditTextReady(folderNameInput);

        view.findViewById(Ids.text_btn_ok).setOnClickListener(this);
        view.findViewById(Ids.text_btn_cancel).setOnClickListener(this);

        setOnDismissListener(dialogInterface -> onDismissed(dialogInterface));
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == Ids.text_btn_ok) {
            if (this.fileNameCallback != null) {
                String value = folderNameInput.getText().toString();
                int stringResId;
                // Checks run in order: a leading dot is reported first, then blank or
                // whitespace-only text, then an existing album path.
                if (value.startsWith(".")) {
                    stringResId = Strings.file_name_start_with_dot;
                } else if (TextUtils.isEmpty(value.trim())) {
                    stringResId = Strings.file_name_empty;
                } else {
                    String newFolderPath = null;
                    // Internal paths come from FileUtils; SD card paths join rootStorage, the
                    // app's relative directory and the name with a separator.
                    if (isInternalStorage) {
                        newFolderPath = FileUtils.getNewFolderFile(value).getAbsolutePath();
                    } else {
                        newFolderPath = rootStorage + AppDirs.getRelativeDir() + File.separator + value;
                    }
                    // On success this returns without a toast and without dismissing; the callback
                    // receives this dialog so it can close it.
                    if (!AlbumLoader.hasAlbumPath(newFolderPath)) {
                        this.fileNameCallback.onPathConfirmed(this, newFolderPath);
                        return;
                    }
                    stringResId = Strings.folder_exists;
                }
                ToastUtil.show(context, stringResId);
            }
        } else if (view.getId() == Ids.text_btn_cancel) {
            try {
                dismiss();
            } catch (Exception ignored) {

            }
        } else if (view.getId() == Ids.dialog_new_internal_storage_layout) {
            // The two storage entries act like radio buttons: choosing one selects and colours it,
            // greys the other and sets isInternalStorage.
            internalStorageView.setSelected(true);
            internalStorageView.setColorEnabled(true);
            sdCardStorageView.setSelected(false);
            sdCardStorageView.setColorEnabled(false);
            isInternalStorage = true;
        } else if (view.getId() == Ids.dialog_new_sd_card_storage_layout) {
            internalStorageView.setSelected(false);
            internalStorageView.setColorEnabled(false);
            sdCardStorageView.setSelected(true);
            sdCardStorageView.setColorEnabled(true);
            isInternalStorage = false;
        }
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }
}
