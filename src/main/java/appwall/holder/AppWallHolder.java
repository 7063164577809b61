/*
 * Binds the icon, title, subtitle and badge views already present in an AppWallLayout and shows a
 * GiftEntity in them, or the AnimParams defaults when none is set. It works like AnimChildHolder
 * without inflating anything, and its click path always opens the gift list.
 */
package appwall.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.AppWallLayout;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.appwall.model.switcher.AnimParams;

import appwall.image.GiftImageLoader;
import appwall.manager.AppWallManager;
import appwall.res.WallImageIds;
import appwall.res.WallViewIds;
import appwall.util.GiftStyleChecker;

public class AppWallHolder {
    private final AppWallLayout layout;
    private final AnimParams params;
    private GiftEntity gift;
    private ImageView image;
    private TextView title;
    private TextView subtitle;
    private ImageView badge;

    public AppWallHolder(AppWallLayout appWallLayout, AnimParams params) {
        this.layout = appWallLayout;
        this.params = params;
        bindViews();
        setGift(null);
    }

    private void bindViews() {
        // Any of these may be null if the layout lacks that view; each update method checks before
        // using it.
        image = layout.findViewById(WallViewIds.giftIcon);
        title = layout.findViewById(WallViewIds.giftTitle);
        subtitle = layout.findViewById(WallViewIds.giftSubtitle);
        badge = layout.findViewById(WallViewIds.giftBadge);
    }

    private void updateImage() {
        if (image != null) {
            GiftImageLoader.load(image, gift == null ? null : gift.getIconUrl(), params.getDefaultIconId());
        }
    }

    /**
     * The gift list is opened on every call; a set gift is also passed to
     * AppWallManager.downloadGift.
     */
    public void openGift() {
        Context context = layout.getContext();
        GiftEntity currentGift = gift;
        GiftActivity.start(context, 0);
        if (currentGift != null) {
            AppWallManager.getInstance().downloadGift(currentGift);
        }
    }

    private void updateSubtitle() {
        if (subtitle != null) {
            subtitle.setText(gift == null ? params.getDefaultSubtitle() : gift.getSubtitle());
        }
    }

    private void updateTitle() {
        if (title != null) {
            title.setText(gift == null ? params.getDefaultTitle() : gift.getTitle());
        }
    }

    private void updateBadge() {
        if (badge != null) {
            if (gift != null) {
                // Flag 0 wins over flag 1; with no flag or no gift the badge is hidden.
                boolean[] styleResult = GiftStyleChecker.check(gift);
                if (styleResult[0]) {
                    badge.setImageResource(WallImageIds.primaryBadge);
                    badge.setVisibility(View.VISIBLE);
                    return;
                } else if (styleResult[1]) {
                    badge.setImageResource(WallImageIds.secondaryBadge);
                    badge.setVisibility(View.VISIBLE);
                    return;
                }
            }
            badge.setVisibility(View.GONE);
        }
    }

    public GiftEntity getGift() {
        return gift;
    }

    public void setGift(GiftEntity giftEntity) {
        // Null always redraws the defaults; the same gift object is skipped, because the check
        // compares references.
        if (giftEntity == null || gift != giftEntity) {
            gift = giftEntity;
            updateImage();
            updateTitle();
            updateSubtitle();
            updateBadge();
        }
    }
}
