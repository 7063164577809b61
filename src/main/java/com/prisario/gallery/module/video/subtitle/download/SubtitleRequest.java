package com.prisario.gallery.module.video.subtitle.download;

import com.lb.country.Language;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One subtitle search the user started from SubtitleSearchDialog: the video it is for, the file
 * name to search by, the languages wanted and the User-Agent the service is asked with. The
 * dialogs match callbacks to their own request by identity (SubtitleRequestUtil.isSame).
 */
public class SubtitleRequest {
    private ImageEntity entity;
    private List<Language> languages = new ArrayList<>();
    private String name;
    private String userAgent;

    public ImageEntity getEntity() {
        return entity;
    }

    public SubtitleRequest setEntity(ImageEntity entity) {
        this.entity = entity;
        return this;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    /**
     * A copy is kept, so later edits of the picker's list do not change a running search.
     */
    public SubtitleRequest setLanguages(List<Language> languages) {
        this.languages = languages == null ? new ArrayList<>() : new ArrayList<>(languages);
        return this;
    }

    public String getName() {
        return name;
    }

    public SubtitleRequest setName(String name) {
        this.name = name;
        return this;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public SubtitleRequest setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }
}
