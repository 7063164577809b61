/*
 * Lets the user edit a list of languages. A horizontal strip shows the current selection as
 * removable chips, and a vertical list shows every language with a check icon. Both adapters read
 * the dialog's shared selectedLanguages and allLanguages fields. Every add or remove changes
 * selectedLanguages in place and refreshes both lists, so chips and check marks stay in step.
 * Confirm saves the list through LanguageStore and reports it to the listener, but only when it is
 * non-empty. Cancel just dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDialog;
import app.language.LanguageStore;
import app.res.ResourceIds;
import app.res.ResourceIdsG;
import app.util.DensityUtils;
import app.util.ListUtil;

import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import com.lb.country.Language;

import java.util.List;

/**
 * Language picker dialog — selected languages + all languages.
 */
public class LanguagePickerDialog extends BaseDialog implements View.OnClickListener {
    private final OnLanguagesSelectedListener listener;
    private LinearLayoutManager layoutManager;
    private LanguageAdapter allAdapter;
    private LanguageAdapter selectedAdapter;
    /**
     * The list returned by LanguageStore is changed in place by the holders below. It is not
     * copied here.
     */
    private List<Language> selectedLanguages;
    private List<Language> allLanguages;

    protected LanguagePickerDialog(Context ctx, OnLanguagesSelectedListener listener) {
        super(ctx);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        // Both lists are loaded when the view is built, so they hold LanguageStore's contents as
        // of each createContentView call.
        this.selectedLanguages = LanguageStore.getSelectedLanguages();
        this.allLanguages = LanguageStore.getAllLanguages();

        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(ResourceIdsG.dialog_language_picker, null);

        // Selected languages recycler
        RecyclerView selectedRv = view.findViewById(ResourceIds.language_selected_list);
        // A 6 dp gap is added between chips in the horizontal strip.
        selectedRv.addItemDecoration(new SpaceItemDecoration(0, DensityUtils.dp2px(this.context, 6.0f)));
        // The manager is kept so a newly added chip can be scrolled into view.
        selectedRv.setLayoutManager(this.layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        // Type 0 makes the adapter list the selected languages as chips, and type 1 (below) makes
        // it list all languages as checkable rows.
        selectedRv.setAdapter(this.selectedAdapter = new LanguageAdapter(inflater, 0));

        // All languages recycler
        RecyclerView allRv = view.findViewById(ResourceIds.language_all_list);
        allRv.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        allRv.setAdapter(this.allAdapter = new LanguageAdapter(inflater, 1));

        view.findViewById(ResourceIds.language_cancel).setOnClickListener(this);
        view.findViewById(ResourceIds.language_confirm).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.language_confirm) {
            this.dismiss();
            // An empty selection is neither saved nor reported. The dialog still closes, so the
            // stored languages stay as they were.
            if (this.selectedLanguages != null && !this.selectedLanguages.isEmpty()) {
                LanguageStore.saveSelectedLanguages(this.selectedLanguages);
                if (this.listener != null) {
                    this.listener.onLanguagesSelected(this.selectedLanguages);
                }
            }
        } else if (id == ResourceIds.language_cancel) {
            this.dismiss();
        }
    }

    interface OnLanguagesSelectedListener {
        void onLanguagesSelected(List<Language> list);
    }

    // ── Selectable language row ───────────────────────────────────────────────

    private class SelectableLanguageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Language language;
        private final ImageView checkIcon;
        private final TextView nameView;

        public SelectableLanguageHolder(View view) {
            super(view);
            this.nameView = view.findViewById(ResourceIds.language_name);
            this.checkIcon = view.findViewById(ResourceIds.language_check);
            view.setOnClickListener(this);
        }

        public void bind(Language lang) {
            this.language = lang;
            this.nameView.setText(lang.getDisplayName());
            // The check icon reflects membership in selectedLanguages, so its state depends on
            // Language equality, not on which row was tapped.
            this.checkIcon.setSelected(LanguagePickerDialog.this.selectedLanguages.contains(lang));
        }

        @Override
        public void onClick(View v) {
            // The icon state set in bind decides the action. Because rows are only added when
            // unchecked, this path never adds a duplicate to the selection.
            if (!this.checkIcon.isSelected()) {
                // Add to selected list
                LanguagePickerDialog.this.selectedLanguages.add(this.language);
                // Both adapters are refreshed because one change affects the chip strip and the
                // check mark in the full list.
                LanguagePickerDialog.this.selectedAdapter.notifyDataSetChanged();
                LanguagePickerDialog.this.allAdapter.notifyDataSetChanged();
                // New chips are appended at the end, so scrolling to count - 1 brings the one just
                // added into view.
                LanguagePickerDialog.this.layoutManager.scrollToPosition(LanguagePickerDialog.this.selectedAdapter.getItemCount() - 1);
            } else {
                // Remove from selected list
                LanguagePickerDialog.this.selectedLanguages.remove(this.language);
                LanguagePickerDialog.this.selectedAdapter.notifyDataSetChanged();
                LanguagePickerDialog.this.allAdapter.notifyDataSetChanged();
            }
        }
    }

    // ── Adapter ───────────────────────────────────────────────────────────────

    private class LanguageAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        /**
         * Also used as the RecyclerView item view type, which is how onCreateViewHolder knows
         * which holder to build.
         */
        private final int viewType; // 0 = selected, 1 = all

        public LanguageAdapter(LayoutInflater inflater, int type) {
            this.inflater = inflater;
            this.viewType = type;
        }

        @Override
        public int getItemCount() {
            // The selected adapter counts the shared selection list, and every other type counts
            // the full language list.
            List<Language> list = this.viewType == 0
                    ? LanguagePickerDialog.this.selectedLanguages
                    : LanguagePickerDialog.this.allLanguages;
            return ListUtil.size(list);
        }

        @Override
        public int getItemViewType(int position) {
            return this.viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder's item view type matches the adapter's type, so the cast picks the holder
            // that onCreateViewHolder built.
            if (holder.getItemViewType() == 1) {
                ((SelectableLanguageHolder) holder).bind(LanguagePickerDialog.this.allLanguages.get(position));
            } else {
                ((SelectedLanguageHolder) holder).bind(LanguagePickerDialog.this.selectedLanguages.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Type 0 inflates the chip layout, and any other type inflates the checkable row.
            if (type == 0) {
                return new SelectedLanguageHolder(this.inflater.inflate(ResourceIdsG.item_language_selected, parent, false));
            }
            return new SelectableLanguageHolder(this.inflater.inflate(ResourceIdsG.item_language, parent, false));
        }
    }

    // ── Removable chip row ────────────────────────────────────────────────────

    private class SelectedLanguageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Language language;
        private final TextView nameView;

        public SelectedLanguageHolder(View view) {
            super(view);
            this.nameView = view.findViewById(ResourceIds.language_name);
            // Only the remove button is clickable, not the whole chip.
            view.findViewById(ResourceIds.language_remove).setOnClickListener(this);
        }

        public void bind(Language lang) {
            this.language = lang;
            this.nameView.setText(lang.getDisplayName());
        }

        @Override
        public void onClick(View v) {
            // Removing a chip also refreshes the full list, so that language's check icon clears.
            LanguagePickerDialog.this.selectedLanguages.remove(this.language);
            LanguagePickerDialog.this.selectedAdapter.notifyDataSetChanged();
            LanguagePickerDialog.this.allAdapter.notifyDataSetChanged();
        }
    }
}
