/*
 * Single callback that receives a path when an operation succeeds.
 */
package app.dialog;

public interface SuccessCallback {
    void onSuccess(String path);
}
