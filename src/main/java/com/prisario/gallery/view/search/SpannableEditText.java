package com.prisario.gallery.view.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.gallery.entity.SearchKeyEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A search field that holds search keys as chips in front of the text being typed. Each chip is a
 * span over its key's text followed by a space; deleting into a chip removes the whole chip. The
 * keys are the chips in order plus, when not blank, the typed text as a plain (type 0) key.
 */
public class SpannableEditText extends AppCompatEditText {
    private boolean fixing;

    public SpannableEditText(Context context) {
        this(context, null);
    }

    public SpannableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                removeBrokenChips(editable);
            }
        });
    }

    /**
     * The chips' keys in order, then the typed text as a key of its own.
     */
    public ArrayList<SearchKeyEntity> getSearchKeys() {
        ArrayList<SearchKeyEntity> keys = new ArrayList<>();
        for (KeySpan span : chips(getText())) {
            keys.add(span.key);
        }
        String typed = getSearchText();
        if (!TextUtils.isEmpty(typed)) {
            keys.add(new SearchKeyEntity(0, typed));
        }
        return keys;
    }

    /**
     * The typed text after the last chip, trimmed.
     */
    public String getSearchText() {
        Editable text = getText();
        if (text == null) {
            return "";
        }
        int end = 0;
        for (KeySpan span : chips(text)) {
            end = Math.max(end, text.getSpanEnd(span));
        }
        return text.subSequence(end, text.length()).toString().trim();
    }

    /**
     * Turns key into a chip after the others, in place of the typed text.
     */
    public void addSearchKey(SearchKeyEntity key) {
        Editable text = getText();
        int end = 0;
        for (KeySpan span : chips(text)) {
            end = Math.max(end, text.getSpanEnd(span));
        }
        // A chip's trailing space belongs to it.
        if (end < text.length() && text.charAt(end) == ' ') {
            end++;
        }
        text.delete(end, text.length());
        appendChip(text, key);
        setSelection(text.length());
    }

    /**
     * Replaces everything with one chip per key.
     */
    public void setSearchKeys(List<SearchKeyEntity> keys) {
        Editable text = getText();
        text.clear();
        for (SearchKeyEntity key : keys) {
            appendChip(text, key);
        }
        setSelection(text.length());
    }

    private void appendChip(Editable text, SearchKeyEntity key) {
        String label = TextUtils.isEmpty(key.getText()) ? " " : key.getText();
        int start = text.length();
        // Watchers run before the span is set; SearchView reads the keys only after a pause.
        text.append(label).append(' ');
        text.setSpan(new KeySpan(key, label), start, start + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static List<KeySpan> chips(Editable text) {
        if (text == null) {
            return new ArrayList<>();
        }
        KeySpan[] spans = text.getSpans(0, text.length(), KeySpan.class);
        Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        return Arrays.asList(spans);
    }

    /**
     * A chip whose text was cut into loses the rest of its text and its span.
     */
    private void removeBrokenChips(Editable text) {
        if (fixing) {
            return;
        }
        fixing = true;
        for (KeySpan span : chips(text)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (start < 0 || !text.subSequence(start, end).toString().equals(span.label)) {
                text.removeSpan(span);
                if (start >= 0) {
                    text.delete(start, end);
                }
            }
        }
        fixing = false;
    }

    /**
     * Draws a key's text on a rounded grey chip.
     */
    private static class KeySpan extends ReplacementSpan {
        final SearchKeyEntity key;
        final String label;
        private final RectF rect = new RectF();

        KeySpan(SearchKeyEntity key, String label) {
            this.key = key;
            this.label = label;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            return Math.round(paint.measureText(label) + paint.getTextSize());
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            float pad = paint.getTextSize() / 2f;
            int color = paint.getColor();
            rect.set(x, top, x + paint.measureText(label) + pad * 2, bottom);
            paint.setColor(0x33808080);
            canvas.drawRoundRect(rect, rect.height() / 2f, rect.height() / 2f, paint);
            paint.setColor(color);
            canvas.drawText(label, x + pad, y, paint);
        }
    }
}
