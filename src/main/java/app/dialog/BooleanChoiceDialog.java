/*
 * Shows a full-width two-option dialog whose labels depend on a type code and reports the
 * confirmed choice to a Listener. createContentView reads the listener's current value into a
 * pending flag. Tapping either row only changes that flag and redraws the check icons. Confirm
 * passes the flag to the listener, but only when it differs from the listener's current value, and
 * cancel drops it. The listener must be non-null, because it is called without a null check.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseDialog;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsG;
import theme.ThemeManager;

/**
 * Boolean choice dialog for selecting between two options
 */
public class BooleanChoiceDialog extends BaseDialog implements View.OnClickListener {

    private final Listener callback;
    private final int choiceType;
    private ImageView optionOne;
    private ImageView optionTwo;
    /**
     * Pending choice: true means the first option, false the second. It is not handed to the
     * listener until confirm.
     */
    private boolean selectedValue;

    public BooleanChoiceDialog(Context ctx, int type, Listener listener) {
        super(ctx);
        this.choiceType = type;
        this.callback = listener;
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // The background follows the current theme: the dark drawable when the theme is dark, the
        // light one otherwise.
        return DialogStyle.getThemeDrawable(ThemeManager.getInstance().getCurrentTheme().isDark());
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(this.context).inflate(ResourceIdsG.dialog_boolean_choice, null);

        // Set click listeners
        view.findViewById(ResourceIds.choice_one_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.choice_two_layout).setOnClickListener(this);
        view.findViewById(ResourceIds.dialog_confirm).setOnClickListener(this);
        view.findViewById(ResourceIds.dialog_cancel).setOnClickListener(this);

        this.optionOne = view.findViewById(ResourceIds.choice_one_check);
        this.optionTwo = view.findViewById(ResourceIds.choice_two_check);

        TextView labelOne = view.findViewById(ResourceIds.choice_one_text);
        TextView labelTwo = view.findViewById(ResourceIds.choice_two_text);

        // Type 1 swaps in the alternate first label, type 2 the alternate second label, and any
        // other value keeps both default labels.
        if (this.choiceType == 1) {
            labelOne.setText(this.context.getString(ResourceIds2.choice_first_label_alt));
            labelTwo.setText(this.context.getString(ResourceIds2.choice_second_label));
        } else if (this.choiceType == 2) {
            labelOne.setText(this.context.getString(ResourceIds2.choice_first_label));
            labelTwo.setText(this.context.getString(ResourceIds2.choice_second_label_alt));
        } else {
            labelOne.setText(this.context.getString(ResourceIds2.choice_first_label));
            labelTwo.setText(this.context.getString(ResourceIds2.choice_second_label));
        }

        // Seeding from the listener makes the dialog open on the value already in effect, so
        // confirming without a change is a no-op.
        this.selectedValue = this.callback.isChoiceSelected();
        this.updateSelection();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.choice_one_layout) {
            this.selectedValue = true;
            this.updateSelection();
            return;
        }

        if (id == ResourceIds.choice_two_layout) {
            this.selectedValue = false;
            this.updateSelection();
            return;
        }

        if (id == ResourceIds.dialog_confirm) {
            // The listener is asked again here rather than compared with a cached start value, so
            // onChoiceChanged only fires when the value really changes.
            if (this.selectedValue != this.callback.isChoiceSelected()) {
                this.callback.onChoiceChanged(this.selectedValue);
            }
            this.dismiss();
            return;
        }

        if (id == ResourceIds.dialog_cancel) {
            this.dismiss();
        }
    }

    /**
     * The icons are always set to opposite states, so exactly one option looks selected.
     */
    private void updateSelection() {
        this.optionOne.setSelected(this.selectedValue);
        this.optionTwo.setSelected(!this.selectedValue);
    }

    public interface Listener {
        void onChoiceChanged(boolean newValue);
        boolean isChoiceSelected();
    }
}
