package com.prisario.gallery.view.search;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.gallery.R;
import com.prisario.gallery.entity.SearchKeyEntity;

import java.util.ArrayList;
import java.util.List;

import app.util.DensityUtils;
import app.util.KeyboardUtil;

/**
 * The search bar of the search screen: a SpannableEditText holding the search keys as chips and
 * the text being typed, and a clear button. Every change of the keys starts a search (typing
 * after a short pause), and removing the last key reports the search cleared. The keyboard's
 * search action saves the typed text to the history and turns it into a chip.
 */
public class SearchView extends LinearLayout {
    private static final long TYPING_DELAY_MS = 300;

    public interface SearchViewListener {
        void saveSearchHistory(String keyword);

        void startSearch();

        void onSearchCleared();
    }

    private final SpannableEditText editText;
    private final ImageView clearButton;
    private SearchViewListener listener;
    private final Runnable search = this::notifySearch;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new SpannableEditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setHint(R.string.search);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        int padding = DensityUtils.dp2px(context, 8f);
        clearButton.setPadding(padding, padding, padding, padding);
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(v -> setSearchText(""));
        int size = DensityUtils.dp2px(context, 40f);
        addView(clearButton, new LayoutParams(size, size));
        editText.setOnEditorActionListener((view, actionId, event) -> {
            String typed = editText.getSearchText();
            if (!TextUtils.isEmpty(typed)) {
                if (listener != null) {
                    listener.saveSearchHistory(typed);
                }
                editText.addSearchKey(new SearchKeyEntity(0, typed));
            }
            KeyboardUtil.hideKeyboard(editText, getContext());
            return true;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearButton.setVisibility(editable.length() > 0 ? VISIBLE : GONE);
                removeCallbacks(search);
                if (editable.length() == 0) {
                    notifySearch();
                } else {
                    postDelayed(search, TYPING_DELAY_MS);
                }
            }
        });
    }

    public void setSearchListener(SearchViewListener listener) {
        this.listener = listener;
    }

    public ArrayList<SearchKeyEntity> getSearchKeys() {
        return editText.getSearchKeys();
    }

    /**
     * The typed text that is not yet a chip.
     */
    public String getSearchText() {
        return editText.getSearchText();
    }

    /**
     * Adds a key (a suggestion or a history entry) as a chip. Text typed so far stays part of the
     * search: it becomes a chip of its own first.
     */
    public void addSearchKey(SearchKeyEntity key) {
        String typed = getSearchText();
        if (!TextUtils.isEmpty(typed) && !typed.equals(key.getText())) {
            editText.addSearchKey(new SearchKeyEntity(0, typed));
        }
        editText.addSearchKey(key);
    }

    public void setSearchKeys(List<SearchKeyEntity> keys) {
        editText.setSearchKeys(keys);
    }

    /**
     * Replaces the whole content, chips included, with plain text; "" clears the search.
     */
    public void setSearchText(String text) {
        editText.setText(text);
        editText.setSelection(editText.length());
    }

    private void notifySearch() {
        if (listener == null) {
            return;
        }
        if (getSearchKeys().isEmpty()) {
            listener.onSearchCleared();
        } else {
            listener.startSearch();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(search);
        super.onDetachedFromWindow();
    }
}
