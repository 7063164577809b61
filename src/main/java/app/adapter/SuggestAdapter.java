/*
 * Shows search keys as tappable chips. setData replaces the key list and rebinds every row, each
 * bound holder keeps its key, and a tap hands that key to the listener while taps are enabled and
 * a listener exists.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.entity.SearchKeyEntity;

import java.util.ArrayList;
import java.util.List;

import app.res.LayoutIds;
import app.res.ResourceIds;

/**
 * A row of search key chips; a tap hands the key to the listener (the search screen adds it to
 * the search). Taps can be switched off, as while results are being selected.
 */
public class SuggestAdapter extends BaseSelectAdapter {

    public interface SuggestListener {
        void onSuggestKeySelected(SearchKeyEntity key);
    }

    private final Activity activity;
    /**
     * May be null, as KeyAdapter passes when its activity is not a SuggestListener; taps then do
     * nothing.
     */
    private final SuggestListener listener;
    private final List<SearchKeyEntity> keys = new ArrayList<>();
    private boolean clickEnabled = true;

    public SuggestAdapter(Activity activity, SuggestListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The entries are copied, so later changes to the caller's list show only after another
     * setData; null clears the chips.
     */
    public void setData(List<SearchKeyEntity> list) {
        keys.clear();
        if (list != null) {
            keys.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * No rebind is needed: onClick reads the flag at each tap.
     */
    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    @Override
    protected int getDataCount() {
        return keys.size();
    }

    @Override
    public BaseViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return new KeyHolder(activity.getLayoutInflater().inflate(LayoutIds.itemSearchHistory, parent, false));
    }

    @Override
    public void onBindDataViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        KeyHolder keyHolder = (KeyHolder) holder;
        // The holder keeps its key so that, after recycling, a tap reports the key now shown.
        keyHolder.key = keys.get(position);
        keyHolder.textView.setText(keyHolder.key.getText());
    }

    class KeyHolder extends BaseViewHolder implements View.OnClickListener {
        final TextView textView;
        SearchKeyEntity key;

        KeyHolder(View view) {
            super(view);
            textView = view.findViewById(ResourceIds.historyText);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // key is null until the holder is first bound.
            if (clickEnabled && listener != null && key != null) {
                listener.onSuggestKeySelected(key);
            }
        }
    }
}
