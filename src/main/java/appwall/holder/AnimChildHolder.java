/*
 * Inflates one child view from the layout in AnimParams into a parent ViewGroup and fills it with
 * a GiftEntity's icon, title, subtitle and badge, or with the AnimParams defaults when no gift is
 * set. The constructor inflates and then shows the defaults; setGift later swaps the content, and
 * performAction carries out clicks on the current gift. Any bound view may be missing from the
 * layout, and each update method skips a missing one.
 */
package appwall.holder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.appwall.model.switcher.AnimParams;

import appwall.image.GiftImageLoader;
import appwall.launcher.GiftLauncher;
import appwall.manager.AppWallManager;
import appwall.res.WallImageIds;
import appwall.res.WallViewIds;
import appwall.util.DebugConfig;
import appwall.util.GiftStyleChecker;

public class AnimChildHolder {
    private final ViewGroup parent;
    private final AnimParams params;
    private GiftEntity gift;
    private View childView;
    private ImageView coverImage;
    private TextView title;
    private TextView subtitle;
    private ImageView badgeImage;
    private int childIndex;

    public AnimChildHolder(ViewGroup parentViewGroup, AnimParams params) {
        this.parent = parentViewGroup;
        this.params = params;
        inflateChild();
        setGift(null);
    }

    private void inflateChild() {
        Context context = parent.getContext();
        View.inflate(context, params.getLayoutId(), parent);
        // View.inflate with a parent attaches the new view and returns the parent, so the child is
        // read back as the last child; the stored index is not updated if the parent's children
        // change later.
        childIndex = parent.getChildCount() - 1;
        childView = parent.getChildAt(childIndex);
        coverImage = childView.findViewById(WallViewIds.giftIcon);
        title = childView.findViewById(WallViewIds.giftTitle);
        subtitle = childView.findViewById(WallViewIds.giftSubtitle);
        badgeImage = childView.findViewById(WallViewIds.giftBadge);
        if (DebugConfig.isDebug()) {
            Log.e("AnimChildHolder", "createChildView:" + parent.getChildCount());
        }
    }

    private void updateCoverImage() {
        if (coverImage != null) {
            // A null gift passes a null url together with the default icon id.
            GiftImageLoader.load(coverImage, gift == null ? null : gift.getIconUrl(), params.getDefaultIconId());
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
        if (badgeImage != null) {
            if (gift != null) {
                // Flag 0 takes precedence over flag 1; with neither flag, or with no gift, the
                // badge is hidden.
                boolean[] styleResult = GiftStyleChecker.check(gift);
                if (styleResult[0]) {
                    badgeImage.setImageResource(WallImageIds.primaryBadge);
                    badgeImage.setVisibility(View.VISIBLE);
                    return;
                } else if (styleResult[1]) {
                    badgeImage.setImageResource(WallImageIds.secondaryBadge);
                    badgeImage.setVisibility(View.VISIBLE);
                    return;
                }
            }
            badgeImage.setVisibility(View.GONE);
        }
    }

    public GiftEntity getGift() {
        return gift;
    }

    public int getChildIndex() {
        return childIndex;
    }

    // actionType is a bit mask: 1 opens the gift, 2 opens the gift list, 4 hands the gift to the manager.
    // When nothing was handled, the gift list is opened.
    public void performAction(int actionType) {
        boolean handled = false;
        Context context = parent.getContext();
        GiftEntity currentGift = gift;
        // For example, actionType 3 with a gift marks and launches it and also opens the list,
        // while 4 with no gift handles nothing and falls back to the list.
        if ((actionType & 1) == 1 && currentGift != null) {
            handled = true;
            // The gift is marked in the store before it is launched.
            AppWallManager.getInstance().getGiftStore().markGift(currentGift, true);
            GiftLauncher.launch(context, currentGift, null);
        }
        if ((actionType & 2) == 2) {
            handled = true;
            GiftActivity.start(context, 0);
        }
        if ((actionType & 4) == 4 && currentGift != null) {
            handled = true;
            AppWallManager.getInstance().downloadGift(currentGift);
        }
        if (!handled) {
            GiftActivity.start(context, 0);
        }
    }

    public void setGift(GiftEntity giftEntity) {
        if (DebugConfig.isDebug()) {
            Log.e("AnimChildHolder", "setGiftEntity:" + getChildIndex() + " title:" + (giftEntity == null ? "null" : giftEntity.getTitle()));
        }
        // Null always refreshes, which is how the constructor shows the defaults; a non-null gift
        // refreshes only when it is a different object, since the check compares references.
        if (giftEntity == null || gift != giftEntity) {
            gift = giftEntity;
            updateCoverImage();
            updateTitle();
            updateSubtitle();
            updateBadge();
        }
    }
}
