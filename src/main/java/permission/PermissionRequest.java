package permission;

import android.app.Activity;

import app.common.CommonDialog;

/**
 * One runtime-permission request: the activity that asks (and receives the answer), its request
 * code, the permissions, and the rationale dialog's params (optional).
 */
public class PermissionRequest {
    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final CommonDialog.Params rationale;

    private PermissionRequest(Builder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        permissions = builder.permissions;
        rationale = builder.rationale;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public CommonDialog.Params getRationale() {
        return rationale;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private CommonDialog.Params rationale;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        /**
         * Shown before the system prompt when the user has already refused once, if it carries a
         * message.
         */
        public Builder setRationale(CommonDialog.Params rationale) {
            this.rationale = rationale;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
