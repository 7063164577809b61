/*
 * Dialog that collects a subtitle file name and a set of languages for the current video, then
 * starts a search. Confirm builds a SubtitleRequest, shows a SubtitleDownloadDialog and passes it
 * to SubtitleSearcher as the result listener before closing itself. The useInternal flag decides,
 * on dismiss, whether paused playback resumes here or is left to the download flow. Tapping the
 * language list opens LanguagePickerDialog, whose choice rewrites the title. Tapping the source
 * link opens the subtitle site in a browser.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.lb.country.Language;

import java.io.File;
import java.util.List;

import app.base.BaseDialog;
import player.VideoPlayer;
import app.res.Colors;
import app.res.Ids;
import app.res.Layouts;
import app.res.Strings;
import app.language.LanguageStore;
import search.SubtitleSearcher;
import span.ColorClickableSpan;
import theme.ThemeManager;
import app.util.EditTextUtil;
import app.util.LogUtil;
import app.util.ToastUtil;

public class SubtitleSearchDialog extends BaseDialog implements View.OnClickListener {
    private final ImageEntity imageEntity;
    private TextView titleView;
    private TextView linkView;
    private EditText fileNameInput;
    private List languages;
    /**
     * True until confirm hands off to the download dialog, so that onDismissed resumes playback
     * only on cancel or any other close.
     */
    private boolean useInternal = true;

    public SubtitleSearchDialog(Context context, ImageEntity imageEntity) {
        super(context);
        this.imageEntity = imageEntity;
    }

    private void onDismissed(DialogInterface dialogInterface) {
        if (useInternal) {
            // Resumes only inside VideoPlayActivity, and only when it reports that playback should
            // resume.
            if (context instanceof VideoPlayActivity && ((VideoPlayActivity) context).needResumePlay()) {
                VideoPlayer.getInstance().resume();
            }
        }
    }

    private void showLanguages(List list) {
        // The text is the label, then ": ", then the display names joined by commas; only the
        // names part, starting at length, carries the clickable span.
        StringBuilder builder = new StringBuilder(getContext().getResources().getString(Strings.subtitle_language) + ": ");
        int length = builder.length();
        // Kept so that the next confirm sends the languages that were last shown.
        this.languages = list;
        for (int i = 0; i < this.languages.size(); i++) {
            builder.append(((Language) this.languages.get(i)).getDisplayName());
            if (i != this.languages.size() - 1) {
                builder.append(",");
            }
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(builder.toString());
        ColorClickableSpan span = new ColorClickableSpan(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        span.setOnClickListener(this);
        // With an empty list the span covers zero characters, so nothing is clickable.
        spannableStringBuilder.setSpan(span, length, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        titleView.setText(spannableStringBuilder);
    }


    private CharSequence buildSourceLink() {
        String url = getContext().getResources().getString(Strings.subtitle_source, "www.opensubtitles.org");
        SpannableStringBuilder builder = new SpannableStringBuilder(url);
        ColorClickableSpan span = new ColorClickableSpan(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        span.setOnClickListener(this);
        int index = url.indexOf("www.opensubtitles.org");
        // If the formatted text does not contain the host, the span starts at index 0.
        if (index < 0) {
            index = 0;
        }
        builder.setSpan(span, index, index + "www.opensubtitles.org".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(Layouts.dialog_subtitle_search, null);
        linkView = view.findViewById(Ids.dialog_subtitle_search_source_link);
        // LinkMovementMethod is required for the clickable spans to receive taps.
        linkView.setMovementMethod(LinkMovementMethod.getInstance());
        linkView.setText(buildSourceLink());

        titleView = view.findViewById(Ids.dialog_subtitle_title);
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        fileNameInput = view.findViewById(Ids.dialog_subtitle_filename);
        // Limits the name to 80 characters and prefills it with the video's file name.
        EditTextUtil.setMaxLength(fileNameInput, 80);
        fileNameInput.setText(new File(imageEntity.getPath()).getName());
        if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
            fileNameInput.setHighlightColor(fileNameInput.getResources().getColor(Colors.highlight_dark));
        } else {
            fileNameInput.setHighlightColor(fileNameInput.getResources().getColor(Colors.highlight_light));
        }
        view.findViewById(Ids.dialog_subtitle_cancel).setOnClickListener(this);
        view.findViewById(Ids.dialog_subtitle_confirm).setOnClickListener(this);
        showLanguages(LanguageStore.getSelectedLanguages());
        setOnDismissListener(dialogInterface -> onDismissed(dialogInterface));
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == Ids.dialog_subtitle_confirm) {
            String fileName = EditTextUtil.getInputText(fileNameInput, true);
            // An empty name shows a toast and keeps the dialog open.
            if (TextUtils.isEmpty(fileName)) {
                ToastUtil.show(context, Strings.subtitle_name_empty);
                return;
            }
            SubtitleRequest subtitleRequest = new SubtitleRequest().setEntity(imageEntity).setLanguages(languages).setName(fileName).setUserAgent("YOUR_APP_USER_AGENT");
            // The download dialog is shown before the search starts, so it is already up when
            // results arrive.
            SubtitleDownloadDialog downloadDialog = new SubtitleDownloadDialog(context, subtitleRequest, null);
            downloadDialog.show();
            // The cast requires this dialog to have been built with an Activity context.
            SubtitleSearcher.search((Activity) context, subtitleRequest, downloadDialog);
            // Must be cleared before dismiss, because dismiss triggers onDismissed.
            useInternal = false;
            dismiss();
        } else if (view.getId() == Ids.dialog_subtitle_cancel) {
            dismiss();
        } else if (view.getId() == Ids.dialog_subtitle_title) {
            // The picker's result replaces both the shown text and the languages field.
            new LanguagePickerDialog(context, list -> showLanguages(list)).show();
        } else if (view.getId() == Ids.dialog_subtitle_search_source_link) {
            linkView.setText(linkView.getText());
            Uri uri = Uri.parse("https://www.opensubtitles.org");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // The extra tags the intent with this app's package name; if no activity can open it,
            // the exception is caught and logged only in debug builds.
            intent.putExtra("com.android.browser.application_id", context.getPackageName());
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                if (LogUtil.debug) {
                    LogUtil.error("Exception", e.toString());
                }
            }
        }
    }
}
