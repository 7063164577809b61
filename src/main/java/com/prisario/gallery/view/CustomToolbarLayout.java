package com.prisario.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The screens' toolbar. It is itself an androidx Toolbar, because some screens look up the same
 * view as a plain Toolbar (GroupListActivity, GroupOperationActivity) while their base class
 * looks it up as this class.
 */
public class CustomToolbarLayout extends Toolbar {

    public CustomToolbarLayout(Context context) {
        super(context);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes this the activity's action bar, so its options menu shows here, and sets the title.
     * The navigation arrow goes back, except on the launcher screen. The title is set first so
     * the action bar keeps it instead of the activity label.
     */
    public void setTitle(Activity activity, CharSequence title) {
        setTitle(title);
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(this);
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            boolean isLauncher = Intent.ACTION_MAIN.equals(activity.getIntent().getAction());
            if (actionBar != null && !isLauncher) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setNavigationOnClickListener(v -> activity.onBackPressed());
            }
        }
    }

    public void setTitle(Activity activity, int titleRes) {
        setTitle(activity, getContext().getText(titleRes));
    }

    /**
     * Kept for callers that hold the layout and need the Toolbar, e.g. to anchor a popup to a
     * menu item's view.
     */
    public Toolbar getToolbar() {
        return this;
    }

    /**
     * Adds a view (a search box, a centred title) inside the toolbar.
     */
    public void addCustomView(View view, Toolbar.LayoutParams params) {
        addView(view, params);
    }
}
