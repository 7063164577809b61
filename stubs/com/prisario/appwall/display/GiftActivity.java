/*
 * Stand-in for the app wall library's gift list screen (com.prisario.appwall.display
 * .GiftActivity). The real screen lists recommended apps; this build has none, so it shows an
 * empty list with a line saying so. Its views are built in code.
 */
package com.prisario.appwall.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class GiftActivity extends Activity {
    private static final String EXTRA_PAGE = "page";

    /**
     * Opens the list on the given page (the stand-in has a single one). From a context that is
     * not an activity the screen opens in a new task.
     */
    public static void start(Context context, int page) {
        Intent intent = new Intent(context, GiftActivity.class).putExtra(EXTRA_PAGE, page);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app's theme has no action bar, so the title is a plain line above the list.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Apps");
        title.setTextSize(20);
        title.setPadding(32, 32, 32, 32);
        root.addView(title);
        FrameLayout content = new FrameLayout(this);
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("No apps to show");
        empty.setGravity(Gravity.CENTER);
        content.addView(list);
        content.addView(empty);
        root.addView(content, new LinearLayout.LayoutParams(-1, -1));
        list.setEmptyView(empty);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        setContentView(root);
    }
}
