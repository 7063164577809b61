/*
 * Shows a vertical list of menu entries as a fragment and reports the tapped entry to a
 * MenuClickListener before closing. The callback and optional MenuSource are not held by the
 * fragment instance but in a PickerViewModel in the activity's ViewModelStore. createWithSource
 * writes them there, and createContentView reads them back, so a fragment recreated through the
 * no-argument constructor still finds them. Without a source, the list comes from the activity's
 * getAllItems.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

import app.menu.MenuEntry;
import app.menu.MenuSource;
import app.menu.BasePopupMenu;

import app.res.ResourceIds;
import app.res.ResourceLayouts;

import app.util.ListUtil;

import app.base.BaseFragment;

public class PickerDialog extends BaseFragment {

    /**
     * Filled from the view model in createContentView and read by PickerHolder when a row is
     * tapped.
     */
    public BasePopupMenu.MenuClickListener callback;
    public MenuSource source;

    public static PickerDialog create(BaseActivity activity, BasePopupMenu.MenuClickListener callback) {
        return createWithSource(activity, callback, null);
    }

    public static PickerDialog createWithSource(BaseActivity activity, BasePopupMenu.MenuClickListener callback, MenuSource source) {
        ViewModelProvider.Factory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        // The model is scoped to the activity, so every picker opened in the same activity shares
        // one instance, and each new call overwrites the previous callback and source.
        PickerViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(PickerViewModel.class);
        viewModel.setCallback(callback);
        viewModel.setSource(source);
        return new PickerDialog();
    }

    /**
     * Instances come from create or createWithSource; the framework uses this constructor when
     * it builds the fragment again (the callback and source are then read back from the store).
     */
    public PickerDialog() {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider.Factory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        PickerViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(PickerViewModel.class);
        // Read again each time the view is created, so the values last as long as the activity's
        // ViewModelStore.
        callback = viewModel.getCallback();
        source = viewModel.getSource();
        View view = inflater.inflate(ResourceLayouts.dialogPicker, null);
        RecyclerView recyclerView = view.findViewById(ResourceIds.dialogList);
        // The list is raw, and entries are cast to MenuEntry only when bound, so either source
        // must hold MenuEntry items.
        List groups = source != null ? source.getEntries() : ((BaseActivity) activity).getAllItems();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new PickerAdapter(inflater, groups));
        return view;
    }

    class PickerAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final List items;

        public PickerAdapter(LayoutInflater inflater, List items) {
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, so the row gets the RecyclerView's
            // layout params but is added only by the RecyclerView itself.
            return new PickerHolder(inflater.inflate(ResourceLayouts.itemPicker, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PickerHolder pickerHolder = (PickerHolder) holder;
            pickerHolder.bind((MenuEntry) items.get(position));
        }
    }

    class PickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected final ImageView iconView;
        protected final TextView titleView;
        protected final View dividerView;
        protected MenuEntry item;

        public PickerHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(ResourceIds.itemIcon);
            titleView = itemView.findViewById(ResourceIds.itemTitle);
            dividerView = itemView.findViewById(ResourceIds.itemDivider);
            itemView.setOnClickListener(this);
        }

        /**
         * Keeps the entry for the click handler; an icon resource of 0 clears the image, so a
         * recycled row does not show the previous entry's icon.
         */
        public void bind(MenuEntry entry) {
            item = entry;
            // Icon
            if (entry.getIconRes() != 0) {
                iconView.setImageResource(entry.getIconRes());
            } else {
                iconView.setImageDrawable(null);
            }
            // Title
            String string = entry.getTitle();
            int textId = entry.getTitleRes();
            // Visibility is reset first because a recycled row may have been hidden by an entry
            // with no title; a non-empty title string takes precedence over the title resource.
            titleView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(string)) {
                titleView.setText(string);
            } else if (textId != 0) {
                titleView.setText(textId);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if (callback != null) {
                // The second argument is always null here, and the dialog closes even when there
                // is no callback.
                callback.onMenuItemClick(item, null);
            }
            dismiss();
        }
    }

    /**
     * Holds the callback and source across fragment recreation; as a ViewModel in the activity's
     * store, it lives until that store is cleared.
     */
    public static class PickerViewModel extends ViewModel {

        private BasePopupMenu.MenuClickListener callback;
        private MenuSource source;

        public BasePopupMenu.MenuClickListener getCallback() {
            return callback;
        }

        public MenuSource getSource() {
            return source;
        }

        public void setCallback(BasePopupMenu.MenuClickListener callback) {
            this.callback = callback;
        }

        public void setSource(MenuSource source) {
            this.source = source;
        }
    }

}
