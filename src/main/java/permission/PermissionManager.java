package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.CommonDialog;

/**
 * Runtime permissions: checks, requests (with an optional rationale first) and the answer handed
 * to the asking activity's PermissionCallback.
 */
public class PermissionManager {

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system. When the user has refused before and the rationale has a message, the
     * rationale comes first: OK goes on to the system prompt, Cancel reports the permissions as
     * denied to the activity (when it is a PermissionCallback).
     */
    public static void requestPermissions(final PermissionRequest request) {
        final Activity activity = request.getActivity();
        CommonDialog.Params rationale = request.getRationale();
        if (rationale == null || rationale.message == null || !shouldShowRationale(activity, request.getPermissions())) {
            ActivityCompat.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
            return;
        }
        if (rationale.positiveText == null) {
            rationale.positiveText = activity.getString(android.R.string.ok);
        }
        if (rationale.negativeText == null) {
            rationale.negativeText = activity.getString(android.R.string.cancel);
        }
        rationale.positiveListener = (dialog, which) ->
                ActivityCompat.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
        rationale.negativeListener = (dialog, which) -> {
            if (activity instanceof PermissionCallback) {
                ((PermissionCallback) activity).onPermissionDenied(request.getRequestCode(),
                        new ArrayList<>(Arrays.asList(request.getPermissions())));
            }
        };
        new CommonDialog(activity, rationale).show();
    }

    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from the activity's onRequestPermissionsResult. The callback always gets
     * onPermissionResult with the permissions still denied (empty when all were granted) and
     * decides itself what a denial means.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (callback != null) {
            callback.onPermissionResult(requestCode, denied);
        }
    }

    public interface PermissionCallback {
        void onPermissionResult(int requestCode, List list);

        void onPermissionDenied(int requestCode, List list);
    }
}
