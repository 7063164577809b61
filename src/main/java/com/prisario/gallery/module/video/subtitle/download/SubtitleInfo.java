package com.prisario.gallery.module.video.subtitle.download;

/**
 * One search result: a subtitle file the service offers. SubtitleDialog lists title, language
 * and size; SubtitleSaver downloads it from its address and saves it under its file name.
 */
public class SubtitleInfo {
    private final String fileName;
    private final String language;
    private final long size;
    private final String url;

    public SubtitleInfo(String fileName, String language, long size, String url) {
        this.fileName = fileName;
        this.language = language;
        this.size = size;
        this.url = url;
    }

    /**
     * The name shown in the list: the file name without its extension.
     */
    public String getTitle() {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The ISO 639 code of the subtitle's language.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Size of the file in bytes.
     */
    public long getSize() {
        return size;
    }

    /**
     * Full address the file is downloaded from.
     */
    public String getUrl() {
        return url;
    }
}
