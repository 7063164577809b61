package app.util;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Small helpers for text input fields.
 */
public class EditTextUtil {

    /**
     * Limits the field to maxLength characters, keeping any filters it already has.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        InputFilter[] filters = editText.getFilters();
        InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
        newFilters[filters.length] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(newFilters);
    }

    /**
     * The field's text as a String (never null), trimmed when trim is true.
     */
    public static String getInputText(EditText editText, boolean trim) {
        CharSequence text = editText.getText();
        String value = text == null ? "" : text.toString();
        return trim ? value.trim() : value;
    }
}
