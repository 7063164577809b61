package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A thumbnail that dips briefly when tapped or long-pressed, as feedback before the screen reacts.
 */
public class ClickAnimImageView extends AppCompatImageView {

    public ClickAnimImageView(Context context) {
        this(context, null);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shrinks to 92% and back in 160 ms.
     */
    public void playAnimation() {
        animate().cancel();
        animate().scaleX(0.92f).scaleY(0.92f).setDuration(80)
                .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(80).start()).start();
    }
}
