/*
 * Shows progress while ImageDataManager processes a list of images, then reports the outcome with
 * a toast and closes. process calls processImages on the caller's thread and acts on its returned
 * count. On success, it sets the bar to 80 and leaves closing to the main-thread handler after
 * delayMillis; on failure, it toasts and closes at once. The dismiss listener notifies the
 * CompleteListener and drops any pending close message.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.util.List;

import app.config.ActivityUtil;

import app.res.ResourceIds;
import app.res.ResourceLayouts;
import app.res.ResourceStrings;

import app.data.ImageDataManager;
import app.util.ToastUtil;

import app.base.BaseDialog;

public class ProgressDialog extends BaseDialog {
    /**
     * Wait in milliseconds between reaching 80 on the bar and the success toast and close.
     */
    private final long delayMillis = 100;
    private final CompleteListener listener;
    /**
     * Handles message 0, posted by process after a success: on the main thread it shows the
     * success toast and closes (closing notifies the listener, once).
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ToastUtil.show(context, ResourceStrings.processSucceeded);
            dismiss();
        }
    };
    private ProgressBar progressBar;

    public ProgressDialog(Context context, CompleteListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(ResourceLayouts.dialogProgress, null);
        progressBar = view.findViewById(ResourceIds.dialogProgress);
        if (progressBar != null) {
            progressBar.setProgressDrawable(ActivityUtil.getProgressDrawable(context));
            // With a max of 100, the 80 set by process shows as four fifths of the bar.
            progressBar.setMax(100);
        }
        view.findViewById(ResourceIds.dialogCancelText).setOnClickListener(v -> onCancel(v));

        // Registered with the content view, so closing through cancel, failure or the delayed
        // success message all run onDismissed.
        setOnDismissListener(dialog -> onDismissed(dialog));
        return view;
    }

    private void onCancel(View view) {
        dismiss();
    }

    private void onDismissed(DialogInterface dialog) {
        if (listener != null) {
            listener.onComplete();
        }
        // Removing message 0 means a cancel within the delay also cancels the pending success
        // toast and second dismiss.
        handler.removeMessages(0);
    }

    public void process(List imageList) {
        show();
        int count = ImageDataManager.getInstance().processImages(imageList);
        // A count of 0 or less means nothing was processed and counts as failure.
        if (count > 0) {
            progressBar.setProgress(80);
            handler.sendEmptyMessageDelayed(0, delayMillis);
        } else {
            ToastUtil.show(context, ResourceStrings.processFailed);
            dismiss();
        }
    }

    public interface CompleteListener {
        void onComplete();
    }
}
