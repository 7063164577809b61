package span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable stretch of text drawn in one colour, without underline. A click is handed to the
 * listener with the TextView that holds the span, so the listener can tell spans apart by view id.
 */
public class ColorClickableSpan extends ClickableSpan {
    private final int color;
    private View.OnClickListener listener;

    public ColorClickableSpan(int color) {
        this.color = color;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(color);
        paint.setUnderlineText(false);
    }
}
