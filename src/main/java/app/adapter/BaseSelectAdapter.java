package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the app's list adapters: fixed header views (such as a "create album" row) come first,
 * then the subclass's data rows. Subclasses give the number of data rows in getDataCount, create
 * their holders in onCreateDataViewHolder and bind in onBindDataViewHolder, which gets the data
 * position (the adapter position less the headers) and the payloads: an empty payload list is a
 * full bind, a payload (such as "check") only refreshes the row's state. A subclass that adds
 * header views leaves getItemViewType to this class.
 */
public abstract class BaseSelectAdapter extends RecyclerView.Adapter<BaseSelectAdapter.BaseViewHolder> {
    /**
     * View types of the header views: this value plus the header's index.
     */
    private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;

    private final List<View> headerViews = new ArrayList<>();

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected abstract int getDataCount();

    public abstract BaseViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindDataViewHolder(BaseViewHolder holder, int position, List<Object> payloads);

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerViews.size() ? TYPE_HEADER_VIEW + position : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int header = viewType - TYPE_HEADER_VIEW;
        if (header >= 0 && header < headerViews.size()) {
            View view = headerViews.get(header);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return new BaseViewHolder(view);
        }
        return onCreateDataViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        if (position >= headerViews.size()) {
            onBindDataViewHolder(holder, position - headerViews.size(), payloads);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }
}
