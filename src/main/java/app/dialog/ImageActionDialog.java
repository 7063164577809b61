/*
 * Bottom-style dialog of image actions (delete, use as contact, crop, rotate) that forwards the
 * tapped action to a listener and then closes. A single onClick handles all four rows by view id.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.res.Ids;
import app.res.Layouts;

import app.base.BaseDialog;

public class ImageActionDialog extends BaseDialog implements View.OnClickListener {
    private final ImageActionListener listener;

    public ImageActionDialog(Context context, ImageActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(Layouts.dialog_image_action, null);
        view.findViewById(Ids.dialog_delete_image).setOnClickListener(this);
        TextView useAsContact = view.findViewById(Ids.dialog_use_as_contact_image);
        useAsContact.setOnClickListener(this);
        TextView crop = view.findViewById(Ids.dialog_crop_image);
        crop.setOnClickListener(this);
        // The contact and crop rows are hidden below Android N (API 24), so those two callbacks
        // cannot fire there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            useAsContact.setVisibility(View.GONE);
            crop.setVisibility(View.GONE);
        }
        view.findViewById(Ids.dialog_rotate_image).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Without a listener, taps do nothing and the dialog stays open.
        if (listener == null) return;
        if (view.getId() == Ids.dialog_delete_image) {
            listener.onDeleteImage();
        } else if (view.getId() == Ids.dialog_use_as_contact_image) {
            listener.onUseAsContact();
        } else if (view.getId() == Ids.dialog_crop_image) {
            listener.onCropImage();
        } else if (view.getId() == Ids.dialog_rotate_image) {
            listener.onRotateImage();
        }
        // Closes after any of the actions; an exception thrown by dismiss is swallowed.
        try {
            dismiss();
        } catch (Exception ignored) {

        }
    }

    @Override
    protected boolean isBottomStyle() {
        return true;
    }

    public interface ImageActionListener {
        void onDeleteImage();

        void onUseAsContact();

        void onCropImage();

        void onRotateImage();
    }
}
