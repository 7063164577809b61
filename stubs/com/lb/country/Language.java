/*
 * Stand-in for the maker's shared library (com.lb.country): one language of the subtitle
 * language list, by its ISO 639 code.
 */
package com.lb.country;

import java.util.Locale;

public class Language {
    private final String code;

    public Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The language's name in the device language, e.g. "English" for "en".
     */
    public String getDisplayName() {
        return new Locale(code).getDisplayLanguage();
    }

    /**
     * Equal codes are the same language, so selections survive reloading the list.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Language && code.equals(((Language) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
