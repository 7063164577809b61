/*
 * Lets the user pick a slide time from the presets 3, 5, 8, 10 and 15 or type a custom number, for
 * one of two settings chosen by largeRange: the auto slide time with up to three digits, or the
 * slide time with up to two. createContentView reads the current value from DefaultValues and
 * marks the matching preset or fills the custom field. Clicks and typing move the highlight
 * through selectPreset, selectCustom and clearSelection. confirm resolves the number, stores it in
 * the DefaultValues static and in SettingsPrefs, tells the listener and dismisses.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.config.DefaultValues;
import app.config.SettingsPrefs;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import theme.ThemeManager;

import app.util.ToastUtil;

import app.base.BaseDialog;

public class ItemCountDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
    private final CountSelectListener listener;
    /**
     * True edits the auto slide time with a 1-999 hint; false edits the slide time with a 1-99
     * hint.
     */
    private final boolean largeRange;
    private ColorImageView optionThree;
    private ColorImageView optionFive;
    private ColorImageView optionEight;
    private ColorImageView optionTen;
    private ColorImageView optionFifteen;
    private ColorImageView customOption;
    private EditText countInput;
    /**
     * Current preset value; when the custom option is active it is replaced by the typed number
     * only at confirm time.
     */
    private int selectedCount;

    public ItemCountDialog(Context context, boolean largeRange, CountSelectListener listener) {
        super(context);
        this.largeRange = largeRange;
        this.listener = listener;
    }

    /**
     * Marks only the custom option; selectedCount is left unchanged.
     */
    private void selectCustom() {
        clearSelection();
        customOption.setSelected(true);
        customOption.setColorEnabled(true);
    }

    /**
     * Any value that is not one of the five presets selects the custom option, so a stored 12
     * highlights custom rather than a preset.
     */
    private void selectPreset() {
        ColorImageView selectedOption;
        clearSelection();
        switch (selectedCount) {
            case 3:
                selectedOption = optionThree;
                selectedOption.setSelected(true);
                break;
            case 5:
                selectedOption = optionFive;
                selectedOption.setSelected(true);
                break;
            case 8:
                selectedOption = optionEight;
                selectedOption.setSelected(true);
                break;
            case 10:
                selectedOption = optionTen;
                selectedOption.setSelected(true);
                break;
            case 15:
                selectedOption = optionFifteen;
                selectedOption.setSelected(true);
                break;
            default:
                selectedOption = customOption;
                selectedOption.setSelected(true);
                break;
        }
        selectedOption.setColorEnabled(true);
    }

    /**
     * Both the selected state and the colour flag are reset so only one option can be drawn as
     * active.
     */
    private void clearSelection() {
        optionThree.setSelected(false);
        optionFive.setSelected(false);
        optionEight.setSelected(false);
        optionTen.setSelected(false);
        optionFifteen.setSelected(false);
        customOption.setSelected(false);
        optionThree.setColorEnabled(false);
        optionFive.setColorEnabled(false);
        optionEight.setColorEnabled(false);
        optionTen.setColorEnabled(false);
        optionFifteen.setColorEnabled(false);
        customOption.setColorEnabled(false);
    }

    /**
     * With a preset selected the typed text is ignored and selectedCount is used as it is.
     */
    private void confirm() {
        int confirmedCount;
        if (customOption.isSelected()) {
            int inputCount;
            try {
                inputCount = Integer.parseInt(countInput.getText().toString());
            } catch (Exception ignored) {
                inputCount = 0;
            }
            if (inputCount == 0) {
                ToastUtil.show(context, StringIds.invalidCountMessage);
                // The dialog stays open so the value can be corrected.
                return;
            }
            selectedCount = inputCount;
        }
        confirmedCount = selectedCount;
        if (largeRange) {
            // Both the in-memory default and the stored preference are updated; for example,
            // custom text 12 with largeRange false sets defaultSlideTime to 12 and saves 12 as the
            // slide time.
            DefaultValues.defaultAutoSlideTime = confirmedCount;
            SettingsPrefs.getInstance().setAutoSlideTime(DefaultValues.defaultAutoSlideTime);
        } else {
            DefaultValues.defaultSlideTime = confirmedCount;
            SettingsPrefs.getInstance().setSlideTime(DefaultValues.defaultSlideTime);
        }
        if (listener != null) {
            listener.onCountSelected(confirmedCount);
        }
        dismiss();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit to the custom field, including the prefill in createContentView, switches the
        // highlight to custom.
        selectCustom();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.dialogItemCount, null);
        ((TextView) contentView.findViewById(ViewIds.dialogTitle)).setText(largeRange ? StringIds.autoSlideTimeTitle : StringIds.slideTimeTitle);
        contentView.findViewById(ViewIds.countThreeItem).setOnClickListener(this);
        contentView.findViewById(ViewIds.countFiveItem).setOnClickListener(this);
        contentView.findViewById(ViewIds.countEightItem).setOnClickListener(this);
        contentView.findViewById(ViewIds.countTenItem).setOnClickListener(this);
        contentView.findViewById(ViewIds.countFifteenItem).setOnClickListener(this);
        contentView.findViewById(ViewIds.countCustomItem).setOnClickListener(this);
        contentView.findViewById(ViewIds.dialogConfirm).setOnClickListener(this);
        contentView.findViewById(ViewIds.dialogCancel).setOnClickListener(this);
        optionThree = contentView.findViewById(ViewIds.countThreeCheck);
        optionFive = contentView.findViewById(ViewIds.countFiveCheck);
        optionEight = contentView.findViewById(ViewIds.countEightCheck);
        optionTen = contentView.findViewById(ViewIds.countTenCheck);
        optionFifteen = contentView.findViewById(ViewIds.countFifteenCheck);
        customOption = contentView.findViewById(ViewIds.countCustomCheck);
        countInput = contentView.findViewById(ViewIds.countCustomInput);
        // Picks the text-selection highlight colour from the current theme.
        if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
            countInput.setHighlightColor(customOption.getResources().getColor(ColorIds.darkHighlight));
        } else {
            countInput.setHighlightColor(customOption.getResources().getColor(ColorIds.lightHighlight));
        }
        // Attached before the prefill below, so that setText also runs afterTextChanged.
        countInput.addTextChangedListener(this);
        int maxLength = 3;
        if (largeRange) {
            selectedCount = DefaultValues.defaultAutoSlideTime;
            countInput.setHint("1-999");
        } else {
            selectedCount = DefaultValues.defaultSlideTime;
            countInput.setHint("1-99");
            maxLength = 2;
        }
        // The length filter caps input at 3 or 2 digits, which with the number input type bounds
        // what confirm can parse to 999 or 99.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        countInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        countInput.setFilters(filters);
        selectPreset();
        // Only a non-preset value is copied into the field; a preset value leaves it empty.
        if (customOption.isSelected()) {
            countInput.setText(String.valueOf(selectedCount));
            countInput.setSelectAllOnFocus(true);
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This local shadows the field and is written back only for the preset buttons.
        int selectedCount;
        if (id == ViewIds.countThreeItem) {
            selectedCount = 3;
        } else if (id == ViewIds.countFiveItem) {
            selectedCount = 5;
        } else if (id == ViewIds.countEightItem) {
            selectedCount = 8;
        } else if (id == ViewIds.countTenItem) {
            selectedCount = 10;
        } else if (id == ViewIds.countFifteenItem) {
            selectedCount = 15;
        } else {
            // The custom row just moves the highlight; the number is read from the input at
            // confirm.
            if (id == ViewIds.countCustomItem) {
                selectCustom();
                return;
            }
            if (id == ViewIds.dialogConfirm) {
                confirm();
                return;
            } else {
                if (id == ViewIds.dialogCancel) {
                    dismiss();
                    return;
                }
                return;
            }
        }
        this.selectedCount = selectedCount;
        selectPreset();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Receives the confirmed count after it has already been saved.
     */
    public interface CountSelectListener {
        void onCountSelected(int count);
    }
}
