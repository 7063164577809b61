/*
 * Builds, filters and orders the gallery's album lists, groups images for display, and derives
 * search suggestion keys from images. Most album loaders start from the preset entries of
 * loadDefaultGroups plus GalleryDatabase folder albums, copy stored per-album settings onto them
 * with applySavedSettings, then order them with sortGroups and finally pinGroupsToTop, so pinned
 * entries end first whatever sort was chosen. Sort and filter choices are read from SettingsPrefs
 * on every call. The static recentBuckets list is refreshed by loadAllGroups and
 * loadAlbumsWithChildren and read by the new-album-name helpers, so one of those loaders must run
 * first. It also resolves a file or content Uri to a MediaStore row.
 */
package app.album;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.data.CacheManager;
import app.data.GalleryDatabase;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SearchKeyEntity;

import app.data.ImageDataManager;

import locale.LocaleHelper;

import app.config.DateTitleResolver;
import app.config.DefaultValues;
import app.config.FileUtils;
import app.config.SettingsPrefs;

import app.res.ResourceIds2;

import app.util.AppContextHolder;
import app.util.FileNameUtil;
import app.util.IoUtils;
import app.util.ListUtil;

import app.text.SortKeyHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AlbumLoader {

    public static List<GroupEntity> groupList;
    /**
     * Set from GalleryDatabase.getAllGroups by loadAllGroups and loadAlbumsWithChildren; null
     * until one of them runs, and containsBucketInList copies it, which throws on null.
     */
    public static List<GroupEntity> recentBuckets;
    /**
     * volatile so that a thread reading the instance outside the lock in getInstance sees a fully
     * built object.
     */
    private static volatile AlbumLoader instance;
    /** Camera photos folder path (/DCIM/Camera). */
    public static String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
    /** Screenshots folder path (/DCIM/Screenshots). */
    public static String screenshotsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots";
    /** Picture screenshots path (/Pictures/Screenshots). */
    public static String pictureScreenshotsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots";
    /** Collages folder path (/DCIM/Collages). */
    public static String collagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Collages";
    /** Pictures folder path (/DCIM/Pictures). */
    public static String picturesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Pictures";
    /** Downloads folder public path (Environment.DIRECTORY_DOWNLOADS). */
    public static String downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    /**
     * Double-checked locking: the outer null check avoids taking the lock once the instance
     * exists, and the inner check stops two threads that both saw null from each creating an
     * instance.
     */
    public static AlbumLoader getInstance() {
        if (instance == null) {
            synchronized (AlbumLoader.class) {
                if (instance == null) {
                    instance = new AlbumLoader();
                }
            }
        }
        return instance;
    }

    // Returns true if the given bucket name exists in the given list.
    public static boolean containsBucketName(String str, List<GroupEntity> list) {
        // Case-sensitive exact match on bucket name; returns at the first hit and false for an
        // empty list.
        for (GroupEntity entity : list) {
            if (entity.getBucketName().equals(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDefaultAlbum(GroupEntity groupEntity) {
        int bucketId = groupEntity.getBucketId();
        // True for albumId 17 or when the bucket id equals any of the five special bucket ids held
        // as static fields on GalleryDatabase.
        return groupEntity.getAlbumId() == 17 || bucketId == GalleryDatabase.screenshotsBucketId || bucketId == GalleryDatabase.picturesBucketId || bucketId == GalleryDatabase.downloadsBucketId || bucketId == GalleryDatabase.pictureScreenshotsBucketId || bucketId == GalleryDatabase.collagesBucketId;
    }

    /**
     * Each entry is followed by a comma, so ["a", "b"] is stored as "a,b,"; loadSavedPaths drops
     * the empty piece after the last comma. An entry that itself contains a comma comes back as
     * two entries.
     */
    public static void saveJoinedPaths(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            sb.append(str).append(",");
        }
        SettingsPrefs.getInstance().setSearchHistory(sb.toString());
    }

    /**
     * Groups images into runs of equal resolveSearchTitle text for their dateAdded value and turns
     * the largest runs into type-1 keys. Only adjacent images merge, so one title split across two
     * runs yields two groups that can both become keys.
     */
    private static void addLocationKeys(List<ImageEntity> imageList, List<SearchKeyEntity> searchKeyList) {
        List<ImageGroupEntity> locationGroups = new ArrayList<>();
        DateTitleResolver titleResolver = new DateTitleResolver(AppContextHolder.getInstance().getContext());
        ImageGroupEntity currentGroup = null;
        String currentBucket = null;

        for (ImageEntity image : imageList) {
            String addressBucket = titleResolver.resolveSearchTitle(image.getDateAdded());

            // A new group starts at the first image and whenever the title differs from the
            // previous image's title.
            if (currentGroup == null || !addressBucket.equals(currentBucket)) {
                currentGroup = new ImageGroupEntity();
                locationGroups.add(currentGroup);
                currentBucket = addressBucket;
            }
            currentGroup.setTitle(addressBucket);
            currentGroup.getImageList().add(image);
        }

        // Largest groups first.
        Collections.sort(locationGroups, (a, b) -> {
            if (a.getImageList().size() > b.getImageList().size()) {
                return -1;
            }
            // Equal sizes return 0, and Collections.sort is stable, so equal-sized groups keep
            // their original run order.
            return a.getImageList().size() == b.getImageList().size() ? 0 : 1;
        });

        for (ImageGroupEntity group : locationGroups) {
            // The cap counts every key already in searchKeyList, not just the ones added here.
            // extractSearchKeys passes an empty list, so this yields up to 3 location keys.
            if (searchKeyList.size() >= 3) {
                break;
            }
            // Type 1 marks these keys; the same title serves as both display text and keyword.
            SearchKeyEntity key = new SearchKeyEntity(1, group.getTitle());
            key.setKeyword(group.getTitle());
            searchKeyList.add(key);
        }
    }

    /**
     * Takes the stored date, sort value, cover and image-sort settings from timeline groups of the
     * same bucket name, then orders the list by the private-folder sort type. If several saved
     * groups share a name, the last one in the saved list wins.
     */
    private static void applySavedSort(List<GroupEntity> list) {
        List<GroupEntity> savedGroups = ImageDataManager.getInstance().getTimelineGroups();
        for (GroupEntity group : list) {
            for (GroupEntity savedGroup : savedGroups) {
                if (savedGroup.getBucketName().equals(group.getBucketName())) {
                    group.setDateTaken(savedGroup.getDateTaken());
                    group.setSort(savedGroup.getSort());
                    group.setCoverPath(savedGroup.getCoverPath());
                    group.setImageSortType(savedGroup.getImageSortType());
                    group.setImageSortDesc(savedGroup.isImageSortDesc());
                }
            }
        }
        // Type 3 orders by dateTaken, 1 by bucket name through a Collator, 2 by count, 4 by the
        // stored sort value, all ascending; any other value leaves the list in its incoming order.
        int timelineSortType = SettingsPrefs.getInstance().getPrivateFolderSortType();
        if (timelineSortType == 3) {
            Collections.sort(list, (a, b) -> {
                return Long.compare(a.getDateTaken(), b.getDateTaken());
            });
        } else if (timelineSortType == 1) {
            // The Collator follows English when the app is set to English, otherwise the app
            // locale from LocaleHelper, so names order by that language's rules rather than by raw
            // character codes.
            Collator collator = Collator.getInstance(SettingsPrefs.getInstance().isUseEnglish() ? Locale.ENGLISH : LocaleHelper.getLocale());
            Collections.sort(list, (a, b) -> {
                if (!TextUtils.isEmpty(a.getBucketName()) && !TextUtils.isEmpty(b.getBucketName())) {
                    return collator.compare(a.getBucketName(), b.getBucketName());
                }
                return -1;
            });
        } else if (timelineSortType == 2) {
            Collections.sort(list, (a, b) -> {
                return a.getCount() - b.getCount();
            });
        } else if (timelineSortType == 4) {
            Collections.sort(list, (a, b) -> {
                return Long.compare(a.getSort(), b.getSort());
            });
        }
        // Reversal turns the ascending orders descending; type 4 is never reversed, so a stored
        // manual order always reads as saved.
        if (SettingsPrefs.getInstance().isPrivacyFolderSortReverse() && timelineSortType != 4) {
            Collections.reverse(list);
        }
    }

    /**
     * Reads sort type and direction from the all-album settings when groupType is ALBUM_TYPE_ALL,
     * otherwise from the new-album settings. Type 0 moves preset and folder albums to the front, 4
     * applies the stored manual order, 6 shuffles, and the rest use a comparator.
     */
    public static void sortGroups(List<GroupEntity> groups, int groupType) {
        int sortType;
        boolean isDesc;
        if (groupType == DefaultValues.ALBUM_TYPE_ALL) {
            sortType = SettingsPrefs.getInstance().getAllAlbumSortType();
            isDesc = SettingsPrefs.getInstance().isAllAlbumSortDesc();
        } else {
            sortType = SettingsPrefs.getInstance().getNewAlbumSortType();
            isDesc = SettingsPrefs.getInstance().isAlbumSortDesc();
        }
        // Type 0 keeps every other group in its incoming relative order behind the moved ones and
        // marks preset entries with albumType 2 and all others with 1.
        if (sortType == 0) {
            List<GroupEntity> pinnedGroups = new ArrayList<>();
            GroupEntity picturesGroup = null;
            for (GroupEntity group : groups) {
                if (isPresetAlbum(group)) {
                    group.setAlbumType(2);
                    pinnedGroups.add(group);
                } else {
                    if (isFolderAlbum(group)) {
                        // A folder album with albumId 5 is remembered so that a Pictures folder
                        // met after it can be placed before it.
                        if (group.getAlbumId() == 5) {
                            picturesGroup = group;
                        }
                        if (picturesGroup == null || !group.getAlbumPath().equals(picturesPath)) {
                            pinnedGroups.add(group);
                        } else {
                            // Example: moved list [camera, download(5)], then a group whose path
                            // is picturesPath arrives; indexOf gives 1, so the list becomes
                            // [camera, Pictures, download]. A Pictures folder seen before the
                            // albumId-5 group is simply appended.
                            pinnedGroups.add(pinnedGroups.indexOf(picturesGroup), group);
                        }
                    }
                    // Runs for every non-preset group, including those that are not moved to the
                    // front.
                    group.setAlbumType(1);
                }
            }
            groups.removeAll(pinnedGroups);
            // Removing and then inserting at index 0 moves the chosen groups to the head while the
            // rest stay in their original relative order.
            groups.addAll(0, pinnedGroups);
            GalleryDatabase.getInstance().saveDefaultSort(groups);
        } else if (sortType != 4) {
            if (sortType != 6) {
                // Type 2 compares counts, 3 dateTaken, 5 album path ignoring case, 7 lastModify;
                // type 1 and any other value fall to bucket name ignoring case. All are ascending,
                // with isDesc handled after the sort.
                Collections.sort(groups, (a, b) -> {
                    switch (sortType) {
                        case 2:
                            return a.getCount() - b.getCount();
                        case 3:
                            return Long.compare(a.getDateTaken(), b.getDateTaken());
                        case 5:
                            return a.getAlbumPath().compareToIgnoreCase(b.getAlbumPath());
                        case 7:
                            return Long.compare(a.getLastModify(), b.getLastModify());
                        default:
                            return a.getBucketName().compareToIgnoreCase(b.getBucketName());
                    }
                });
            } else {
                Collections.shuffle(groups);
            }
        } else {
            // Type 4 first orders by name, then does a stable sort on the stored manual sort
            // value, so entries with equal stored values stay in name order; for example two
            // entries with value 0 named "b" and "a" end as "a", "b".
            Collections.sort(groups, (a, b) -> {
                if (TextUtils.isEmpty(a.getBucketName())) {
                    return -1;
                }
                return a.getBucketName().compareToIgnoreCase(b.getBucketName());
            });
            // Photo and video lists each keep a separate stored order field; every other group
            // type uses the general sort field.
            if (groupType == DefaultValues.ALBUM_TYPE_PHOTO) {
                Collections.sort(groups, (a, b) -> {
                    return Long.compare(a.getPhotoAlbumSort(), b.getPhotoAlbumSort());
                });
            } else if (groupType == DefaultValues.ALBUM_TYPE_VIDEO) {
                Collections.sort(groups, (a, b) -> {
                    return Long.compare(a.getVideoAlbumSort(), b.getVideoAlbumSort());
                });
            } else {
                Collections.sort(groups, (a, b) -> {
                    return Long.compare(a.getSort(), b.getSort());
                });
            }
        }
        // Types 0 and 4 are never reversed; a shuffled list (type 6) is reversed when isDesc is
        // set, which leaves it random.
        if (isDesc && sortType != 0 && sortType != 4) {
            Collections.reverse(groups);
        }
    }

    /**
     * The album-name order of sortImages and groupImages: the Camera bucket first, then images of
     * no folder name, then by bucket name.
     */
    private static int compareAlbumNames(Collator collator, ImageEntity a, ImageEntity b) {
        if ("Camera".equals(b.getBucketName())) {
            return "Camera".equals(a.getBucketName()) ? 0 : 1;
        }
        if ("Camera".equals(a.getBucketName())) {
            return -1;
        }
        if (TextUtils.isEmpty(a.getBucketName()) || TextUtils.isEmpty(b.getBucketName())) {
            // Boolean.compare(false, true) is -1, so an image with an empty bucket name sorts
            // before a named one: a empty, b "Trips" gives -1. Two empty names give 0.
            return Boolean.compare(!TextUtils.isEmpty(a.getBucketName()), !TextUtils.isEmpty(b.getBucketName()));
        }
        return collator.compare(a.getBucketName(), b.getBucketName());
    }

    /**
     * Sorts in place; a null or empty list is left untouched. Type 6 shuffles, 1 uses album-name
     * order, 3 compares size, 4 lastModify and 5 dateAdded, all ascending before isDesc reversal.
     */
    public static void sortImages(List<ImageEntity> images, int sortType, boolean isDesc) {
        if (images != null && !images.isEmpty()) {
            if (sortType == 6) {
                Collections.shuffle(images);
            } else if (sortType == 1) {
                // Collator for the device's default locale, unlike applySavedSort, which follows
                // the app's language setting.
                Collator collator = Collator.getInstance(Locale.getDefault());
                // Camera bucket first, then by bucket name.
                Collections.sort(images, (a, b) -> compareAlbumNames(collator, a, b));
            } else {
                Collections.sort(images, (a, b) -> {
                    switch (sortType) {
                        case 3:
                            return Long.compare(a.getSize(), b.getSize());
                        case 4:
                            return Long.compare(a.getLastModify(), b.getLastModify());
                        case 5:
                            return Long.compare(a.getDateAdded(), b.getDateAdded());
                        default:
                            return -1;
                    }
                });
            }
            if (isDesc && sortType != 6) {
                Collections.reverse(images);
            }
        }
    }

    /**
     * Loads the group's images for the given type and orders them. A group's own image sort type
     * wins when it is above 0; 0 or below falls back to the grid-wide setting and direction.
     */
    public static List<ImageEntity> loadImagesInGroup(GroupEntity group, int imageType) {
        List<ImageEntity> images = GalleryDatabase.getInstance().getGroupImages(group, imageType);
        int sortType;
        boolean isDesc;
        if (group.getImageSortType() > 0) {
            sortType = group.getImageSortType();
            isDesc = group.isImageSortDesc();
        } else {
            sortType = SettingsPrefs.getInstance().getGridImageSortType();
            isDesc = SettingsPrefs.getInstance().isGridImageSortDesc();
        }
        if (sortType == 6) {
            Collections.shuffle(images);
        } else {
            Collections.sort(images, (a, b) -> {
                switch (sortType) {
                    case 1:
                        // Type 1 compares SortKeyHelper keys built from each path, ignoring case;
                        // type 5 compares the raw paths ignoring case.
                        return SortKeyHelper.getSortKey(a.getPath()).compareToIgnoreCase(SortKeyHelper.getSortKey(b.getPath()));
                    case 2:
                        return Long.compare(a.getSize(), b.getSize());
                    case 5:
                        return a.getPath().compareToIgnoreCase(b.getPath());
                    case 7:
                        return Long.compare(a.getLastModify(), b.getLastModify());
                    default:
                        return -1;
                }
            });
        }
        // Reversal happens after sorting, so descending order is the exact mirror of the ascending
        // result.
        if (isDesc && sortType != 6) {
            Collections.reverse(images);
        }
        return images;
    }

    /**
     * Sorts the given list in place and returns a raw ArrayList of ImageGroupEntity. Private sort
     * type 2 groups by date title, newest first; any other type groups by bucket, Camera first. A
     * null or empty list gives an empty result.
     */
    public static ArrayList groupImages(List<ImageEntity> images) {
        int groupType = SettingsPrefs.getInstance().getPrivateSortType();
        ArrayList groups = new ArrayList();
        if (images != null && !images.isEmpty()) {
            ImageGroupEntity currentGroup = null;
            if (groupType == 2) {
                Collections.sort(images, (a, b) -> {
                    // Descending dateTaken: when b is newer it returns 1, so larger timestamps
                    // come first.
                    if (b.getDateTaken() > a.getDateTaken()) {
                        return 1;
                    }
                    return b.getDateTaken() == a.getDateTaken() ? 0 : -1;
                });
                DateTitleResolver titleResolver = new DateTitleResolver(AppContextHolder.getInstance().getContext());
                String currentBucket = null;
                for (ImageEntity image : images) {
                    // Consecutive images whose resolveGroupTitle text is equal share a group; a
                    // title change opens a new one.
                    String groupName = titleResolver.resolveGroupTitle(image.getDateTaken());
                    if (currentGroup == null || !groupName.equals(currentBucket)) {
                        currentGroup = new ImageGroupEntity();
                        groups.add(currentGroup);
                        currentGroup.setTitle(groupName);
                        currentBucket = groupName;
                    }
                    currentGroup.getImageList().add(image);
                }
            } else {
                // Sorting by bucket id first and then stably by album name keeps each bucket's
                // images together even when two buckets share the same name.
                Collections.sort(images, (a, b) -> {
                    return Integer.valueOf(a.getBucketId()).compareTo(Integer.valueOf(b.getBucketId()));
                });
                Collator collator = Collator.getInstance(Locale.getDefault());
                Collections.sort(images, (a, b) -> compareAlbumNames(collator, a, b));
                int indexKey = 0;
                for (ImageEntity image : images) {
                    int indexValue = image.getBucketId();
                    // A change in bucket id opens a new group. Because indexKey 0 also forces a
                    // new group, images with bucket id 0 each get a group of their own: ids [0, 0]
                    // give two groups.
                    if (currentGroup == null || indexKey == 0 || indexValue != indexKey) {
                        currentGroup = new ImageGroupEntity();
                        groups.add(currentGroup);
                        currentGroup.setTitle(image.getBucketName());
                        indexKey = indexValue;
                    }
                    currentGroup.getImageList().add(image);
                }
            }
        }
        return groups;
    }

    /**
     * Null, empty, or no entry for which isAlbum holds all return true.
     */
    public static boolean hasNoAlbum(List<GroupEntity> groups) {
        if (groups != null) {
            for (GroupEntity group : groups) {
                if (group.isAlbum()) {
                    return false;
                }
            }
        }
        return true;
    }

    // Returns true if a stored album has the given path.
    public static boolean hasAlbumPath(String path) {
        // Checks the album list from queryAlbums(false) for an exact, case-sensitive path match.
        return containsAlbumPath(GalleryDatabase.getInstance().queryAlbums(false), path);
    }

    // Returns true if the given path exists in the given list.
    public static boolean containsAlbumPath(List<GroupEntity> list, String path) {
        for (GroupEntity entity : list) {
            if (entity.getAlbumPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    // Returns true if the given group ID exists in the given list.
    public static boolean containsGroupId(List<GroupEntity> list, GroupEntity groupEntity) {
        // A null list or null entity returns false; only groupId is compared.
        if (list != null && groupEntity != null) {
            for (GroupEntity entity : list) {
                if (entity.getGroupId() == groupEntity.getGroupId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sorts the caller's list in place by address ignoring case, groups adjacent images with
     * exactly equal addresses, and turns the three largest groups into type-2 keys. Addresses
     * differing only in case sort together but form separate groups.
     */
    private static void addAddressSearchKeys(List<ImageEntity> images, List<SearchKeyEntity> keys) {
        Collections.sort(images, (a, b) -> a.getAddress().compareToIgnoreCase(b.getAddress()));
        List<ImageGroupEntity> addressGroups = new ArrayList<>();
        ImageGroupEntity currentGroup = null;
        String currentGroupName = null;
        for (ImageEntity image : images) {
            String groupName = image.getAddress();
            if (currentGroup == null || !groupName.equals(currentGroupName)) {
                currentGroup = new ImageGroupEntity();
                addressGroups.add(currentGroup);
                currentGroupName = groupName;
            }
            currentGroup.setTitle(groupName);
            currentGroup.getImageList().add(image);
        }
        Collections.sort(addressGroups, (a, b) -> {
            return a.getImageList().size() > b.getImageList().size() ? -1 : (a.getImageList().size() == b.getImageList().size() ? 0 : 1);
        });
        // Counts only keys added here, unlike addLocationKeys, which caps on the whole list.
        int keyCount = 0;
        for (ImageGroupEntity group : addressGroups) {
            // Groups titled "unknow_address" are skipped and do not use one of the three slots.
            if (group.getTitle().equals("unknow_address")) {
                continue;
            }
            if (keyCount < 3) {
                SearchKeyEntity entity = new SearchKeyEntity(2, group.getTitle());
                entity.setKeyword(group.getTitle());
                keys.add(entity);
                keyCount++;
            } else {
                return;
            }
        }
    }

    /**
     * For each group, gathers its child albums and child groups, filters and orders them, pins
     * them, sets the group's count to the number of images across those children, and adds up to
     * four cover entries. Cover lookup relies on coverSet, which callers build from their full
     * album list.
     */
    public void fillCoverAlbums(List<GroupEntity> groups, Set<GroupEntity> coverSet, int groupType) {
        int sortType;
        if (groupType == DefaultValues.ALBUM_TYPE_ALL) {
            sortType = SettingsPrefs.getInstance().getAllAlbumSortType();
        } else {
            sortType = SettingsPrefs.getInstance().getNewAlbumSortType();
        }
        for (GroupEntity group : groups) {
            List<GroupEntity> defaultAlbumList = new ArrayList<>();
            List<GroupEntity> appAlbumList = GalleryDatabase.getInstance().getChildGroups(group);
            List<GroupEntity> realAlbumList = GalleryDatabase.getInstance().getChildAlbums(group);
            if (groupType == DefaultValues.ALBUM_TYPE_ALL || groupType == DefaultValues.ALBUM_TYPE_VIDEO) {
                // Child albums not present in coverSet are dropped; entries that are not albums
                // always stay. For any type other than ALL and VIDEO, the albumId-3 entry (the
                // Videos preset in loadDefaultGroups) is dropped as well.
                ListUtil.removeIf(realAlbumList, album -> album.isAlbum() && !coverSet.contains(album));
            } else {
                ListUtil.removeIf(realAlbumList, album -> album.isAlbum() && !coverSet.contains(album) || album.getAlbumId() == 3);
            }
            // With a sort type other than 4, albums and groups are sorted separately and albums
            // come before groups; with 4 both are merged and ordered only by the stored per-type
            // field.
            if (sortType != 4) {
                sortGroups(realAlbumList, groupType);
                sortGroups(appAlbumList, groupType);
                defaultAlbumList.addAll(realAlbumList);
                defaultAlbumList.addAll(appAlbumList);
            } else {
                defaultAlbumList.addAll(realAlbumList);
                defaultAlbumList.addAll(appAlbumList);
                if (groupType == DefaultValues.ALBUM_TYPE_PHOTO) {
                    Collections.sort(defaultAlbumList, (a, b) -> {
                        return Long.compare(a.getPhotoAlbumSort(), b.getPhotoAlbumSort());
                    });
                } else if (groupType == DefaultValues.ALBUM_TYPE_VIDEO) {
                    Collections.sort(defaultAlbumList, (a, b) -> {
                        return Long.compare(a.getVideoAlbumSort(), b.getVideoAlbumSort());
                    });
                } else {
                    Collections.sort(defaultAlbumList, (a, b) -> {
                        return Long.compare(a.getSort(), b.getSort());
                    });
                }
            }
            pinGroupsToTop(defaultAlbumList);
            group.setCount(GalleryDatabase.getInstance().getImagesOf(defaultAlbumList, groupType).size());
            List<GroupEntity> coverList = group.getCoverAlbumList();
            for (GroupEntity child : defaultAlbumList) {
                // Only the first four children yield covers, and a child with no match still fills
                // a slot with an empty GroupEntity. Children [A, B, C, D, E] where B matches
                // nothing give covers [A', empty, C', D'].
                if (coverList.size() < 4) {
                    GroupEntity coverAlbum = findCoverAlbum(child, coverSet);
                    if (coverAlbum == null) {
                        coverAlbum = new GroupEntity();
                    }
                    coverList.add(coverAlbum);
                }
            }
        }
    }

    // Pins pinned groups to the top of the list in descending pin-time order.
    private static void pinGroupsToTop(List<GroupEntity> list) {
        List<GroupEntity> pinnedList = new ArrayList<>();
        for (GroupEntity entity : list) {
            if (entity.isPin()) {
                pinnedList.add(entity);
            }
        }
        if (!pinnedList.isEmpty()) {
            // Unpinned entries keep their relative order after the pinned ones are taken out.
            list.removeAll(pinnedList);
            Collections.sort(pinnedList, (a, b) -> {
                // Larger pinTime first: pin times 100 and 200 order as 200, then 100.
                return a.getPinTime() == b.getPinTime() ? 0 : (a.getPinTime() > b.getPinTime() ? -1 : 1);
            });
        }
        if (!pinnedList.isEmpty()) {
            list.addAll(0, pinnedList);
        }
    }

    // Returns true if any entry in the list is a group.
    public static boolean containsGroup(List<GroupEntity> list) {
        if (list != null) {
            for (GroupEntity entity : list) {
                if (entity.isGroup()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * loadFolderAlbums drops the collage (4) and download (5) presets, and loadSpecialAlbums adds
     * them back at the head of the folder albums, so each appears once. Counts use the photo type,
     * while ordering uses the all-album settings; the Videos preset (3) is removed last.
     */
    public static List<GroupEntity> loadAlbums(Context context) {
        List<GroupEntity> loadedGroups = loadFolderAlbums(context, DefaultValues.ALBUM_TYPE_PHOTO);
        loadedGroups.addAll(loadSpecialAlbums(context, DefaultValues.ALBUM_TYPE_PHOTO));
        applySavedSettings(loadedGroups);
        sortGroups(loadedGroups, DefaultValues.ALBUM_TYPE_ALL);
        pinGroupsToTop(loadedGroups);
        ListUtil.removeIf(loadedGroups, group -> group.getAlbumId() == 3);
        return loadedGroups;
    }

    // Finds the first album of the cover set that matches the given album, or one inside the given group.
    public GroupEntity findCoverAlbum(GroupEntity groupEntity, Set<GroupEntity> coverSet) {
        // Searches depth-first through nested groups and returns the first match. For an album it
        // returns the first coverSet entry with the same album path; with several such entries,
        // which one is found follows HashSet iteration order. Returns null when neither kind
        // matches.
        if (groupEntity.isGroup()) {
            for (GroupEntity child : GalleryDatabase.getInstance().getChildren(groupEntity)) {
                GroupEntity found = findCoverAlbum(child, coverSet);
                if (found != null) {
                    return found;
                }
            }
        } else if (groupEntity.isAlbum()) {
            for (GroupEntity entity : coverSet) {
                if (groupEntity.getAlbumPath().equals(entity.getAlbumPath())) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Resolves the Uri to a file path, then looks for a MediaStore row with that _data path whose
     * media_type is image (1) or video (3). Returns null when no path is found, no row matches, or
     * the query throws.
     */
    public static ImageEntity queryImageByUri(Context context, Uri uri) {
        String path = getPathFromUri(context, uri);
        ImageEntity imageInfo = null;
        if (path == null) {
            return null;
        }
        try {
            Uri contentUri = MediaStore.Files.getContentUri("external");
            String[] selectionArgs = {path};
            Cursor cursor = context.getContentResolver().query(contentUri, null, "_data=? AND media_type in (1, 3)", selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    imageInfo = new ImageEntity();
                    // Only the first matching row is read into the new entity.
                    CacheManager.fillImageEntity(cursor, imageInfo);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageInfo;
    }

    public static List<GroupEntity> loadMediaAlbums(Context context) {
        List<GroupEntity> loadedGroups = loadAllGroupsWithFolders(context, DefaultValues.ALBUM_TYPE_ALL);
        // Removes the Videos (3), All_photos (14) and Favorites (2) presets from the all-type
        // list.
        ListUtil.removeIf(loadedGroups, group -> group.getAlbumId() == 3 || group.getAlbumId() == 14 || group.getAlbumId() == 2);
        return loadedGroups;
    }

    /**
     * A null list gives an empty list; images are concatenated in group order.
     */
    public static List<ImageEntity> flattenImageGroups(List<ImageGroupEntity> groups) {
        List<ImageEntity> imageList = new ArrayList<>();
        if (groups == null) {
            return imageList;
        }
        for (int i = 0; i < groups.size(); i++) {
            imageList.addAll(groups.get(i).getImageList());
        }
        return imageList;
    }

    /**
     * Null or empty input returns false; otherwise true only when no entry is an image.
     */
    public static boolean noneFlagged(List<ImageEntity> images) {
        if (images == null || images.isEmpty()) {
            return false;
        }
        for (ImageEntity image : images) {
            if (image.isImage()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A file Uri returns its path directly. Otherwise it queries the Uri and reads the _data
     * column, falling back to a MediaStore lookup by display name and size. The cursor is closed
     * in finally on every path, including the early returns, and any exception gives null.
     */
    private static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex("_data");
                String str;
                if (dataIndex != -1) {
                    str = cursor.getString(dataIndex);
                } else {
                    // No path column: look the file up by its name and size.
                    int nameIndex = cursor.getColumnIndex("_display_name");
                    int sizeIndex = cursor.getColumnIndex("_size");
                    if (nameIndex == -1 || sizeIndex == -1) {
                        return null;
                    }
                    str = findPathByNameAndSize(context, cursor.getString(nameIndex), cursor.getLong(sizeIndex));
                }
                return str;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    private static String findPathByNameAndSize(Context context, String fileName, long size) {
        Cursor cursor = null;
        try {
            // Matches exact display name and size; when several files share both, the first row is
            // returned, and with no sort order given that choice is up to the provider.
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_data"}, "_display_name=? and _size = ?", new String[]{fileName, String.valueOf(size)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * The same int selects both the loader and the album type. ALL uses the preset-first loader;
     * other types use the folder-first loader without the All_photos and Videos presets. The
     * albumId-6 entry is removed from either result.
     */
    public static List<GroupEntity> loadGroupsForType(Context context, int sortKey) {
        List<GroupEntity> groups;
        if (sortKey == DefaultValues.ALBUM_TYPE_ALL) {
            groups = loadAllGroupsWithFolders(context, sortKey);
        } else {
            groups = loadMediaGroups(context, sortKey);
        }
        ListUtil.removeIf(groups, group -> {
            return group.getAlbumId() == 6;
        });
        return groups;
    }

    /**
     * Folder albums come first and presets after them; this incoming order is what sortGroups type
     * 0 preserves for non-moved entries.
     */
    private static List<GroupEntity> loadMediaGroups(Context context, int albumId) {
        List<GroupEntity> list = GalleryDatabase.getInstance().getFolderAlbums(albumId);
        list.addAll(loadDefaultGroups(context, albumId));
        // All_photos (14) and Videos (3) are removed before settings and sorting, so they never
        // take part in ordering here.
        ListUtil.removeIf(list, group -> {
            return group.getAlbumId() == 14 || group.getAlbumId() == 3;
        });
        applySavedSettings(list);
        sortGroups(list, albumId);
        pinGroupsToTop(list);
        return list;
    }

    private static List<GroupEntity> loadAllGroupsWithFolders(Context context, int sortKey) {
        // Presets first, folder albums after, before saved settings and sorting.
        List<GroupEntity> list = loadDefaultGroups(context, sortKey);
        list.addAll(GalleryDatabase.getInstance().getFolderAlbums(sortKey));
        applySavedSettings(list);
        sortGroups(list, sortKey);
        pinGroupsToTop(list);
        return list;
    }

    /**
     * An empty list returns false.
     */
    public static boolean hasEmptyDisplayValue(List<ImageEntity> images) {
        for (ImageEntity image : images) {
            if (TextUtils.isEmpty(image.getDisplayValue())) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsBucketInList(String bucketName) {
        // Iterates a copy, so replacing recentBuckets during the loop does not affect it.
        for (GroupEntity entity : new ArrayList<>(recentBuckets)) {
            if (entity.getBucketName().equals(bucketName)) {
                return true;
            }
        }
        return false;
    }

    public static String newUniqueAlbumName(Context context) {
        // Tries suffixes 1 to 999 after the resource name and returns the first not found in
        // recentBuckets: if "X 1" and "X 2" exist, it returns "X 3". When all 999 are taken it
        // returns an empty string.
        for (int i = 1; i < 1000; i++) {
            String name = context.getString(ResourceIds2.newAlbumName) + " " + i;
            if (!containsBucketInList(name)) {
                return name;
            }
        }
        return "";
    }

    public static String newUniqueAlbumNameIn(Context context, List<GroupEntity> list) {
        // Same search using the newBucketName resource, checked against the given list instead of
        // recentBuckets.
        for (int i = 1; i < 1000; i++) {
            String name = context.getString(ResourceIds2.newBucketName) + " " + i;
            if (!containsBucketName(name, list)) {
                return name;
            }
        }
        return "";
    }

    /**
     * Returns true at the first entry that is not an image, or is an image whose path is GIF or
     * SVG; ordinary images are skipped. An empty list returns false.
     */
    public static boolean hasVisibleImage(List<ImageEntity> images) {
        for (ImageEntity image : images) {
            if (image.isImage()) {
                if (!FileUtils.isGifPath(image.getPath())) {
                    if (!FileUtils.isSvgPath(image.getPath())) {
                        continue;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static int getMaxCount() {
        return 9999;
    }

    public static boolean isPresetAlbum(GroupEntity groupEntity) {
        // Null counts as preset. Ids 14, 3, 7, 2 and 1 are those loadDefaultGroups gives its
        // All_photos, Videos, screenshots, Favorites and camera entries.
        return groupEntity == null || groupEntity.getAlbumId() == 14 || groupEntity.getAlbumId() == 3 || groupEntity.getAlbumId() == 7 || groupEntity.getAlbumId() == 2 || groupEntity.getAlbumId() == 1;
    }

    /** The same, for the default group type. */
    public static List<GroupEntity> loadAllGroups(Context context) {
        return loadAllGroups(context, DefaultValues.defaultGroupType);
    }

    /**
     * Builds presets and folder albums, applies saved settings, and refreshes recentBuckets. Child
     * groups of a new root GroupEntity are loaded with covers, albums with a nonzero parent id are
     * dropped, and the two lists are combined, sorted and pinned.
     */
    public static List<GroupEntity> loadAllGroups(Context context, int albumId) {
        List<GroupEntity> allGroups = loadDefaultGroups(context, albumId);
        allGroups.addAll(GalleryDatabase.getInstance().getFolderAlbums(albumId));
        applySavedSettings(allGroups);
        recentBuckets = GalleryDatabase.getInstance().getAllGroups();
        // The cover set is taken before child-owned albums are removed, so covers can still be
        // found for albums that live inside groups.
        Set<GroupEntity> allAlbumSet = new HashSet<>(allGroups);
        List<GroupEntity> childAlbums = getInstance().loadChildAlbums(new GroupEntity(), allAlbumSet, albumId);
        ListUtil.removeIf(allGroups, group -> {
            return hasParent(group);
        });
        // With a sort type other than 4, top-level albums and groups are sorted separately and
        // groups follow the albums; with 4 they are merged first so the stored order interleaves
        // them.
        if (SettingsPrefs.getInstance().getAllAlbumSortType() != 4) {
            sortGroups(allGroups, albumId);
            sortGroups(childAlbums, albumId);
            allGroups.addAll(childAlbums);
        } else {
            allGroups.addAll(childAlbums);
            sortGroups(allGroups, albumId);
        }
        pinGroupsToTop(allGroups);
        return allGroups;
    }

    /** Pinning is offered while some entry is not pinned yet. */
    public static boolean canPin(List<GroupEntity> list) {
        // For an empty list allPinned is true, so canPin returns false.
        return !allPinned(list);
    }

    /** Search results take the saved album settings and the album list's order, pinned first. */
    public static void sortResults(List<GroupEntity> list) {
        applySavedSettings(list);
        sortGroups(list, DefaultValues.ALBUM_TYPE_ALL);
        pinGroupsToTop(list);
    }

    /**
     * An empty list returns true.
     */
    public static boolean allPinned(List<GroupEntity> list) {
        for (GroupEntity groupEntity : list) {
            if (!groupEntity.isPin()) {
                return false;
            }
        }
        return true;
    }

    /**
     * For each group, every config with the same album path copies its settings; if several
     * configs match, the last one in the list wins. Groups with no matching config are left
     * unchanged.
     */
    public static void applySavedSettings(List<GroupEntity> groups) {
        List<GroupEntity> configList = GalleryDatabase.getInstance().getAlbumConfigs();
        for (GroupEntity group : groups) {
            for (GroupEntity config : configList) {
                if (config.getAlbumPath().equals(group.getAlbumPath())) {
                    // A stored cover is used only when its path is non-empty and the file exists;
                    // otherwise the group keeps its own cover and path, but the other settings are
                    // still copied.
                    if (!TextUtils.isEmpty(config.getCoverPath()) && FileNameUtil.isFileExists(config.getCoverPath())) {
                        group.setPath(config.getCoverPath());
                        group.setCoverPath(config.getCoverPath());
                        group.setOrientation(GalleryDatabase.getInstance().getOrientation(config.getPath()));
                    }
                    group.setSort(config.getSort());
                    group.setPhotoAlbumSort(config.getPhotoAlbumSort());
                    group.setVideoAlbumSort(config.getVideoAlbumSort());
                    group.setDefaultSort(config.getDefaultSort());
                    group.setPinTime(config.getPinTime());
                    group.setAlbumType(config.getAlbumType());
                    group.setImageSortType(config.getImageSortType());
                    group.setImageSortDesc(config.isImageSortDesc());
                    group.setGroupId(config.getGroupId());
                    group.setParentId(config.getParentId());
                }
            }
        }
    }

    private static boolean isOutsideParent(GroupEntity a, GroupEntity b) {
        // True unless b sits directly under a (parentId equals a's groupId); the All_photos preset
        // (14) is always treated as outside.
        return b.getParentId() != a.getGroupId() || b.getAlbumId() == 14;
    }

    private static boolean isOutsideParentWithVideos(GroupEntity a, GroupEntity b) {
        // Also treats the Videos preset (3) as outside, for photo-type lists.
        return b.getParentId() != a.getGroupId() || b.getAlbumId() == 14 || b.getAlbumId() == 3;
    }

    /**
     * Keys come in a fixed order: up to three type-1 date-title keys, then up to three type-2
     * address keys, then media-type keys. addAddressSearchKeys sorts allImages in place, so the
     * caller's list is reordered and the media-type scan runs in address order.
     */
    public static List<SearchKeyEntity> extractSearchKeys(List<ImageEntity> allImages) {
        List<SearchKeyEntity> searchKeys = new ArrayList<>();
        addLocationKeys(allImages, searchKeys);
        addAddressSearchKeys(allImages, searchKeys);
        addMediaTypeSearchKeys(allImages, searchKeys);
        return searchKeys;
    }

    public static boolean isFolderAlbum(GroupEntity groupEntity) {
        // Null counts as a folder album. Ids 4 and 5 are the collage and download presets; the
        // Pictures folder counts only while the Pictures-pinned setting is on, since && binds
        // tighter than ||.
        return groupEntity == null || groupEntity.getAlbumId() == 4 || groupEntity.getAlbumId() == 5 || SettingsPrefs.getInstance().isPicturesFolderPinned() && groupEntity.getAlbumPath().equals(picturesPath);
    }

    public static boolean isSystemAlbumPath(GroupEntity groupEntity) {
        // Null counts as a system album; otherwise a match on any listed id, or an album path
        // equal, ignoring case, to the camera, collages, downloads or either screenshots path.
        return groupEntity == null || groupEntity.getAlbumId() == 17 || groupEntity.getAlbumId() == 14 || groupEntity.getAlbumId() == 3 || groupEntity.getAlbumId() == 7 || groupEntity.getAlbumId() == 2 || groupEntity.getAlbumId() == 4 || groupEntity.getAlbumId() == 1 || groupEntity.getAlbumId() == 5 || groupEntity.getAlbumId() == 8 || groupEntity.getAlbumId() == 6 || groupEntity.getAlbumId() == 9 || groupEntity.getAlbumPath().equalsIgnoreCase(cameraPath) || groupEntity.getAlbumPath().equalsIgnoreCase(collagesPath) || groupEntity.getAlbumPath().equalsIgnoreCase(downloadsPath) || groupEntity.getAlbumPath().equalsIgnoreCase(screenshotsPath) || groupEntity.getAlbumPath().equalsIgnoreCase(pictureScreenshotsPath);
    }

    /**
     * Builds one group per distinct label among images that have one, then applies saved timeline
     * settings and the private-folder ordering through applySavedSort. Images without a label are
     * left out.
     */
    public static List<GroupEntity> buildGroupsFromImages() {
        List<ImageEntity> images = ImageDataManager.getInstance().getImages(false);
        List<ImageEntity> labelledImages = new ArrayList<>();
        List<GroupEntity> groups = new ArrayList<>();
        for (ImageEntity imageEntity : images) {
            if (!TextUtils.isEmpty(imageEntity.getLabel())) {
                labelledImages.add(imageEntity);
            }
        }
        Collections.sort(labelledImages, (a, b) -> {
            int order = a.getLabel().compareToIgnoreCase(b.getLabel());
            // Case-insensitive order with exact-text tie-break: "cat" and "Cat" compare equal
            // ignoring case, and compareTo puts "Cat" first, so each spelling forms its own
            // adjacent run.
            return order != 0 ? order : a.getLabel().compareTo(b.getLabel());
        });
        GroupEntity groupEntity = null;
        int bucketCount = 0;
        for (ImageEntity image : labelledImages) {
            // Labels are sorted case-insensitively, ties by exact text, so each label is one run
            // and a new group starts when the label text changes. Each group takes the path of its
            // first image, and its count is the length of its run.
            if (groupEntity == null || !image.getLabel().equals(groupEntity.getBucketName())) {
                bucketCount = 1;
                groupEntity = new GroupEntity();
                // -1 stays as the sort value unless applySavedSort finds a saved group with the
                // same name.
                groupEntity.setSort(-1);
                groupEntity.setBucketName(image.getLabel());
                groupEntity.setPath(image.getPath());
                groupEntity.setAlbumPath(groupEntity.getPath());
                groups.add(groupEntity);
            } else {
                bucketCount++;
            }
            groupEntity.setCount(bucketCount);
        }
        applySavedSort(groups);
        return groups;
    }

    /**
     * Returns each group followed by all its descendants depth-first: [G1 with child A, G2 with
     * subgroup H holding B] gives [G1, A, G2, H, B].
     */
    public List<GroupEntity> expandWithChildren(List<GroupEntity> groups) {
        List<GroupEntity> childGroups = new ArrayList<>();
        for (GroupEntity group : groups) {
            childGroups.add(group);
            addChildGroups(childGroups, group);
        }
        return childGroups;
    }

    /**
     * Only children that are groups are descended into; albums are added but not expanded.
     */
    private void addChildGroups(List<GroupEntity> accumulator, GroupEntity parent) {
        for (GroupEntity child : GalleryDatabase.getInstance().getChildren(parent)) {
            accumulator.add(child);
            if (child.isGroup()) {
                addChildGroups(accumulator, child);
            }
        }
    }

    private static void addMediaTypeSearchKeys(List<ImageEntity> images, List<SearchKeyEntity> keys) {
        boolean hasImages = false;
        boolean hasVideos = false;
        boolean hasGifs = false;
        int mediaTypeCount = 0;
        for (ImageEntity image : images) {
            // This is an else-if chain, so each image counts toward at most one kind. An image
            // that first sets hasImages, or a GIF met while hasVideos is still false, does not
            // set hasGifs. The scan stops once all three kinds are found.
            if (!hasImages && image.isImage()) {
                mediaTypeCount++;
                hasImages = true;
            } else if (!hasVideos && !image.isImage()) {
                mediaTypeCount++;
                hasVideos = true;
            } else if (!hasGifs && FileUtils.isGifPath(image.getPath())) {
                mediaTypeCount++;
                hasGifs = true;
            }
            if (mediaTypeCount >= 3) {
                break;
            }
        }
        // Keys are added only when more than one kind was found, so a list of one kind adds none.
        // Images and videos only gives count 2 and adds type 4 then type 3.
        if (mediaTypeCount > 1 && hasImages) {
            keys.add(new SearchKeyEntity(4, AppContextHolder.getInstance().getContext().getResources().getString(ResourceIds2.searchImages)));
        }
        if (mediaTypeCount > 1 && hasVideos) {
            keys.add(new SearchKeyEntity(3, AppContextHolder.getInstance().getContext().getResources().getString(ResourceIds2.searchVideos)));
        }
        if (mediaTypeCount > 1 && hasGifs) {
            keys.add(new SearchKeyEntity(5, AppContextHolder.getInstance().getContext().getResources().getString(ResourceIds2.searchGifs)));
        }
    }

    /**
     * Cover albums are filled only when a cover set is passed; with null the child groups come
     * back without covers or recomputed counts.
     */
    public List<GroupEntity> loadChildAlbums(GroupEntity groupEntity, Set<GroupEntity> coverSet, int groupType) {
        List<GroupEntity> childGroups = GalleryDatabase.getInstance().getChildGroups(groupEntity);
        if (coverSet != null) {
            fillCoverAlbums(childGroups, coverSet, groupType);
        }
        return childGroups;
    }

    /**
     * Builds the full album and group list, sorts it, and only then keeps the direct children of
     * parentGroup, so ordering is computed over the whole list before filtering. Pinned entries
     * move to the top last.
     */
    public static List<GroupEntity> loadChildGroups(Context context, GroupEntity parentGroup, int groupType) {
        int sortType;
        if (groupType == DefaultValues.ALBUM_TYPE_ALL) {
            sortType = SettingsPrefs.getInstance().getAllAlbumSortType();
        } else {
            sortType = SettingsPrefs.getInstance().getNewAlbumSortType();
        }
        List<GroupEntity> allGroupList = loadDefaultGroups(context, groupType);
        allGroupList.addAll(GalleryDatabase.getInstance().getFolderAlbums(groupType));
        applySavedSettings(allGroupList);
        Set<GroupEntity> allCovers = new HashSet<>(allGroupList);
        List<GroupEntity> childGroups = getInstance().loadChildAlbums(parentGroup, allCovers, groupType);
        if (sortType != 4) {
            sortGroups(allGroupList, groupType);
            sortGroups(childGroups, groupType);
            allGroupList.addAll(childGroups);
        } else {
            allGroupList.addAll(childGroups);
            if (groupType == DefaultValues.ALBUM_TYPE_PHOTO) {
                Collections.sort(allGroupList, (a, b) -> {
                    return Long.compare(a.getPhotoAlbumSort(), b.getPhotoAlbumSort());
                });
            } else if (groupType == DefaultValues.ALBUM_TYPE_VIDEO) {
                Collections.sort(allGroupList, (a, b) -> {
                    return Long.compare(a.getVideoAlbumSort(), b.getVideoAlbumSort());
                });
            } else {
                Collections.sort(allGroupList, (a, b) -> {
                    return Long.compare(a.getSort(), b.getSort());
                });
            }
        }
        if (groupType == DefaultValues.ALBUM_TYPE_ALL || groupType == DefaultValues.ALBUM_TYPE_VIDEO) {
            // ALL and VIDEO keep direct children except All_photos; photo type also drops the
            // Videos preset.
            ListUtil.removeIf(allGroupList, group -> isOutsideParent(parentGroup, group));
        } else {
            ListUtil.removeIf(allGroupList, group -> isOutsideParentWithVideos(parentGroup, group));
        }
        pinGroupsToTop(allGroupList);
        return allGroupList;
    }

    /**
     * Like loadAllGroups, but folder albums come first, the All_photos and Videos presets are
     * dropped from the top level, the branch follows the new-album sort type, and sort type 4
     * orders the merged list directly by the stored per-type field.
     */
    public static List<GroupEntity> loadAlbumsWithChildren(Context context, int albumId) {
        List<GroupEntity> groups = GalleryDatabase.getInstance().getFolderAlbums(albumId);
        groups.addAll(loadDefaultGroups(context, albumId));
        applySavedSettings(groups);
        recentBuckets = GalleryDatabase.getInstance().getAllGroups();
        Set<GroupEntity> allAlbumSet = new HashSet<>(groups);
        List<GroupEntity> childAlbums = getInstance().loadChildAlbums(new GroupEntity(), allAlbumSet, albumId);
        ListUtil.removeIf(groups, group -> hasParent(group) || isAllOrVideoAlbum(group));
        if (SettingsPrefs.getInstance().getNewAlbumSortType() != 4) {
            sortGroups(groups, albumId);
            sortGroups(childAlbums, albumId);
            groups.addAll(childAlbums);
        } else {
            groups.addAll(childAlbums);
            if (albumId == DefaultValues.ALBUM_TYPE_PHOTO) {
                Collections.sort(groups, (a, b) -> {
                    return Long.compare(a.getPhotoAlbumSort(), b.getPhotoAlbumSort());
                });
            } else if (albumId == DefaultValues.ALBUM_TYPE_VIDEO) {
                Collections.sort(groups, (a, b) -> {
                    return Long.compare(a.getVideoAlbumSort(), b.getVideoAlbumSort());
                });
            } else {
                Collections.sort(groups, (a, b) -> {
                    return Long.compare(a.getSort(), b.getSort());
                });
            }
        }
        pinGroupsToTop(groups);
        return groups;
    }

    public static List<GroupEntity> loadFolderAlbums(Context context, int groupType) {
        List<GroupEntity> groups = loadDefaultGroups(context, groupType);
        // Returns the presets minus the collage (4) and download (5) entries.
        ListUtil.removeIf(groups, group -> group.getAlbumId() == 4 || group.getAlbumId() == 5);
        return groups;
    }

    private static boolean hasParent(GroupEntity groupEntity) {
        // A parent id of 0 marks a top-level entry.
        return groupEntity.getParentId() != 0;
    }

    private static boolean isAllOrVideoAlbum(GroupEntity groupEntity) {
        return groupEntity.getAlbumId() == 14 || groupEntity.getAlbumId() == 3;
    }

    public static List<GroupEntity> loadVisibleGroups(Context context) {
        // Sorted with the all-album settings only; no saved settings are applied and pinned
        // entries are not moved.
        List<GroupEntity> list = GalleryDatabase.getInstance().queryAlbums(true);
        sortGroups(list, DefaultValues.ALBUM_TYPE_ALL);
        return list;
    }

    public static List<String> loadSavedPaths() {
        // Splits the stored string on commas and drops empty pieces: "a,,b," gives ["a", "b"]. An
        // empty or missing value gives an empty list.
        List<String> savedPaths = new ArrayList<>();
        String savedPath = SettingsPrefs.getInstance().getSearchHistory();
        if (!TextUtils.isEmpty(savedPath)) {
            for (String item : savedPath.split(",")) {
                if (!TextUtils.isEmpty(item)) {
                    savedPaths.add(item);
                }
            }
        }
        return savedPaths;
    }

    public static List<GroupEntity> loadDefaultAlbums(Context context) {
        // Same result as loadAlbums.
        return loadAlbums(context);
    }

    /**
     * Creates seven preset entries (ids 14, 3, 1, 7, 2, 4, 5), fills each count for the given
     * album type, and keeps only those with a count above 0, in that fixed order. Callers cannot
     * assume any preset is present.
     */
    public static List<GroupEntity> loadDefaultGroups(Context context, int albumId) {
        List<GroupEntity> defaultGroups = new ArrayList();
        GroupEntity allGroupEntity = new GroupEntity(14, context.getString(ResourceIds2.allPhotos), "All_photos");
        GroupEntity videoGroupEntity = new GroupEntity(3, context.getString(ResourceIds2.videos), "Videos");
        GroupEntity cameraGroupEntity = new GroupEntity(1, context.getString(ResourceIds2.camera), cameraPath);
        GroupEntity screenshotGroupEntity = new GroupEntity(7, context.getString(ResourceIds2.screenshots), screenshotsPath);
        GroupEntity favoriteGroupEntity = new GroupEntity(2, context.getString(ResourceIds2.favorites), "Favorites");
        GroupEntity collage = new GroupEntity(4, context.getString(ResourceIds2.collage), collagesPath);
        GroupEntity download = new GroupEntity(5, context.getString(ResourceIds2.download), downloadsPath);
        // Fill in the item count of each default album.
        GalleryDatabase.getInstance().loadGroupCount(allGroupEntity, albumId);
        GalleryDatabase.getInstance().loadGroupCount(videoGroupEntity, albumId);
        GalleryDatabase.getInstance().loadGroupCount(cameraGroupEntity, albumId);
        GalleryDatabase.getInstance().loadGroupCount(screenshotGroupEntity, albumId);
        GalleryDatabase.getInstance().loadGroupCount(favoriteGroupEntity, albumId);
        GalleryDatabase.getInstance().loadGroupCount(collage, albumId);
        GalleryDatabase.getInstance().loadGroupCount(download, albumId);
        if (allGroupEntity.getCount() > 0) {
            defaultGroups.add(allGroupEntity);
        }
        if (videoGroupEntity.getCount() > 0) {
            defaultGroups.add(videoGroupEntity);
        }
        if (cameraGroupEntity.getCount() > 0) {
            defaultGroups.add(cameraGroupEntity);
        }
        if (screenshotGroupEntity.getCount() > 0) {
            defaultGroups.add(screenshotGroupEntity);
        }
        if (favoriteGroupEntity.getCount() > 0) {
            defaultGroups.add(favoriteGroupEntity);
        }
        if (collage.getCount() > 0) {
            defaultGroups.add(collage);
        }
        if (download.getCount() > 0) {
            defaultGroups.add(download);
        }
        return defaultGroups;
    }

    /**
     * Download and then collage are each inserted at index 0, so when both have items the result
     * starts [collage, download] followed by the folder albums.
     */
    public static List<GroupEntity> loadSpecialAlbums(Context context, int albumId) {
        List<GroupEntity> list = GalleryDatabase.getInstance().getFolderAlbums(albumId);
        GroupEntity collage = new GroupEntity(4, context.getString(ResourceIds2.collage), collagesPath);
        GroupEntity download = new GroupEntity(5, context.getString(ResourceIds2.download), downloadsPath);
        GalleryDatabase.getInstance().loadGroupCount(collage, albumId);
        GalleryDatabase.getInstance().loadGroupCount(download, albumId);
        if (download.getCount() > 0) {
            list.add(0, download);
        }
        if (collage.getCount() > 0) {
            list.add(0, collage);
        }
        return list;
    }
}
