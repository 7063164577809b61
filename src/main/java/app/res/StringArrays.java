package app.res;

import com.prisario.gallery.R;

/** String arrays; security_questions ends with the custom-question entry. */
public abstract class StringArrays {
    public static int security_questions = R.array.security_questions;
}
