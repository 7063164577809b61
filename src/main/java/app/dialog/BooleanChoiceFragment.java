/*
 * Shows the same two-option chooser as BooleanChoiceDialog, but as a fragment. newInstance stores
 * the listener in an activity-scoped ChoiceViewModel and puts only the type code in the fragment
 * arguments. createContentView reads the type back and fetches the listener from the same
 * ViewModel, so both sides must use the same activity. Row taps change a pending flag, confirm
 * reports it only if it differs from the listener's value, and cancel just dismisses. A missing
 * listener is tolerated: the first option starts unselected and confirm only dismisses.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.base.BaseFragment;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsG;

import com.prisario.gallery.base.BaseActivity;

/**
 * Fragment variant of the two-option choice dialog
 */
public class BooleanChoiceFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Comes from the ViewModel rather than the arguments, so it can be null when none was stored
     * for this activity.
     */
    private BooleanChoiceDialog.Listener callback;
    private int choiceType;
    private boolean isOptionOneSelected;
    private ImageView optionOne;
    private ImageView optionTwo;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        ChoiceViewModel model;
        Bundle args = this.getArguments();
        if (args != null) {
            // If the arguments exist but lack "type", getInt returns 0, which falls through to the
            // default label pair below.
            this.choiceType = args.getInt("type");
        }

        // The provider is keyed on the activity's ViewModelStore, so this returns the instance
        // that newInstance filled in for the same activity.
        model = new ViewModelProvider(this.activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(this.activity.getApplication())).get(ChoiceViewModel.class);
        this.callback = model.getCallback();

        View view = inflater.inflate(ResourceIdsG.dialog_boolean_choice, null);
        view.findViewById(ResourceIds.choice_one_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.choice_two_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.dialog_confirm).setOnClickListener(this);
        view.findViewById(ResourceIds.dialog_cancel).setOnClickListener(this);
        this.optionOne = view.findViewById(ResourceIds.choice_one_check);
        this.optionTwo = view.findViewById(ResourceIds.choice_two_check);

        TextView labelOne = view.findViewById(ResourceIds.choice_one_text);
        TextView labelTwo = view.findViewById(ResourceIds.choice_two_text);

        if (this.choiceType == 1) {
            labelOne.setText(this.activity.getString(ResourceIds2.choice_first_label_alt));
            labelTwo.setText(this.activity.getString(ResourceIds2.choice_second_label));
        } else if (this.choiceType == 2) {
            labelOne.setText(this.activity.getString(ResourceIds2.choice_first_label));
            labelTwo.setText(this.activity.getString(ResourceIds2.choice_second_label_alt));
        } else {
            labelOne.setText(this.activity.getString(ResourceIds2.choice_first_label));
            labelTwo.setText(this.activity.getString(ResourceIds2.choice_second_label));
        }

        // With no listener, isOptionOneSelected keeps its default false, so the second option is
        // shown as selected.
        if (this.callback != null) {
            this.isOptionOneSelected = this.callback.isChoiceSelected();
        }
        this.updateSelection();
        return view;
    }

    public static BooleanChoiceFragment newInstance(BaseActivity activity, int type, BooleanChoiceDialog.Listener listener) {
        // The listener is stored before the fragment exists, so the ViewModel holds it whenever
        // the fragment builds its view. A later call for the same activity replaces it.
        ChoiceViewModel vm = new ViewModelProvider(activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())).get(ChoiceViewModel.class);
        vm.setCallback(listener);

        BooleanChoiceFragment fragment = new BooleanChoiceFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.choice_one_layout) {
            this.isOptionOneSelected = true;
            this.updateSelection();
            return;
        }
        if (id == ResourceIds.choice_two_layout) {
            this.isOptionOneSelected = false;
            this.updateSelection();
            return;
        }
        if (id == ResourceIds.dialog_confirm) {
            // The null check comes first, so without a listener confirm skips the callback and
            // only dismisses.
            if (this.callback != null && this.isOptionOneSelected != this.callback.isChoiceSelected()) {
                this.callback.onChoiceChanged(this.isOptionOneSelected);
            }
            this.dismiss();
            return;
        }
        if (id == ResourceIds.dialog_cancel) {
            this.dismiss();
        }
    }

    private void updateSelection() {
        this.optionOne.setSelected(this.isOptionOneSelected);
        this.optionTwo.setSelected(!this.isOptionOneSelected);
    }

    /**
     * Holds the listener in the activity's ViewModelStore, so it outlives this fragment and is
     * shared by every ChoiceViewModel lookup in that activity.
     */
    public static class ChoiceViewModel extends ViewModel {
        private BooleanChoiceDialog.Listener callback;

        public BooleanChoiceDialog.Listener getCallback() {
            return this.callback;
        }

        public void setCallback(BooleanChoiceDialog.Listener listener) {
            this.callback = listener;
        }
    }
}
