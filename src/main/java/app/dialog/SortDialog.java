/*
 * Lets the user choose a sort type from 1 to 6, an ascending or descending order and, when a group
 * is given, whether that group keeps its own sort. It saves the choice on OK and posts
 * PrivacySortChangeEvent only when something changed. Mode 0 edits only the private sort type in
 * SettingsPrefs and hides types 3 to 6, the order rows and the group row. Any other mode edits
 * either the grid sort in SettingsPrefs or the group's own sort. Row taps change only sortType,
 * sortDesc and useGroupSort, and updateSelection redraws the checks from them, so nothing is
 * written before OK.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.gallery.entity.GroupEntity;

import app.config.SettingsPrefs;
import app.res.ResourceIds;
import app.res.ResourceLayouts;
import org.greenrobot.eventbus.EventBus;
import app.event.PrivacySortChangeEvent;
import theme.ThemeManager;
import app.data.ImageDataManager;

import app.base.BaseDialog;

public class SortDialog extends BaseDialog implements View.OnClickListener {
    /**
     * 0 selects the private-sort form; every other value selects the grid form.
     */
    private final int mode;

    /**
     * Set only by the three-argument constructor after the chained constructor returns; when it is
     * null in grid mode, the group row is hidden.
     */
    private GroupEntity group;
    private ImageView typeView1, typeView2, typeView3, typeView4, typeView5, typeView6;
    private ImageView ascView;
    private ImageView descView;
    private ImageView groupSortView;
    /**
     * In mode 0 only sortType is loaded, while sortDesc and useGroupSort stay false and are
     * ignored on OK.
     */
    private int sortType;
    private boolean sortDesc;
    private boolean useGroupSort;

    public SortDialog(Context context, GroupEntity group, int mode) {
        this(context, mode);
        this.group = group;
    }

    public SortDialog(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    /**
     * Spans the full width and takes its gravity and theme-dependent background from DialogStyle.
     */
    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return DialogStyle.getThemeDrawable(ThemeManager.getInstance().getCurrentTheme().isDark());
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(ResourceLayouts.dialogSort, null);
        // Private-sort form: types 1 and 2 only, with no order or group options.
        if (mode == 0) {
            sortType = SettingsPrefs.getInstance().getPrivateSortType();
            view.findViewById(ResourceIds.sortType3Layout).setVisibility(View.GONE);
            view.findViewById(ResourceIds.sortType4Layout).setVisibility(View.GONE);
            view.findViewById(ResourceIds.sortType5Layout).setVisibility(View.GONE);
            view.findViewById(ResourceIds.sortType6Layout).setVisibility(View.GONE);
            view.findViewById(ResourceIds.sortOrderTitle).setVisibility(View.GONE);
            view.findViewById(ResourceIds.sortAscLayout).setVisibility(View.GONE);
            view.findViewById(ResourceIds.sortDescLayout).setVisibility(View.GONE);
            view.findViewById(ResourceIds.sortGroupTitle).setVisibility(View.GONE);
            view.findViewById(ResourceIds.sortGroupLayout).setVisibility(View.GONE);
        } else {
            if (group == null) {
                view.findViewById(ResourceIds.sortGroupTitle).setVisibility(View.GONE);
                view.findViewById(ResourceIds.sortGroupLayout).setVisibility(View.GONE);
            }
            // A group without a sort order of its own uses the global one
            if (group == null || group.getImageSortType() <= 0) {
                sortType = SettingsPrefs.getInstance().getPrivateGridSortType();
                sortDesc = SettingsPrefs.getInstance().isPrivacyGridSortReverse();
            } else {
                // A positive group sort type means the group has its own sort, so the toggle
                // starts on with the group's values; for example, group type 3 with desc set shows
                // type 3 and descending checked.
                useGroupSort = true;
                sortType = group.getImageSortType();
                sortDesc = group.isImageSortDesc();
            }
        }
        view.findViewById(ResourceIds.sortType1Layout).setOnClickListener(this);
        view.findViewById(ResourceIds.sortType2Layout).setOnClickListener(this);
        view.findViewById(ResourceIds.sortType3Layout).setOnClickListener(this);
        view.findViewById(ResourceIds.sortType4Layout).setOnClickListener(this);
        view.findViewById(ResourceIds.sortType5Layout).setOnClickListener(this);
        view.findViewById(ResourceIds.sortType6Layout).setOnClickListener(this);
        view.findViewById(ResourceIds.sortAscLayout).setOnClickListener(this);
        view.findViewById(ResourceIds.sortDescLayout).setOnClickListener(this);
        view.findViewById(ResourceIds.sortGroupLayout).setOnClickListener(this);
        view.findViewById(ResourceIds.dialogButtonOk).setOnClickListener(this);
        view.findViewById(ResourceIds.dialogButtonCancel).setOnClickListener(this);
        typeView1 = view.findViewById(ResourceIds.sortType1Check);
        typeView2 = view.findViewById(ResourceIds.sortType2Check);
        typeView3 = view.findViewById(ResourceIds.sortType3Check);
        typeView4 = view.findViewById(ResourceIds.sortType4Check);
        typeView5 = view.findViewById(ResourceIds.sortType5Check);
        typeView6 = view.findViewById(ResourceIds.sortType6Check);
        ascView = view.findViewById(ResourceIds.sortAscCheck);
        descView = view.findViewById(ResourceIds.sortDescCheck);
        groupSortView = view.findViewById(ResourceIds.sortGroupCheck);
        updateSelection();
        return view;
    }

    /**
     * Clears all six type checks before marking one, so a sortType outside 1 to 6, such as 0,
     * leaves none checked. The asc and desc checks are always opposite.
     */
    private void updateSelection() {
        typeView1.setSelected(false);
        typeView2.setSelected(false);
        typeView3.setSelected(false);
        typeView4.setSelected(false);
        typeView5.setSelected(false);
        typeView6.setSelected(false);
        ascView.setSelected(!sortDesc);
        descView.setSelected(sortDesc);
        groupSortView.setSelected(useGroupSort);
        switch (sortType) {
            case 1:
                typeView1.setSelected(true);
                break;
            case 2:
                typeView2.setSelected(true);
                break;
            case 3:
                typeView3.setSelected(true);
                break;
            case 4:
                typeView4.setSelected(true);
                break;
            case 5:
                typeView5.setSelected(true);
                break;
            case 6:
                typeView6.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getWindowGravity() {
        return DialogStyle.gravity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.sortType1Layout) {
            sortType = 1;
        } else if (view.getId() == ResourceIds.sortType2Layout) {
            sortType = 2;
        } else if (view.getId() == ResourceIds.sortType3Layout) {
            sortType = 3;
        } else if (view.getId() == ResourceIds.sortType4Layout) {
            sortType = 4;
        } else if (view.getId() == ResourceIds.sortType5Layout) {
            sortType = 5;
        } else if (view.getId() == ResourceIds.sortType6Layout) {
            sortType = 6;
        } else if (view.getId() == ResourceIds.sortAscLayout) {
            sortDesc = false;
        } else if (view.getId() == ResourceIds.sortDescLayout) {
            sortDesc = true;
        } else if (view.getId() == ResourceIds.sortGroupLayout) {
            // Only flips the toggle without reloading the type or order, so the values currently
            // shown are the ones saved on OK.
            useGroupSort = !useGroupSort;
        } else if (view.getId() == ResourceIds.dialogButtonOk || view.getId() == ResourceIds.dialogButtonCancel) {
            if (view.getId() == ResourceIds.dialogButtonOk) {
                // Mode 0 writes and posts the event only when the type differs from the stored
                // private sort type.
                if (mode == 0) {
                    if (SettingsPrefs.getInstance().getPrivateSortType() != sortType) {
                        SettingsPrefs.getInstance().setPrivateSortType(sortType);
                        EventBus.getDefault().post(PrivacySortChangeEvent.create());
                    }
                } else {
                    // The group row is hidden when group is null, so useGroupSort becomes true
                    // only with a group. The chosen type and order are then saved on the group and
                    // stored through updateGroup when either one differs.
                    if (useGroupSort) {
                        if (sortType != group.getImageSortType() || sortDesc != group.isImageSortDesc()) {
                            group.setImageSortType(sortType);
                            group.setImageSortDesc(sortDesc);
                            ImageDataManager.getInstance().updateGroup(group);
                            EventBus.getDefault().post(PrivacySortChangeEvent.create());
                        }
                    } else {
                        // Otherwise, a group that had its own sort is reset to type 0 and
                        // ascending so that it falls back to the global sort. The global reverse
                        // flag and grid type are then brought in line with the choice, and a
                        // single event is posted if any of the three steps changed something.
                        boolean changed = false;
                        if (group != null && group.getImageSortType() > 0) {
                            group.setImageSortType(0);
                            group.setImageSortDesc(false);
                            ImageDataManager.getInstance().updateGroup(group);
                            changed = true;
                        }
                        if (SettingsPrefs.getInstance().isPrivacyGridSortReverse() != sortDesc) {
                            // The reverse flag can only be toggled, so it is flipped just when its
                            // stored value differs from sortDesc.
                            SettingsPrefs.getInstance().togglePrivacyGridSortReverse();
                            changed = true;
                        }
                        if (SettingsPrefs.getInstance().getPrivateGridSortType() != sortType) {
                            SettingsPrefs.getInstance().setPrivateGridSortType(sortType);
                            changed = true;
                        }

                        if (changed) {
                            EventBus.getDefault().post(PrivacySortChangeEvent.create());
                        }
                    }
                }
            }
            // OK and cancel both close here; cancel writes nothing.
            dismiss();
            return;
        } else {
            // Clicks from any other view are ignored without a redraw.
            return;
        }
        // Reached only after a row tap has changed the local sort state.
        updateSelection();
    }

}
