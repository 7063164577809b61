package feedback;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * A short vibration when a button with a lasting effect (such as favourite) is pressed.
 */
public class HapticFeedbackHelper {
    private static final HapticFeedbackHelper INSTANCE = new HapticFeedbackHelper();

    private HapticFeedbackHelper() {
    }

    public static HapticFeedbackHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Plays the system's key-press feedback on the view; the user's system haptics setting applies.
     */
    public void performHaptic(View view) {
        if (view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }
}
