/*
 * Stand-in for the privacy library's screen parameters (policy.PolicyParams): where the policy is
 * published and the colours and title of the screen that shows it.
 */
package policy;

import android.graphics.drawable.Drawable;

public class PolicyParams {
    private String url;
    private String chineseUrl;
    private Drawable toolbarBackground;
    private int titleColor;
    private int primaryColor;
    private int backgroundColor;
    private int textColor;
    private String appName;

    public PolicyParams setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * The address used instead of url when the device language is Chinese.
     */
    public PolicyParams setChineseUrl(String chineseUrl) {
        this.chineseUrl = chineseUrl;
        return this;
    }

    public PolicyParams setToolbarBackground(Drawable toolbarBackground) {
        this.toolbarBackground = toolbarBackground;
        return this;
    }

    public PolicyParams setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public PolicyParams setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        return this;
    }

    public PolicyParams setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public PolicyParams setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * The screen's title.
     */
    public PolicyParams setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getChineseUrl() {
        return chineseUrl;
    }

    public Drawable getToolbarBackground() {
        return toolbarBackground;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getAppName() {
        return appName;
    }
}
