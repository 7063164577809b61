/*
 * Shows a list of subtitle results for a request, lets the user mark one, and starts its download.
 * createContentView builds a vertical RecyclerView backed by SubtitleAdapter. Its holders render
 * each SubtitleInfo and compare it with the dialog's shared selectedSubtitle to set their check
 * icon. Tapping a row replaces selectedSubtitle and rebinds every row, so only the matching one
 * stays checked. The download button hands the request and selection to SubtitleSaver along with a
 * SubtitleDownloadDialog. Dismissing the dialog resumes the video player when the hosting
 * VideoPlayActivity asks for it.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import theme.Theme;
import theme.ThemeManager;

import app.subtitle.SubtitleSaver;

import app.util.AppContextHolder;
import app.util.ColorUtils;
import app.util.ListUtil;
import app.util.SubtitleRequestUtil;
import app.util.ToastUtil;

import listener.SubtitleListener;

import java.util.ArrayList;
import java.util.List;

import app.config.AppDirs;


import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsG;

import video.VideoPlayerManager;
import app.util.WindowUtil;

import app.base.BaseDialog;

public class SubtitleDialog extends BaseDialog implements View.OnClickListener {
    private final SubtitleRequest request;
    /**
     * Raw list of results; the adapter casts each element to SubtitleInfo, so it must hold only
     * that type.
     */
    private final List subtitles;

    private class SubtitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView titleView;
        private SubtitleInfo subtitle;

        public SubtitleViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(ResourceIds.subtitleItemText);
            this.iconView = view.findViewById(ResourceIds.subtitleItemCheck);
            view.setOnClickListener(this);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            this.titleView.setTextColor(theme.getTextColor());
            // The check icon is tinted from the current theme's accent and text colors, read once
            // when the holder is created.
            ImageViewCompat.setImageTintList(this.iconView, ColorUtils.createTintList(theme.getAccentColor(), theme.getTextColor()));
        }

        /**
         * Joins the title with a " language,size" suffix and colors only the suffix, from
         * title.length() to the end. For a title "Movie" the span starts at index 5, at the
         * leading space. The size text comes from Formatter.formatFileSize using the item's
         * context.
         */
        private CharSequence buildLabel(SubtitleInfo subtitle) {
            String title = subtitle.getTitle();
            String meta = " " + subtitle.getLanguage() + "," + Formatter.formatFileSize(this.itemView.getContext(), subtitle.getSize());
            SpannableStringBuilder builder = new SpannableStringBuilder(title + meta);
            builder.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getCurrentTheme().getTextColor()),
                    title.length(), title.length() + meta.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }

        private void updateSelection() {
            this.iconView.setSelected(SubtitleRequestUtil.isSameSubtitle(selectedSubtitle, this.subtitle));
        }

        public void bind(SubtitleInfo subtitle) {
            this.subtitle = subtitle;
            this.titleView.setText(buildLabel(subtitle));
            updateSelection();
        }

        @Override
        public void onClick(View v) {
            // Only a change of selection triggers work. The range change covers every row. Because
            // this adapter overrides only the two-argument onBindViewHolder, each visible row is
            // rebound in full and rechecks itself against the new selectedSubtitle.
            if (!SubtitleRequestUtil.isSameSubtitle(selectedSubtitle, this.subtitle)) {
                selectedSubtitle = this.subtitle;
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateState");
            }
        }
    }

    private class SubtitleAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        public SubtitleAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(subtitles);
        }

        @Override
        public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SubtitleViewHolder(inflater.inflate(ResourceIdsG.itemSubtitle, parent, false));
        }

        public void bindSubtitle(SubtitleViewHolder holder, int position) {
            holder.bind((SubtitleInfo) subtitles.get(position));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSubtitle((SubtitleViewHolder) holder, position);
        }
    }

    /**
     * Null until a row is tapped; the download button refuses to proceed while it is null.
     */
    private SubtitleInfo selectedSubtitle;
    private SubtitleAdapter adapter;
    private final SubtitleListener listener;

    protected SubtitleDialog(Context context, SubtitleRequest request, ArrayList arrayList, SubtitleListener listener) {
        super(context);
        this.request = request;
        this.subtitles = arrayList;
        this.listener = listener;
    }

    /**
     * Resumes playback only when the dialog sits on a VideoPlayActivity that reports
     * needResumePlay; other hosts are left alone.
     */
    private void handleDismiss(DialogInterface dialog) {
        if (context instanceof VideoPlayActivity && ((VideoPlayActivity) context).needResumePlay()) {
            VideoPlayerManager.getInstance().getPlayer().resume();
        }
    }

    public void showMessage(Activity activity, String message) {
        ToastUtil.show(activity, message);
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(ResourceIdsG.dialogSubtitleList, null);
        RecyclerView recyclerView = view.findViewById(ResourceIds.subtitleRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false));
        // The adapter is kept in a field because row holders call notifyItemRangeChanged on it.
        recyclerView.setAdapter(this.adapter = new SubtitleAdapter(inflater));
        view.findViewById(ResourceIds.subtitleCancel).setOnClickListener(this);
        view.findViewById(ResourceIds.subtitleDownload).setOnClickListener(this);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                SubtitleDialog.this.handleDismiss(dialogInterface);
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.subtitleDownload) {
            // Closes the list first, then shows the waiting dialog and passes it to SubtitleSaver
            // as its last argument. The cast requires this.context to be an Activity. The toast
            // goes to the current activity held by AppContextHolder.
            if (this.selectedSubtitle != null) {
                dismiss();
                SubtitleDownloadDialog waiting = new SubtitleDownloadDialog(this.context, this.request, this.selectedSubtitle);
                waiting.show();
                SubtitleSaver.save((Activity) this.context, this.request, this.selectedSubtitle, AppDirs.getSubtitleDir(), waiting);
                showMessage(AppContextHolder.getInstance().getCurrentActivity(),
                        this.context.getString(ResourceIds2.subtitleDownloadMessage));
            } else {
                ToastUtil.show(this.context, ResourceIds2.subtitleNotSelected);
            }
        } else if (id == ResourceIds.subtitleCancel) {
            dismiss();
        }
    }

    @Override
    public void show() {
        // Calls WindowUtil.setFullScreen with false on the hosting Activity before showing; the
        // cast means this dialog must be created with an Activity context.
        WindowUtil.setFullScreen((Activity) this.context, false);
        super.show();
    }
}
