/*
 * Transparent progress dialog shown while a subtitle search or download runs. It receives
 * SubtitleListener results and ignores any whose request does not match its own. A search result
 * with entries opens a SubtitleDialog with this object as its listener, so the later save result
 * comes back here as well. On a successful save it registers the file with MediaStore, stores the
 * subtitle path on the video entity in the database, refreshes the player and posts events.
 */
package app.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import java.io.File;
import java.util.ArrayList;

import app.base.BaseDialog;
import app.data.ImageDataManager;
import app.data.GalleryDatabase;
import app.event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import listener.SubtitleListener;
import app.album.LoadingHelper;
import player.VideoPlayer;
import app.res.Layouts;
import app.res.Strings;
import app.event.SubtitleEvent;
import app.util.ListUtil;
import app.util.NetworkUtil;
import app.util.SubtitleRequestUtil;
import app.util.ToastUtil;

public class SubtitleDownloadDialog extends BaseDialog implements SubtitleListener {
    /**
     * The request that every incoming result is compared against through
     * SubtitleRequestUtil.isSame.
     */
    private final SubtitleRequest request;
    private final SubtitleInfo info;
    private final boolean hasInfo;

    /**
     * SubtitleSearchDialog creates this with a null info, which enables search-result handling.
     */
    protected SubtitleDownloadDialog(Context context, SubtitleRequest request, SubtitleInfo info) {
        super(context);
        this.request = request;
        this.info = info;
        this.hasInfo = info != null;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(this.context).inflate(Layouts.dialog_dialog_subtitle_download, null);
    }


    @Override
    public void onSubtitleResult(SubtitleRequest subtitleRequest, ArrayList subtitleInfoList) {
        // Only a dialog built without info handles search results; each matching result closes
        // both this dialog and the loading indicator.
        if (info == null && SubtitleRequestUtil.isSame(this.request, subtitleRequest)) {
            dismiss();
            hideLoading();
            // With no results, the toast tells apart "no match" from "no network", and playback
            // resumes if the activity reports it should.
            if (ListUtil.size(subtitleInfoList) > 0) {
                new SubtitleDialog(context, subtitleRequest, subtitleInfoList, this).show();
            } else {
                ToastUtil.show(context, NetworkUtil.isConnected(context) ? Strings.subtitle_not_found : Strings.network_unavailable);
                if (context instanceof VideoPlayActivity && ((VideoPlayActivity) context).needResumePlay()) {
                    VideoPlayer.getInstance().resume();
                }
            }
        }
    }

    @Override
    public void onSubtitleSaved(final SubtitleRequest request, SubtitleInfo info, final String filePath) {
        if (SubtitleRequestUtil.isSame(this.request, request)) {
            dismiss();
            hideLoading();
            String message;
            if (filePath != null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, info.getFileName());
                // DATE_ADDED is stored in seconds, hence the division; for example, 5000 ms
                // becomes 5.
                values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
                values.put(MediaStore.MediaColumns.DATA, filePath);
                Uri uri = null;
                // A failed MediaStore insert is ignored; the scan broadcast below still runs.
                try {
                    uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                } catch (Exception ignored) {

                }
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));

                ImageEntity entity = request.getEntity();
                entity.setSubtitlePath(filePath);
                // A new subtitle file starts with offset 0 and track index 0.
                entity.setSubtitleOffset(0);
                entity.setSubtitleIndex(0);
                // External entities are inserted into the database; all others are updated in
                // place.
                if (entity.isExternal()) {
                    GalleryDatabase.getInstance().insertImage(entity);
                } else {
                    GalleryDatabase.getInstance().updateImage(entity);
                }

                // The player, the subtitle listeners and the data observers are refreshed only
                // after the entity has been saved.
                VideoPlayer.getInstance().refreshSubtitle(entity);
                EventBus.getDefault().post(new SubtitleEvent(request, info, filePath));
                EventBus.getDefault().post(DataChangeEvent.create(0));

                message = context.getString(Strings.subtitle_download_success, info.getFileName());
            } else {
                // A null filePath means the save failed: only a toast is shown and nothing is
                // written.
                message = context.getString(Strings.subtitle_download_failed, info.getFileName());
            }
            ToastUtil.show(context, message);
        }
    }

    public void hideLoading() {
        LoadingHelper.hide();
    }
}
