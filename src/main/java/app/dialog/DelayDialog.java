/*
 * Lets the user pick a delay from the preset values 0, 30 and 60, the value -1 on the forever row,
 * or a number typed into a text field, and hands the result to a DelayListener on OK. The chosen
 * value lives in the delay field, and updateSelection mirrors it by marking exactly one of five
 * check views. Typing in the field or tapping the custom row marks the custom view without
 * changing delay. On OK with custom marked, the typed text is parsed and replaces delay; cancel
 * closes without notifying.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.config.DefaultValues;
import app.res.ResourceColors;
import app.res.ResourceIds;
import app.res.ResourceLayouts;
import app.res.ResourceStrings;
import theme.ThemeManager;
import app.util.ToastUtil;

import app.base.BaseDialog;

public class DelayDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
    private final DelayListener listener;
    /**
     * Current choice: 0, 30, 60 and -1 each map to their own row, and any other value shows as
     * custom.
     */
    private int delay;
    private ColorImageView zeroDelayView;
    private ColorImageView thirtyDelayView;
    private ColorImageView sixtyDelayView;
    private ColorImageView customDelayView;
    private ColorImageView foreverView;
    private EditText inputField;

    public DelayDialog(Context context, DelayListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(ResourceLayouts.dialogDelay, null);
        view.findViewById(ResourceIds.delayZeroLayout).setOnClickListener(this);
        view.findViewById(ResourceIds.delayThirtyLayout).setOnClickListener(this);
        view.findViewById(ResourceIds.delaySixtyLayout).setOnClickListener(this);
        view.findViewById(ResourceIds.delayForeverLayout).setOnClickListener(this);
        view.findViewById(ResourceIds.delayCustomLayout).setOnClickListener(this);
        view.findViewById(ResourceIds.dialogButtonOk).setOnClickListener(this);
        view.findViewById(ResourceIds.dialogButtonCancel).setOnClickListener(this);

        zeroDelayView = view.findViewById(ResourceIds.delayZeroCheck);
        thirtyDelayView = view.findViewById(ResourceIds.delayThirtyCheck);
        sixtyDelayView = view.findViewById(ResourceIds.delaySixtyCheck);
        foreverView = view.findViewById(ResourceIds.delayForeverCheck);
        customDelayView = view.findViewById(ResourceIds.delayCustomCheck);
        inputField = view.findViewById(ResourceIds.delayCustomInput);
        // The field's highlight colour follows the current theme's dark flag, chosen once while
        // the view is built.
        if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
            inputField.setHighlightColor(inputField.getResources().getColor(ResourceColors.highlightDark));
        } else {
            inputField.setHighlightColor(inputField.getResources().getColor(ResourceColors.highlightLight));
        }
        // Registered before the default is written into the field below, so that write also
        // triggers afterTextChanged; this is harmless because the custom view is already marked by
        // then.
        inputField.addTextChangedListener(this);
        // The dialog opens on the configured default; if that is not 0, 30, 60 or -1, it lands on
        // the custom row and is copied into the field.
        delay = DefaultValues.defaultTrashTime;
        updateSelection();

        if (customDelayView.isSelected()) {
            inputField.setText(String.valueOf(delay));
            inputField.setSelectAllOnFocus(true);
        }

        return view;
    }

    /**
     * Clears all five marks, then marks the one matching delay; for example, delay 45 falls to the
     * default branch and marks customDelayView.
     */
    private void updateSelection() {
        clearSelection();
        ColorImageView selectedView;
        switch (delay) {
            case 0:
                selectedView = zeroDelayView;
                break;
            case 30:
                selectedView = thirtyDelayView;
                break;
            case 60:
                selectedView = sixtyDelayView;
                break;
            case -1:
                selectedView = foreverView;
                break;
            default:
                selectedView = customDelayView;
                break;
        }
        selectedView.setSelected(true);
    }

    private void clearSelection() {
        zeroDelayView.setSelected(false);
        thirtyDelayView.setSelected(false);
        sixtyDelayView.setSelected(false);
        customDelayView.setSelected(false);
        foreverView.setSelected(false);
    }

    /**
     * Marks custom without touching delay, so delay keeps the last preset until OK reads the
     * field.
     */
    private void selectCustom() {
        clearSelection();
        customDelayView.setSelected(true);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.delayZeroLayout) {
            delay = 0;
        } else if (v.getId() == ResourceIds.delayThirtyLayout) {
            delay = 30;
        } else if (v.getId() == ResourceIds.delaySixtyLayout) {
            delay = 60;
        } else if (v.getId() == ResourceIds.delayForeverLayout) {
            delay = -1;
        } else if (v.getId() == ResourceIds.delayCustomLayout) {
            // Returns early so that updateSelection does not re-mark the preset still held in
            // delay.
            selectCustom();
            return;
        } else if (v.getId() == ResourceIds.dialogButtonOk) {
            // OK pressed
            if (customDelayView.isSelected()) {
                // Starts at 0, so empty or non-numeric text, whose parse throws, is treated like a
                // typed 0: "abc" gives a toast and the dialog stays open, while "45" sets delay to
                // 45. Negative numbers pass this check.
                int customDelay = 0;
                try {
                    customDelay = Integer.parseInt(inputField.getText().toString());
                } catch (Exception ignore) {
                }
                if (customDelay == 0) {
                    ToastUtil.show(context, ResourceStrings.invalidInput);
                    return;
                }
                delay = customDelay;
            }
            // Closes before notifying; when a preset row is marked, delay holds the value set by
            // the last row tap.
            dismiss();
            if (listener != null) {
                listener.onDelaySelected(delay);
            }
            return;
        } else if (v.getId() == ResourceIds.dialogButtonCancel) {
            dismiss();
            return;
        } else {
            // Taps from any other view are ignored, and the marks are not redrawn.
            return;
        }
        // Reached only after one of the four preset rows has set delay.
        updateSelection();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Any edit to the field, including a programmatic setText, moves the mark to custom.
     */
    @Override
    public void afterTextChanged(Editable s) {
        selectCustom();
    }

    /**
     * Receives 0, 30, 60, -1 or any non-zero parsed custom number.
     */
    public interface DelayListener {
        void onDelaySelected(int delay);
    }

}
