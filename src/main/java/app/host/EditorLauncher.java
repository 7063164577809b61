/*
 * Static entry points that connect the host app to photo editor screens and to a gallery data
 * source. init must run first. It keeps the given data source, or creates GalleryDataSourceImpl
 * and starts LocalMediaLoader when none is given. Until then getDataSource returns null. Each
 * start method forwards its activity, request code and parameters unchanged to the matching editor
 * activity's openActivity. addEditorEntry asks AppWallManager for a suitable gift and, if it finds
 * one, puts a clickable entry for it at the front of a container.
 */
package app.host;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.StitchParams;

import appwall.res.WallImageIds;

import app.compat.DrawableLoader;

import java.util.List;

import j7.LocalMediaLoader;

import appwall.manager.AppWallManager;

import appwall.image.GiftImageLoader;

import s8.AppContext;

import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.ResourceIds;

import v3.GiftFilter;

public abstract class EditorLauncher {
    /**
     * Shared by every caller through getDataSource. It is set only in init.
     */
    private static GalleryDataSource dataSource;
    public static boolean enabled = true;

    // Adds an entry for an available, not yet installed photo editor app
    public static void addEditorEntry(ViewGroup viewGroup) {
        GiftEntity giftEntity = AppWallManager.getInstance().getGiftSource().findGift(new GiftFilter() {
            @Override
            public GiftEntity select(List list) {
                // Takes the first entry, in list order, whose package name contains "photoeditor"
                // and that is enabled but not installed. If none matches it returns null, and the
                // view group is left unchanged.
                for (GiftEntity entity : (List<GiftEntity>) list) {
                    String packageName = entity.getPackageName();
                    if (packageName != null && packageName.contains("photoeditor") && !entity.isInstalled() && entity.isEnabled()) {
                        return entity;
                    }
                }
                return null;
            }
        });
        if (giftEntity != null) {
            Context context = viewGroup.getContext();
            // Inflated with no parent so that the layout parameters come only from the addView
            // call below.
            View entryView = LayoutInflater.from(context).inflate(LayoutIds.editorEntry, null, false);
            ImageView imageView = entryView.findViewById(ResourceIds.editorIcon);
            ((TextView) entryView.findViewById(ResourceIds.editorTitle)).setText("Editor");
            // The drawable from DrawableLoader is passed as the image to use for the icon while
            // the gift's URL has not supplied one.
            GiftImageLoader.load(imageView, giftEntity.getIconUrl(), DrawableLoader.getDrawable(context, WallImageIds.defaultIcon));
            // Inserted at index 0 so the entry comes first. The width comes from a dimension, and
            // the height matches the parent.
            viewGroup.addView(entryView, 0, new LinearLayout.LayoutParams(context.getResources().getDimensionPixelOffset(DimenIds.editorEntryWidth), LinearLayout.LayoutParams.MATCH_PARENT));
            entryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // giftEntity is captured by the listener, so each click opens the gift chosen
                    // when the entry was added.
                    AppWallManager.getInstance().openGift(giftEntity);
                }
            });
        }
    }

    public static EditorConfig getConfig() {
        return null;
    }

    public static GalleryDataSource getDataSource() {
        return dataSource;
    }

    public static void init(Context context, EditorConfig config, GalleryDataSource galleryDataSource) {
        dataSource = galleryDataSource;
        // AppContext is set up before the fallback below runs, whichever data source is used.
        AppContext.init(context);
        // LocalMediaLoader is started only when the default source is used. A source passed in by
        // the caller is used as it is.
        if (dataSource == null) {
            dataSource = new GalleryDataSourceImpl();
            LocalMediaLoader.getInstance().init(context);
        }
    }

    public static void startCollage(Activity activity, int requestCode, CollageParams collageParams) {
        CollageActivity.openActivity(activity, requestCode, collageParams);
    }

    public static void startFreestyle(Activity activity, int requestCode, FreestyleParams freestyleParams) {
        FreestyleActivity.openActivity(activity, requestCode, freestyleParams);
    }

    public static void startMultiFit(Activity activity, int requestCode, MultiFitParams multiFitParams) {
        MultiFitActivity.openActivity(activity, requestCode, multiFitParams);
    }

    public static void startPhotoEditor(Activity activity, int requestCode, EditorParams editorParams) {
        PhotoEditorActivity.openActivity(activity, requestCode, editorParams);
    }

    public static void startPhotoSelect(Activity activity, int requestCode, PhotoSelectParams photoSelectParams) {
        PhotoSelectActivity.openActivity(activity, requestCode, photoSelectParams);
    }

    public static void startStitch(Activity activity, int requestCode, StitchParams stitchParams) {
        StitchActivity.openActivity(activity, requestCode, stitchParams);
    }
}
