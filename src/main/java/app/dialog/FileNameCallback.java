/*
 * Pair of callbacks for a file-name dialog: field ready, path confirmed.
 */
package app.dialog;

import android.app.Dialog;
import android.widget.EditText;

public interface FileNameCallback {
    void onEditTextReady(EditText editText);

    void onPathConfirmed(Dialog dialog, String path);
}
