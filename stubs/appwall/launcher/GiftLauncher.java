/*
 * Stand-in for the app wall library's gift launcher (appwall.launcher.GiftLauncher): opens the
 * recommended app when it is installed, else its store page.
 */
package appwall.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prisario.appwall.GiftEntity;

public final class GiftLauncher {

    private GiftLauncher() {
    }

    /**
     * onFailed (may be null) runs when neither the app nor a store can be opened.
     */
    public static void launch(Context context, GiftEntity gift, Runnable onFailed) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(gift.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + gift.getPackageName()));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (onFailed != null) {
                onFailed.run();
            }
        }
    }
}
