/*
 * Shows a sort-order picker for one of three stored settings chosen by type: 0 for the all-albums
 * order, 2 for image order inside an album or the image grid, and any other value for the
 * NewAlbumSortType preference pair. createContentView loads the current order from SettingsPrefs
 * or from the album passed in, binds the option views and calls updateSelection. Each option click
 * in onClick changes sortType, sortDescending or useAlbumSort and then redraws through
 * updateSelection. Confirm writes the choice back to the album row in GalleryDatabase or to
 * SettingsPrefs, posts an EventBus event, and dismisses.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.entity.GroupEntity;

import app.event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.RefreshEvent;

import app.data.GalleryDatabase;

import app.config.SettingsPrefs;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.base.BaseFragment;

public class AlbumSortDialog extends BaseFragment implements View.OnClickListener {
    /**
     * Album whose image order is being edited; when non-null it forces type to 2 and makes the
     * per-album option possible.
     */
    private GroupEntity album;
    /**
     * Selects which stored sort setting is read and written: 0, 2, or any other value, as branched
     * in createContentView and on confirm.
     */
    private int type;

    /**
     * Numeric sort code: 0 default, 1 date, 2 type, 3 duration, 4 name, 5 size, 6 title, 7 path,
     * as set in onClick and mapped back to icons in updateSelection.
     */
    private int sortType;
    private boolean sortDescending;
    private ImageView sortDefault;
    private ImageView sortByName;
    private ImageView sortByDate;
    private ImageView sortBySize;
    private ImageView sortByType;
    private ImageView sortByPath;
    private ImageView sortByDuration;
    private ImageView sortByTitle;
    private ImageView ascendingIcon;
    private ImageView descendingIcon;
    private View ascendingOption;
    private View descendingOption;
    /**
     * When true, confirm stores the order on the album itself instead of in the shared grid
     * preference.
     */
    private boolean useAlbumSort;
    private ImageView albumSortIcon;

    /**
     * Passes the album and type through the fragment arguments, which createContentView reads
     * back; the album travels as a Parcelable under the key "album".
     */
    public static AlbumSortDialog newInstance(GroupEntity album, int type) {
        AlbumSortDialog fragment = new AlbumSortDialog();
        Bundle args = new Bundle();
        args.putParcelable("album", album);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Redraws every check icon from the current fields: all sort icons are cleared, then exactly
     * one is selected. It dereferences every view field, so it may only run after
     * createContentView has bound them.
     */
    private void updateSelection() {
        sortDefault.setSelected(false);
        sortByName.setSelected(false);
        sortByDate.setSelected(false);
        sortBySize.setSelected(false);
        sortByType.setSelected(false);
        sortByPath.setSelected(false);
        sortByDuration.setSelected(false);
        sortByTitle.setSelected(false);
        ascendingIcon.setSelected(!sortDescending);
        descendingIcon.setSelected(sortDescending);
        albumSortIcon.setSelected(useAlbumSort);
        ImageView selectedView;
        switch (sortType) {
            case 0:
                selectedView = sortDefault;
                break;
            case 2:
                selectedView = sortByType;
                break;
            case 3:
                selectedView = sortByDuration;
                break;
            case 4:
                selectedView = sortByName;
                break;
            case 5:
                selectedView = sortBySize;
                break;
            case 6:
                selectedView = sortByTitle;
                break;
            case 7:
                selectedView = sortByPath;
                break;
            // Code 1 lands here, and so does any unknown code, so an out-of-range stored value is
            // shown as date.
            default:
                selectedView = sortByDate;
                break;
        }
        selectedView.setSelected(true);
        // Sort types 0 and 4 have no ascending/descending choice
        boolean canSortDirection = sortType != 0 && sortType != 4;
        // Disabled options are also drawn at 30% opacity; sortDescending itself is kept, so the
        // earlier direction reappears when a directional sort is picked again.
        ascendingOption.setEnabled(canSortDirection);
        ascendingOption.setAlpha(canSortDirection ? 1.0f : 0.3f);
        descendingOption.setEnabled(canSortDirection);
        descendingOption.setAlpha(canSortDirection ? 1.0f : 0.3f);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the fields keep their defaults: type 0, sortType 0, ascending.
        Bundle args = getArguments();
        if (args != null) {
            album = args.getParcelable("album");
            type = args.getInt("type");
            if (album != null) {
                // A given album always means the image-sort target, whatever type was passed.
                type = 2;
                // An album sort type above 0 means the album has its own order; 0 means it follows
                // the shared grid order, which is then shown with the per-album option off.
                if (album.getImageSortType() > 0) {
                    useAlbumSort = true;
                    sortType = album.getImageSortType();
                    sortDescending = album.isImageSortDesc();
                } else {
                    sortType = SettingsPrefs.getInstance().getGridImageSortType();
                    sortDescending = SettingsPrefs.getInstance().isGridImageSortDesc();
                }
            } else if (type == 2) {
                sortType = SettingsPrefs.getInstance().getGridImageSortType();
                sortDescending = SettingsPrefs.getInstance().isGridImageSortDesc();
            } else if (type == 0) {
                sortType = SettingsPrefs.getInstance().getAllAlbumSortType();
                sortDescending = SettingsPrefs.getInstance().isAllAlbumSortDesc();
            } else {
                sortType = SettingsPrefs.getInstance().getNewAlbumSortType();
                sortDescending = SettingsPrefs.getInstance().isAlbumSortDesc();
            }
        }
        View root = inflater.inflate(LayoutIds.dialogAlbumSort, null);

        root.findViewById(ViewIds.sortDefaultItem).setOnClickListener(this);
        // Type 0 makes the default row visible; type 2 hides the name row and swaps in the
        // albumSortTypeText and albumSortDateText labels.
        if (type == 0) {
            root.findViewById(ViewIds.sortDefaultItem).setVisibility(View.VISIBLE);
        } else if (type == 2) {
            root.findViewById(ViewIds.sortByNameItem).setVisibility(View.GONE);
            ((TextView) root.findViewById(ViewIds.sortByTypeText)).setText(StringIds.albumSortTypeText);
            ((TextView) root.findViewById(ViewIds.sortByDateText)).setText(StringIds.albumSortDateText);
        }

        root.findViewById(ViewIds.sortByNameItem).setOnClickListener(this);
        root.findViewById(ViewIds.sortByDateItem).setOnClickListener(this);
        root.findViewById(ViewIds.sortBySizeItem).setOnClickListener(this);
        root.findViewById(ViewIds.sortByTypeItem).setOnClickListener(this);
        root.findViewById(ViewIds.sortByPathItem).setOnClickListener(this);
        root.findViewById(ViewIds.sortByDurationItem).setOnClickListener(this);
        root.findViewById(ViewIds.sortByTitleItem).setOnClickListener(this);
        ascendingOption = root.findViewById(ViewIds.sortAscendingItem);
        ascendingOption.setOnClickListener(this);
        descendingOption = root.findViewById(ViewIds.sortDescendingItem);
        descendingOption.setOnClickListener(this);

        View albumSortOption = root.findViewById(ViewIds.albumSortItem);
        // The per-album option is shown only for a real album in the image target, and not for
        // album ids 8, 17 or 6; its divider follows the same flag.
        boolean showAlbumSort = type == 2 && album != null && album.getAlbumId() != 8 && album.getAlbumId() != 17 && album.getAlbumId() != 6;
        albumSortOption.setVisibility(showAlbumSort ? View.VISIBLE : View.GONE);
        albumSortOption.setOnClickListener(this);
        root.findViewById(ViewIds.albumSortDivider).setVisibility(showAlbumSort ? View.VISIBLE : View.GONE);

        root.findViewById(ViewIds.dialogConfirm).setOnClickListener(this);
        root.findViewById(ViewIds.dialogCancel).setOnClickListener(this);
        sortDefault = root.findViewById(ViewIds.sortDefaultCheck);
        sortByName = root.findViewById(ViewIds.sortByNameCheck);
        sortByDate = root.findViewById(ViewIds.sortByDateCheck);
        sortBySize = root.findViewById(ViewIds.sortBySizeCheck);
        sortByType = root.findViewById(ViewIds.sortByTypeCheck);
        sortByPath = root.findViewById(ViewIds.sortByPathCheck);
        sortByDuration = root.findViewById(ViewIds.sortByDurationCheck);
        sortByTitle = root.findViewById(ViewIds.sortByTitleCheck);
        ascendingIcon = root.findViewById(ViewIds.sortAscendingCheck);
        descendingIcon = root.findViewById(ViewIds.sortDescendingCheck);
        albumSortIcon = root.findViewById(ViewIds.albumSortCheck);
        // Runs last because it touches every icon and option view bound above.
        updateSelection();
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Option clicks only change fields and fall through to updateSelection at the end; confirm
        // and cancel return after dismissing, and unknown ids return without redrawing.
        if (id == ViewIds.sortDefaultItem) {
            sortType = 0;
        } else if (id == ViewIds.sortByNameItem) {
            sortType = 4;
        } else if (id == ViewIds.sortByDateItem) {
            sortType = 1;
        } else if (id == ViewIds.sortBySizeItem) {
            sortType = 5;
        } else if (id == ViewIds.sortByTypeItem) {
            sortType = 2;
        } else if (id == ViewIds.sortByPathItem) {
            sortType = 7;
        } else if (id == ViewIds.sortByDurationItem) {
            sortType = 3;
        } else if (id == ViewIds.sortByTitleItem) {
            sortType = 6;
        } else if (id == ViewIds.sortAscendingItem) {
            sortDescending = false;
        } else if (id == ViewIds.sortDescendingItem) {
            sortDescending = true;
        } else if (id == ViewIds.albumSortItem) {
            useAlbumSort = !useAlbumSort;
        } else if (id == ViewIds.dialogConfirm) {
            if (type == 2) {
                if (useAlbumSort) {
                    // album is non-null here because useAlbumSort is only set from a given album
                    // or by the option that is hidden without one. For example, an album stored as
                    // size (5) descending and confirmed as size ascending differs in direction, so
                    // the row is updated and DataChangeEvent 0 is posted.
                    if (sortType != album.getImageSortType() || sortDescending != album.isImageSortDesc() || sortType == 6) {
                        album.setImageSortType(sortType);
                        album.setImageSortDesc(sortDescending);
                        GalleryDatabase.getInstance().updateGroup(album);
                        EventBus.getDefault().post(DataChangeEvent.create(0));
                    }
                } else {
                    // Tracks whether the album reset or the grid preference changed, so one
                    // DataChangeEvent covers both.
                    boolean changed = false;
                    // Drop the album's own sort order and fall back to the shared one
                    if (album != null && album.getImageSortType() > 0) {
                        changed = true;
                        album.setImageSortType(0);
                        album.setImageSortDesc(false);
                        GalleryDatabase.getInstance().updateGroup(album);
                    }
                    // The shared grid preference is compared and written independently of the
                    // album reset above.
                    if (sortType != SettingsPrefs.getInstance().getGridImageSortType() || sortDescending != SettingsPrefs.getInstance().isGridImageSortDesc() || sortType == 6) {
                        changed = true;
                        SettingsPrefs.getInstance().setGridImageSortType(sortType);
                        SettingsPrefs.getInstance().setGridImageSortDesc(sortDescending);
                    }
                    if (changed) {
                        EventBus.getDefault().post(DataChangeEvent.create(0));
                    }
                }
            } else if (type == 0) {
                // Both album-list targets post RefreshEvent rather than DataChangeEvent.
                if (sortType != SettingsPrefs.getInstance().getAllAlbumSortType() || sortDescending != SettingsPrefs.getInstance().isAllAlbumSortDesc() || sortType == 6) {
                    SettingsPrefs.getInstance().setAllAlbumSortType(sortType);
                    SettingsPrefs.getInstance().setAllAlbumSortDesc(sortDescending);
                    EventBus.getDefault().post(RefreshEvent.create());
                }
            } else if (sortType != SettingsPrefs.getInstance().getNewAlbumSortType() || sortDescending != SettingsPrefs.getInstance().isAlbumSortDesc() || sortType == 6) {
                SettingsPrefs.getInstance().setNewAlbumSortType(sortType);
                SettingsPrefs.getInstance().setAlbumSortDesc(sortDescending);
                EventBus.getDefault().post(RefreshEvent.create());
            }
            dismiss();
            return;
        } else if (id != ViewIds.dialogCancel) {
            return;
        } else {
            dismiss();
            return;
        }
        // Reached only after an option click changed a field.
        updateSelection();
    }
}
