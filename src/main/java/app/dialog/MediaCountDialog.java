/*
 * Shows a confirm/cancel dialog whose message reports how many items are affected. The constructor
 * records the list size and decides, through isRemovable, which family of messages applies.
 * createContentView then picks the single or plural form of that family, based on the count.
 * Confirm dismisses the dialog and then forwards the click to an optional listener, while cancel
 * only dismisses. The items list must be non-null because its size is read directly.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;
import app.config.DefaultValues;
import permission.PermissionUtil;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsG;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Dialog displaying the count of the given items, with confirm/cancel actions.
 */
public class MediaCountDialog extends BaseDialog {
    private final int itemCount;
    private final View.OnClickListener listener;
    private final boolean removable;

    public MediaCountDialog(Context ctx, List<ImageEntity> items, View.OnClickListener listener) {
        super(ctx);
        this.listener = listener;
        this.itemCount = items.size();
        // Computed once, at construction, so later changes to the permission or trash settings do
        // not change the dialog.
        this.removable = this.isRemovable(items);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(this.context).inflate(ResourceIdsG.dialog_media_count, null);
        TextView messageView = view.findViewById(ResourceIds.dialog_message);

        // Counts above 1 use the plural string. A count of 1, or of 0 for an empty list, uses the
        // single string.
        boolean isPlural = this.itemCount > 1;
        if (this.removable) {
            int resId = isPlural ? ResourceIds2.removable_message_multiple : ResourceIds2.removable_message_single;
            // The count is passed as a format argument to the chosen string.
            messageView.setText(this.context.getString(resId, new Object[]{this.itemCount}));
        } else {
            int resId = isPlural ? ResourceIds2.media_count_message_multiple : ResourceIds2.media_count_message_single;
            messageView.setText(this.context.getString(resId, new Object[]{this.itemCount}));
        }

        view.findViewById(ResourceIds.dialog_positive).setOnClickListener(v -> onConfirmClick(v));
        view.findViewById(ResourceIds.dialog_negative).setOnClickListener(v -> onCancelClick(v));
        return view;
    }

    /**
     * The dialog is dismissed first, and the listener then receives the positive button view.
     */
    private void onConfirmClick(View v) {
        this.dismiss();
        if (this.listener != null) {
            this.listener.onClick(v);
        }
    }

    private void onCancelClick(View v) {
        this.dismiss();
    }

    public boolean isRemovable(List<ImageEntity> list) {
        // On Android R and later without the manage-storage permission, or when defaultTrashTime
        // is 0, this skips the list check and returns true.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.R || PermissionUtil.hasManageStoragePermission())
                && DefaultValues.defaultTrashTime != 0) {
            // Otherwise only the first item is examined. The result is true if it is in the trash
            // or private, and false for a null or empty list or an ordinary first item. For
            // example, a list whose first item is neither gives false.
            if (list == null || list.isEmpty() || !list.get(0).isInTrash() && !list.get(0).isPrivate()) {
                return false;
            }
        }
        return true;
    }
}
