package app.adapter;

import android.app.Activity;

/**
 * The key chips offered before searching (dates, places, kinds, tags); a tap adds the key to the
 * search of the hosting screen.
 */
public class KeyAdapter extends SuggestAdapter {

    public KeyAdapter(Activity activity) {
        super(activity, activity instanceof SuggestListener ? (SuggestListener) activity : null);
    }
}
