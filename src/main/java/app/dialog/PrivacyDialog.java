/*
 * Shows a privacy dialog that can be dismissed by tapping outside it and that closes itself after
 * 3 seconds. show posts the timed dismissal on the content view, and the dismiss listener
 * installed in createContentView removes it again, so a manual dismissal leaves no pending task.
 * The privacy button closes the dialog, then either opens a SettingPromptDialog or starts the
 * privacy screen, depending on DefaultValues.showPrivacyPrompt.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseDialog;
import app.config.DefaultValues;
import app.res.ResourceIds;
import app.res.ResourceIdsG;

import com.prisario.gallery.base.BaseActivity;

/**
 * Privacy dialog. Auto-dismisses after 3 seconds.
 */
public class PrivacyDialog extends BaseDialog {
    /**
     * One Runnable instance is kept in a field so the same object can be both posted and removed
     * from the view's queue.
     */
    private final Runnable autoDismissTask = () -> this.dismissSafely();

    public PrivacyDialog(Context ctx) {
        super(ctx);
    }

    @Override
    protected boolean isOutsideCancelable() {
        return true;
    }

    @Override
    public void show() {
        super.show();
        // The timer is only posted when a content view exists after super.show(). Otherwise the
        // dialog stays until it is dismissed by hand.
        if (this.contentView != null) {
            this.contentView.postDelayed(this.autoDismissTask, 3000);
        }
    }

    private void onDismissed(DialogInterface d) {
        if (this.contentView != null) {
            // Removing the pending task stops it from calling dismiss again after the dialog has
            // already closed.
            this.contentView.removeCallbacks(this.autoDismissTask);
        }
    }

    /**
     * Any exception from dismiss is printed and swallowed, so the delayed callback never crashes
     * the app.
     */
    private void dismissSafely() {
        try {
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPrivacyClick(View v) {
        try {
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The context is cast to BaseActivity on the else path, so this dialog must be built with
        // an activity of that type or the cast throws.
        if (DefaultValues.showPrivacyPrompt) {
            new SettingPromptDialog(this.context).show();
        } else {
            DialogStyle.openPrivacyPolicy((BaseActivity) this.context);
        }
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(this.context).inflate(ResourceIdsG.dialog_privacy, null);
        view.findViewById(ResourceIds.privacy_button).setOnClickListener(v -> onPrivacyClick(v));
        this.setOnDismissListener(d -> onDismissed(d));
        return view;
    }
}
