package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.prisario.gallery.base.MyApplication;
import com.prisario.gallery.entity.ImageEntity;

import app.album.AlbumLoader;
import app.util.AppContextHolder;

/**
 * The settings rules the screens rest on: what a dialog or switch stores through SettingsPrefs is
 * what its screen reads back, from SettingsPrefs or from the DefaultValues that
 * MyApplication.loadSettings fills at start, and the column-count cap applied there.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPrefsTest {

    private final SettingsPrefs prefs = SettingsPrefs.getInstance();

    @Before
    public void setUp() {
        // Only the first init counts, so every test works on the settings file of the context the
        // holder keeps, emptied here.
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().clear().commit();
    }

    /** Runs the start-up step that copies the stored settings into DefaultValues. */
    private static void loadSettings() throws Exception {
        Method load = MyApplication.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        load.invoke(new MyApplication());
    }

    // Trash retention: SettingActivity stores it, DelayDialog and TrashAdapter read defaultTrashTime.
    @Test
    public void trashTimeChosenInSettingsIsKeptAcrossStarts() throws Exception {
        prefs.setTrashTime(60);
        DefaultValues.defaultTrashTime = 30;
        loadSettings();
        assertEquals(60, DefaultValues.defaultTrashTime);
        prefs.setTrashTime(-1);
        loadSettings();
        assertEquals(-1, DefaultValues.defaultTrashTime);
    }

    // ItemCountDialog stores both times; SettingActivity shows them, the preview waits the auto one.
    @Test
    public void slideTimesFromTheCountDialogAreReloaded() throws Exception {
        prefs.setSlideTime(10);
        prefs.setAutoSlideTime(15);
        DefaultValues.defaultSlideTime = 3;
        DefaultValues.defaultAutoSlideTime = 8;
        loadSettings();
        assertEquals(10, DefaultValues.defaultSlideTime);
        assertEquals(15, DefaultValues.defaultAutoSlideTime);
    }

    @Test
    public void sdLabelSwitchIsWhatTheTimelineReads() throws Exception {
        assertTrue(prefs.isShowSdLogo());
        prefs.setShowSdLogo(false);
        loadSettings();
        assertFalse(DefaultValues.showSdLabel);
    }

    // Dark mode is the day/night flag: it is reloaded and decides the theme while none was chosen.
    @Test
    public void darkModeSwitchIsTheDayNightSetting() throws Exception {
        prefs.setDayNight(true);
        loadSettings();
        assertTrue(DefaultValues.darkMode);
        assertEquals(2, prefs.getThemeMode());
        assertEquals(2, DefaultValues.themeMode);
    }

    @Test
    public void hidePrivacyTabSwitchIsReloaded() throws Exception {
        prefs.setHidePrivacyTab(true);
        DefaultValues.slideShowHide = false;
        loadSettings();
        assertTrue(DefaultValues.slideShowHide);
    }

    @Test
    public void autoRunBackgroundSwitchIsReloaded() throws Exception {
        prefs.setAutoRunBackground(true);
        DefaultValues.autoRunBackground = false;
        loadSettings();
        assertTrue(DefaultValues.autoRunBackground);
    }

    // ThemeDialog stores the mode; ThemeModeDialog starts from DefaultValues.themeMode.
    @Test
    public void themeModeStoredByEitherDialogIsTheOneThemeModeDialogStartsFrom() throws Exception {
        DefaultValues.themeMode = DefaultValues.themeModeLight;
        prefs.setThemeMode(DefaultValues.themeModeDark);
        assertEquals(DefaultValues.themeModeDark, DefaultValues.themeMode);
        DefaultValues.themeMode = DefaultValues.themeModeLight;
        loadSettings();
        assertEquals(DefaultValues.themeModeDark, DefaultValues.themeMode);
    }

    @Test
    public void dateViewTypeIsReloaded() throws Exception {
        prefs.setDateViewType(1);
        DefaultValues.defaultDateViewType = 0;
        loadSettings();
        assertEquals(1, DefaultValues.defaultDateViewType);
    }

    // Closing the set-password tip counts up; from the third close, or with a question set, it stays off.
    @Test
    public void passwordTipShowsUntilClosedThreeTimes() throws Exception {
        prefs.setPrivacyTipCount(2);
        DefaultValues.showPrivacyTip = false;
        loadSettings();
        assertTrue(DefaultValues.showPrivacyTip);

        prefs.setPrivacyTipCount(3);
        DefaultValues.showPrivacyTip = false;
        loadSettings();
        assertFalse(DefaultValues.showPrivacyTip);

        prefs.setPrivacyTipCount(0);
        prefs.setQuestion("First pet?");
        loadSettings();
        assertFalse(DefaultValues.showPrivacyTip);
    }

    @Test
    public void imageColumnsAreCappedAtFiveUnlessAnAutoCountIsSet() throws Exception {
        prefs.setImageColumn(7);
        loadSettings();
        assertEquals(5, DefaultValues.defaultImageColumn);

        prefs.setImageColumn(3);
        loadSettings();
        assertEquals(3, DefaultValues.defaultImageColumn);

        // ThemeModeDialog's dark mode stores an auto count, which wins over the stored count...
        prefs.setImageAutoColumn(6);
        loadSettings();
        assertEquals(6, DefaultValues.defaultImageColumn);

        // ...until a column count is picked again, which clears it.
        prefs.setImageColumn(2);
        loadSettings();
        assertEquals(2, DefaultValues.defaultImageColumn);
    }

    // SearchActivity's history chips: what saveJoinedPaths stores, loadSavedPaths returns.
    @Test
    public void searchHistoryRoundTrips() {
        AlbumLoader.saveJoinedPaths(Arrays.asList("beach", "2023"));
        assertEquals(Arrays.asList("beach", "2023"), AlbumLoader.loadSavedPaths());
        assertEquals("beach,2023,", prefs.getSearchHistory());
    }

    // SortDialog's mode-0 choice (private sort type) decides how the vault's photos are grouped.
    @Test
    public void privateSortTypeDecidesGrouping() {
        long day = 24L * 3600 * 1000;
        List<ImageEntity> images = new ArrayList<>();
        images.add(image("/a/1.jpg", 1700000000000L));
        images.add(image("/a/2.jpg", 1700000000000L - 3 * day));

        prefs.setPrivateSortType(1);
        assertEquals(1, AlbumLoader.groupImages(new ArrayList<>(images)).size());
        prefs.setPrivateSortType(2);
        assertEquals(2, AlbumLoader.groupImages(new ArrayList<>(images)).size());
    }

    private static ImageEntity image(String path, long dateTaken) {
        ImageEntity image = new ImageEntity();
        image.setPath(path);
        image.setBucketId(7);
        image.setBucketName("a");
        image.setDateTaken(dateTaken);
        return image;
    }
}
