/*
 * Lets the user choose how albums, or the images of a grid, are sorted: a sort type from 0 to 7
 * plus ascending or descending order, and, for an album's images, whether that album keeps its own
 * sort. The constructors seed the working copies sortType and sortDesc from the SettingsPrefs keys
 * picked by mode, or from the GroupEntity when it has its own sort. Clicks change the copies and
 * call updateSelection to redraw the icons. OK writes the copies to the store picked by mode and
 * showSortOptions, posts DataChangeEvent or RefreshEvent when something was written, then closes;
 * cancel closes without saving.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.SettingsPrefs;

import app.data.GalleryDatabase;

import com.prisario.gallery.entity.GroupEntity;

import app.event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.RefreshEvent;

import app.res.ResourceIds;
import app.res.ResourceLayouts;
import app.res.ResourceStrings;

import theme.ThemeManager;

import app.base.BaseDialog;

public class ViewOptionsDialog extends BaseDialog implements View.OnClickListener {

    // mode: 0 all albums, 2 images of an album, anything else new albums
    private final int mode;

    /**
     * Only the GroupEntity constructor sets this, so it is null after the mode constructor, even
     * in mode 2.
     */
    private GroupEntity group;
    private int sortType;
    private boolean sortDesc;
    /**
     * This is true while the album keeps its own image sort, and starts true only when the group
     * already has one.
     */
    private boolean showSortOptions;

    private View descButton;
    private View ascButton;
    private ImageView defaultIcon;
    private ImageView nameIcon;
    private ImageView dateIcon;
    private ImageView sizeIcon;
    private ImageView typeIcon;
    private ImageView durationIcon;
    private ImageView pathIcon;
    private ImageView randomIcon;
    private ImageView ascIcon;
    private ImageView descIcon;
    private ImageView customIcon;

    public ViewOptionsDialog(Context context, int mode) {
        super(context);
        this.mode = mode;
        // E.g. mode 1 or 5 reads the new-album keys, since only 0 and 2 are singled out.
        if (mode == 0) {
            sortType = SettingsPrefs.getInstance().getAllAlbumSortType();
            sortDesc = SettingsPrefs.getInstance().isAllAlbumSortDesc();
        } else if (mode != 2) {
            sortType = SettingsPrefs.getInstance().getNewAlbumSortType();
            sortDesc = SettingsPrefs.getInstance().isAlbumSortDesc();
        } else {
            sortType = SettingsPrefs.getInstance().getGridImageSortType();
            sortDesc = SettingsPrefs.getInstance().isGridImageSortDesc();
        }
    }

    public ViewOptionsDialog(Context context, GroupEntity group) {
        super(context);
        this.mode = 2;
        this.group = group;
        // An image sort type of 0 or below means the group has no sort of its own, so the grid
        // defaults are shown. E.g. type 3 turns showSortOptions on and shows type 3 with the
        // group's order.
        if (this.group.getImageSortType() > 0) {
            showSortOptions = true;
            sortType = this.group.getImageSortType();
            sortDesc = this.group.isImageSortDesc();
        } else {
            sortType = SettingsPrefs.getInstance().getGridImageSortType();
            sortDesc = SettingsPrefs.getInstance().isGridImageSortDesc();
        }
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return DialogStyle.getThemeDrawable(ThemeManager.getInstance().getCurrentTheme().isDark());
    }

    @Override
    protected View createContentView() {
        View dialogView = LayoutInflater.from(context).inflate(ResourceLayouts.dialog_sort, null);
        dialogView.findViewById(ResourceIds.sort_type0).setOnClickListener(this);
        // Mode 0 makes the sort_type0 row visible. Mode 2 hides the sort_type4 row and replaces
        // the sort_type1 and sort_type2 labels with their image wording.
        if (mode == 0) {
            dialogView.findViewById(ResourceIds.sort_type0).setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            dialogView.findViewById(ResourceIds.sort_type4).setVisibility(View.GONE);
            ((TextView) dialogView.findViewById(ResourceIds.sort_type2_text)).setText(ResourceStrings.sort_type2_image);
            ((TextView) dialogView.findViewById(ResourceIds.sort_type1_text)).setText(ResourceStrings.sort_type1_image);
        }

        // Listeners are attached to every row, including any row hidden above.
        dialogView.findViewById(ResourceIds.sort_type4).setOnClickListener(this);
        dialogView.findViewById(ResourceIds.sort_type1).setOnClickListener(this);
        dialogView.findViewById(ResourceIds.sort_type5).setOnClickListener(this);
        dialogView.findViewById(ResourceIds.sort_type2).setOnClickListener(this);
        dialogView.findViewById(ResourceIds.sort_type7).setOnClickListener(this);
        dialogView.findViewById(ResourceIds.sort_type3).setOnClickListener(this);
        dialogView.findViewById(ResourceIds.sort_type6).setOnClickListener(this);

        ascButton = dialogView.findViewById(ResourceIds.sort_asc);
        ascButton.setOnClickListener(this);
        descButton = dialogView.findViewById(ResourceIds.sort_desc);
        descButton.setOnClickListener(this);

        View moreButton = dialogView.findViewById(ResourceIds.album_sort);
        // per-album sorting is offered only for an album other than ids 8, 17 and 6
        boolean show = mode == 2 && group != null && group.getAlbumId() != 8
                && group.getAlbumId() != 17
                && group.getAlbumId() != 6;
        // The button and its divider share one visibility, so neither shows without the other.
        moreButton.setVisibility(show ? View.VISIBLE : View.GONE);
        moreButton.setOnClickListener(this);
        dialogView.findViewById(ResourceIds.album_sort_divider).setVisibility(show ? View.VISIBLE : View.GONE);

        dialogView.findViewById(ResourceIds.dialog_ok).setOnClickListener(this);
        dialogView.findViewById(ResourceIds.dialog_cancel).setOnClickListener(this);

        // Each icon's id number is the sortType it marks. E.g. sort_type4_icon, held in nameIcon,
        // is selected for sortType 4, which a sort_type4 click sets.
        defaultIcon = dialogView.findViewById(ResourceIds.sort_type0_icon);
        nameIcon = dialogView.findViewById(ResourceIds.sort_type4_icon);
        dateIcon = dialogView.findViewById(ResourceIds.sort_type1_icon);
        sizeIcon = dialogView.findViewById(ResourceIds.sort_type5_icon);
        typeIcon = dialogView.findViewById(ResourceIds.sort_type2_icon);
        durationIcon = dialogView.findViewById(ResourceIds.sort_type7_icon);
        pathIcon = dialogView.findViewById(ResourceIds.sort_type3_icon);
        randomIcon = dialogView.findViewById(ResourceIds.sort_type6_icon);
        ascIcon = dialogView.findViewById(ResourceIds.sort_asc_icon);
        descIcon = dialogView.findViewById(ResourceIds.sort_desc_icon);
        customIcon = dialogView.findViewById(ResourceIds.album_sort_icon);
        // This is called after every icon and button field is assigned, since updateSelection uses
        // them all.
        updateSelection();
        return dialogView;
    }

    @Override
    protected int getDialogWidth() {
        return DialogStyle.getDialogWidth();
    }


    private void updateSelection() {
        defaultIcon.setSelected(false);
        nameIcon.setSelected(false);
        dateIcon.setSelected(false);
        sizeIcon.setSelected(false);
        typeIcon.setSelected(false);
        durationIcon.setSelected(false);
        pathIcon.setSelected(false);
        randomIcon.setSelected(false);
        ascIcon.setSelected(!sortDesc);
        descIcon.setSelected(sortDesc);
        customIcon.setSelected(showSortOptions);
        // default sits before other cases but only catches values that no case lists, so type 1
        // and any unknown value, e.g. 9, mark dateIcon.
        switch (sortType) {
            case 4:
                nameIcon.setSelected(true);
                break;
            default:
                dateIcon.setSelected(true);
                break;
            case 5:
                sizeIcon.setSelected(true);
                break;
            case 6:
                randomIcon.setSelected(true);
                break;
            case 2:
                typeIcon.setSelected(true);
                break;
            case 3:
                pathIcon.setSelected(true);
                break;
            case 0:
                defaultIcon.setSelected(true);
                break;
            case 7:
                durationIcon.setSelected(true);
                break;
        }
        // sort types 0 and 4 have no ascending/descending order
        boolean enable = sortType != 0 && sortType != 4;
        descButton.setEnabled(enable);
        descButton.setAlpha(enable ? 1.0F : 0.3F);
        ascButton.setEnabled(enable);
        ascButton.setAlpha(enable ? 1.0F : 0.3F);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.sort_type0) {
            sortType = 0;
        } else if (id == ResourceIds.sort_type4) {
            sortType = 4;
        } else if (id == ResourceIds.sort_type1) {
            sortType = 1;
        } else if (id == ResourceIds.sort_type5) {
            sortType = 5;
        } else if (id == ResourceIds.sort_type7) {
            sortType = 7;
        } else if (id == ResourceIds.sort_type2) {
            sortType = 2;
        } else if (id == ResourceIds.sort_type3) {
            sortType = 3;
        } else if (id == ResourceIds.sort_type6) {
            sortType = 6;
        } else if (id == ResourceIds.sort_asc) {
            sortDesc = false;
        } else if (id == ResourceIds.sort_desc) {
            sortDesc = true;
        } else if (id == ResourceIds.album_sort) {
            // This only flips the flag and redraws customIcon; nothing is stored until OK.
            showSortOptions = !showSortOptions;
        } else if (id == ResourceIds.dialog_ok) {
            // sort type 6 is applied again even when unchanged
            if (mode == 2) {
                if (showSortOptions) {
                    // group cannot be null here: showSortOptions starts true only with a group,
                    // and album_sort, the only other way to set it, is shown only when group is
                    // not null. A type-6 choice is saved and announced with DataChangeEvent every
                    // time. Otherwise, e.g. a group at type 3, descending, left unchanged writes
                    // nothing.
                    if (sortType != group.getImageSortType() || sortDesc != group.isImageSortDesc()
                            || sortType == 6) {
                        group.setImageSortType(sortType);
                        group.setImageSortDesc(sortDesc);
                        GalleryDatabase.getInstance().updateGroup(group);
                        EventBus.getDefault().post(DataChangeEvent.create(0));
                    }
                } else {
                    boolean change = false;
                    // Switching the album's own sort off resets the group to type 0, ascending, so
                    // the GroupEntity constructor later falls back to the grid defaults. The null
                    // check covers mode 2 opened without a group.
                    if (group != null && group.getImageSortType() > 0) {
                        group.setImageSortType(0);
                        group.setImageSortDesc(false);
                        GalleryDatabase.getInstance().updateGroup(group);
                        change = true;
                    }
                    if (sortType != SettingsPrefs.getInstance().getGridImageSortType() || sortDesc != SettingsPrefs.getInstance().isGridImageSortDesc()
                            || sortType == 6) {
                        SettingsPrefs.getInstance().setGridImageSortType(sortType);
                        SettingsPrefs.getInstance().setGridImageSortDesc(sortDesc);
                        change = true;
                    }
                    // One DataChangeEvent covers a group reset, a grid change or both.
                    if (change)
                        EventBus.getDefault().post(DataChangeEvent.create(0));
                }
            } else if (mode == 0) {
                // The album-list modes post RefreshEvent instead of DataChangeEvent, and only when
                // a value was written.
                if (sortType != SettingsPrefs.getInstance().getAllAlbumSortType() || sortDesc != SettingsPrefs.getInstance().isAllAlbumSortDesc()
                        || sortType == 6) {
                    SettingsPrefs.getInstance().setAllAlbumSortType(sortType);
                    SettingsPrefs.getInstance().setAllAlbumSortDesc(sortDesc);
                    EventBus.getDefault().post(RefreshEvent.create());
                }
            } else {
                // Any mode other than 0 and 2 saves to the new-album keys it was seeded from.
                if (sortType != SettingsPrefs.getInstance().getNewAlbumSortType() || sortDesc != SettingsPrefs.getInstance().isAlbumSortDesc()
                        || sortType == 6) {
                    SettingsPrefs.getInstance().setNewAlbumSortType(sortType);
                    SettingsPrefs.getInstance().setAlbumSortDesc(sortDesc);
                    EventBus.getDefault().post(RefreshEvent.create());
                }
            }
            // The dialog closes whether or not anything was written.
            dismiss();
            return;
        } else if (id == ResourceIds.dialog_cancel) {
            dismiss();
            return;
        } else {
            // Clicks from other views return without a redraw.
            return;
        }
        // This is reached only after a type, order or album_sort click.
        updateSelection();
    }

    @Override
    protected boolean isBottomStyle() {
        return true;
    }
}
