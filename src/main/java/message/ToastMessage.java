package message;

import com.prisario.gallery.R;

/**
 * The two generic outcome messages toasted after an operation.
 */
public class ToastMessage {
    public static int SUCCESS = R.string.operation_success;
    public static int ERROR = R.string.operation_failed;
}
