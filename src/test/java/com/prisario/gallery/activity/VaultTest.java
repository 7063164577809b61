/*
 * Drives the gallery's private vault through its real screens under Robolectric, clicking and
 * typing as a user would and then checking lock prompts, toasts, stored settings, files on disk
 * and the database. Each test first writes the shared SettingsPrefs singleton (presetLock gives
 * PIN 2580 and a question), then calls launch, and only then opens or unlocks the vault. The
 * helper find walks the view tree for the first shown match, and most other helpers (findText,
 * tap, type, vaultLock, list) build on it. click moves the system clock on by one second before
 * each tap, and wait and away move it by a chosen amount, so lockout timers and away-time rules
 * are driven by simulated time. follow takes the intent an activity last asked to start and builds
 * that activity, which is how each test moves from one screen to the next.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static com.prisario.gallery.GalleryTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.receiver.UninstallProtectionReceiver;
import com.prisario.gallery.view.lock.LockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import app.adapter.DecoratedGridAdapter;
import app.adapter.GalleryAdapter;
import app.adapter.GroupGridAdapter;
import app.config.AppDirs;
import app.config.LockManager;
import app.config.SettingsPrefs;
import app.data.GalleryDatabase;
import app.data.ImageDataManager;
import app.res.Ids;
import app.res.MainLayouts;
import app.res.ResourceIds;
import app.res.ViewIds;

/**
 * The private vault as a user meets it: set-up, the lock and its rules, a forgotten password,
 * security settings, pictures into and out of the vault. Pictures, oldest first: a.png, b.png
 * (DCIM/Camera), c.png (Pictures/Trips).
 */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    /**
     * The settings singleton that tests write before launch to choose the starting state, and read
     * after UI actions to see what the screens stored.
     */
    private static final SettingsPrefs PREFS = SettingsPrefs.getInstance();
    /**
     * Picture tree from GalleryTestSupport.reset; tests check whether files exist under it to see
     * whether a picture left its folder or came back to it.
     */
    private File root;
    /**
     * Kept so that away() can pause, stop, restart and resume the main screen as if the user had
     * left the app.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        root = GalleryTestSupport.reset();
        // Offsets of 3,000,000, 2,000,000 and 1,000,000 ms before now give a, b and c strictly
        // rising modification times, so an ascending date sort yields a, b, c.
        long now = System.currentTimeMillis();
        GalleryTestSupport.picture(root, "DCIM/Camera/a.png", Color.RED, now - 3_000_000);
        GalleryTestSupport.picture(root, "DCIM/Camera/b.png", Color.GREEN, now - 2_000_000);
        GalleryTestSupport.picture(root, "Pictures/Trips/c.png", Color.BLUE, now - 1_000_000);
        // Called only after all three files exist.
        GalleryTestSupport.installMediaStore(root);
    }

    private void launch() throws Exception {
        // The home-screen launch intent; setup() takes the activity through create, start and
        // resume before the test looks at its views.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = mainController.get();
        idle();
    }

    /** PIN 2580 and a security question, as after the first set-up. */
    private static void presetLock() {
        PREFS.setLockStyle(1);
        PREFS.setSafeNumberPassword("2580");
        PREFS.setQuestion("Favourite colour?");
        PREFS.setAnswer("Blue");
    }

    private void openVault() throws Exception {
        // Only taps the private tab; whether a lock shows depends on what the test stored in the
        // prefs beforehand.
        click(main, MainLayouts.main_tab_private);
    }

    private void unlockVault() throws Exception {
        openVault();
        // Needs presetLock's PIN; the 400 ms of clock lets time-based work after a correct code
        // run before the test checks that no lock is shown.
        type(vaultLock(), "2580");
        wait(400);
        assertNull(vaultLock());
    }

    private LockView vaultLock() {
        // Returns null when no shown LockView lies under the pages, which tests read as "the vault
        // is open".
        return (LockView) find(vault(), v -> v instanceof LockView);
    }

    private View vault() {
        return main.findViewById(MainLayouts.main_pages);
    }

    private static void click(Activity activity, int id) throws Exception {
        click(activity.findViewById(id));
    }

    private static void click(View view) throws Exception {
        // Keeps successive clicks one second apart on the clock; assertTrue fails the test when no
        // click listener handled the tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(view.performClick());
        idle();
    }

    private static void wait(int ms) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        idle();
    }

    /**
     * Depth-first and parent before children; a view counts only if isShown() is true, so hidden
     * copies of a text or view are skipped, and the loop stops at the first child subtree that
     * yields a match.
     */
    private static View find(View view, Predicate<View> match) {
        if (view.isShown() && match.test(view)) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), match);
        }
        return found;
    }

    private static TextView findText(View view, String text) {
        // Matches the whole text exactly, so "OK" does not match "OK?" and a text with spaces
        // around it does not match.
        return (TextView) find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Taps a text, or the row around it that takes the taps. */
    private static void tap(View view, String text) throws Exception {
        View target = findText(view, text);
        // A text that has its own listener is clicked directly; otherwise the nearest clickable
        // ancestor, such as a list row, is clicked.
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        click(target);
    }

    /** Types a code on the lock's number pad, or in its text field and OK. */
    private static void type(View lock, String code) throws Exception {
        // A text field means the text-password style: the whole code is set and OK is tapped,
        // which also moves the clock on through click.
        EditText edit = (EditText) find(lock, v -> v instanceof EditText);
        if (edit != null) {
            edit.setText(code);
            tap(lock, "OK");
            return;
        }
        // Number pad: each digit button is found by its label and clicked without moving the
        // clock, with a single idle() once the code is complete.
        for (char c : code.toCharArray()) {
            findText(lock, String.valueOf(c)).performClick();
        }
        idle();
    }

    private static String prompt(View lock) {
        // The first text texts(lock) returns is taken as the lock's prompt line.
        return GalleryTestSupport.texts(lock).get(0);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        // Robolectric removes the intent from the queue when it is read, so two follows from the
        // same activity take its starts in order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The intent is passed as it stands, so any extras the source screen added reach the new
        // activity.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
    private void mainMenu(String entry) throws Exception {
        menu(main.findViewById(MainLayouts.main_more), entry);
    }

    /** Opens a popup menu from its anchor and taps an entry. */
    private static void menu(View anchor, String entry) throws Exception {
        click(anchor);
        // The menu's content is taken from the latest popup window of the application, so this
        // must run right after the anchor's click opens it.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry);
    }

    private static View dialog() {
        // The latest dialog's decor view, fetched again on each call so that it tracks the dialog
        // now showing.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void tapDialog(int... ids) throws Exception {
        for (int id : ids) {
            // Calls dialog() on each step, so when one click opens a new dialog, the ids after it
            // are looked up in that new dialog.
            click(dialog().findViewById(id));
        }
    }

    private static void edit(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static ShadowFingerprintManager fingerprintSensor() {
        // Grants the permission and reports hardware, but enrols no finger; callers that need one
        // call setDefaultFingerprints themselves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        return sensor;
    }

    private static RecyclerView list(AlbumPrivacyActivity album) {
        // The first RecyclerView found under the view with the bottomBar id on the album screen.
        return list(album.findViewById(ResourceIds.bottomBar));
    }

    private static RecyclerView list(View part) {
        return (RecyclerView) find(part, v -> v instanceof RecyclerView);
    }

    private static void check(RecyclerView list, int position) throws Exception {
        // Counts children as laid out; in these grids child 0 is not a picture, which is why
        // picking pictures starts at position 1.
        click(list.getChildAt(position).findViewById(ResourceIds.image_check_target));
    }

    /** Long-presses the first picture of a grid (headers skipped): select mode. */
    private static void selectFirst(RecyclerView grid) throws Exception {
        // The first shown direct child of the grid that holds a check target; the long press must
        // be handled or the assertion fails.
        assertTrue(find(grid, v -> v.findViewById(ResourceIds.image_check_target) != null && v.getParent() == grid).performLongClick());
        idle();
    }

    private static List<String> names(List<ImageEntity> images) {
        List<String> names = new ArrayList<>();
        // Keeps the adapter's order, so sort checks can compare with a fixed list.
        images.forEach(image -> names.add(image.getName()));
        return names;
    }

    @Test
    public void firstSetUpPasswordThenQuestion() throws Exception {
        launch();
        openVault();
        // No password yet: the vault is open and its tip offers to set one.
        assertNull(vaultLock());
        // The tip starts the password screen on the main activity, which follow then builds.
        click(main, ResourceIds.privacy_tip);
        SetPasswordActivity set = follow(main, SetPasswordActivity.class);
        View lock = set.findViewById(ViewIds.lock_view);
        assertEquals("Enter a new password", prompt(lock));
        // A first entry of 1234 and a confirmation of 9999 do not match, so the screen asks again;
        // the next matching pair 1234, 1234 is stored.
        type(lock, "1234");
        type(lock, "9999");
        assertEquals("The passwords do not match", prompt(lock));
        type(lock, "1234");
        type(lock, "1234");
        assertEquals("1234", PREFS.getSafeNumberPassword());

        // Once the password is stored, the password screen starts the security-question screen,
        // with a preset first question in the field.
        SetSecurityActivity security = follow(set, SetSecurityActivity.class);
        EditText question = security.findViewById(ViewIds.question_edit);
        assertEquals("What is the name of your first pet?", question.getText().toString());
        // An answer made only of spaces is refused with a toast, so blank input is checked after
        // spaces.
        edit(security, ViewIds.answer_edit, "  ");
        click(security, ViewIds.confirm_button);
        assertEquals("Enter an answer", toast());
        // The list's last entry is a question of one's own, which must not be blank either.
        click(security, ViewIds.question_dropdown);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Index of the list's last entry, used as both position and id in the item click.
        int custom = list.getCount() - 1;
        list.performItemClick(list.getAdapter().getView(custom, null, list), custom, custom);
        edit(security, ViewIds.answer_edit, "Rex");
        click(security, ViewIds.confirm_button);
        assertEquals("Enter a question", toast());
        // Set after choosing the last entry, which emptied or freed the question field, so the
        // next confirm can pass.
        question.setText("First car?");
        click(security, ViewIds.confirm_button);
        assertEquals("First car?", PREFS.getQuestion());
        assertEquals("Rex", PREFS.getAnswer());
        // Once both are stored, the vault's tip is hidden.
        assertFalse(main.findViewById(ResourceIds.privacy_tip).isShown());
    }

    @Test
    public void wrongTriesLockOutUntilTheTimerRunsOut() throws Exception {
        presetLock();
        launch();
        openVault();
        LockView lock = vaultLock();
        assertEquals("Enter password", prompt(lock));
        // Four wrong codes each give the plain error; the fifth starts a 30-second lockout.
        for (int i = 0; i < 4; i++) {
            type(lock, "1111");
            assertEquals("Wrong password", prompt(lock));
        }
        type(lock, "1111");
        assertEquals("Too many tries. Try again in 30 seconds", prompt(lock));
        // A correct code during the lockout does not unlock.
        type(lock, "2580");
        assertFalse(LockManager.getInstance().isUnlocked());
        // After 10 of the 30 seconds the prompt shows 20; 20 more seconds end it and the usual
        // prompt returns.
        wait(10_000);
        assertEquals("Too many tries. Try again in 20 seconds", prompt(lock));
        wait(20_000);
        assertEquals("Enter password", prompt(lock));
        type(lock, "2580");
        wait(400);
        assertTrue(LockManager.getInstance().isUnlocked());
        assertNull(vaultLock());
    }

    @Test
    public void fingerprintUnlocksTheVault() throws Exception {
        presetLock();
        // One enrolled finger and the preference on, so lock screens start fingerprint listening.
        ShadowFingerprintManager sensor = fingerprintSensor();
        sensor.setDefaultFingerprints(1);
        PREFS.setEnableFingerprint(true);
        // A lock screen left without unlocking stops listening: no finger is taken after it.
        ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class).setup();
        lock.get().onBackPressed();
        lock.pause().stop().destroy();
        // Robolectric's shadow throws IllegalStateException when no authentication is in progress,
        // so the throw shows the closed lock screen cancelled its listening.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
        // The password-change screen (the "is_change" extra) is checked the same way after it is
        // left with back.
        ActivityController<SetPasswordActivity> change = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class).putExtra("is_change", true)).setup();
        change.get().onBackPressed();
        change.pause().stop().destroy();
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
        assertFalse(LockManager.getInstance().isUnlocked());
        launch();
        openVault();
        // A failed read changes the prompt; the lock stays.
        sensor.authenticationFails();
        idle();
        assertEquals("Fingerprint not recognised", prompt(vaultLock()));
        // A successful read unlocks after the same 400 ms a typed PIN needs.
        sensor.authenticationSucceeds();
        wait(400);
        assertTrue(LockManager.getInstance().isUnlocked());
        assertNull(vaultLock());
    }

    private void away(int seconds) throws Exception {
        // Stops the main screen, moves the clock by the given seconds, and brings it back, as when
        // the user leaves the app and returns.
        mainController.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        mainController.restart().resume();
        idle();
    }

    @Test
    public void theVaultLocksAgainAfterTimeAway() throws Exception {
        presetLock();
        // With no question stored, the lock offers no reset.
        PREFS.setQuestion(null);
        launch();
        openVault();
        // Without a security question no reset is offered, and unlocking asks for one.
        assertNull(findText(vaultLock(), "Forgot password?"));
        // The correct PIN opens the vault but also shows a toast and starts the question screen.
        type(vaultLock(), "2580");
        wait(600);
        assertEquals("Set a security question, in case you forget the password", toast());
        assertEquals(SetSecurityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The question is stored directly instead of filling in that screen.
        PREFS.setQuestion("Pet?");
        wait(600);
        assertNull(vaultLock());
        // Thirty seconds away keeps the vault open and 61 seconds locks it, so the limit lies
        // between the two.
        away(30);
        assertNull(vaultLock());
        away(61);
        assertFalse(LockManager.getInstance().isUnlocked());
        assertEquals("Enter password", prompt(vaultLock()));
        // With "lock immediately" any time away locks it.
        type(vaultLock(), "2580");
        wait(600);
        // Switched on after unlocking, so the next return is the one checked.
        PREFS.setLockImmediately(true);
        away(2);
        assertNotNull(vaultLock());
    }

    @Test
    public void vaultScreenLocksWithLockActivity() throws Exception {
        presetLock();
        // With this setting, time away from a vault screen brings up a separate LockActivity.
        PREFS.setLockWhenLeaveFolder(true);
        launch();
        unlockVault();
        click(main, ResourceIds.header_add);
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        // Same order as Android's: main pauses, the picker is created and resumed, then main
        // stops.
        mainController.pause();
        ActivityController<AddPrivacyActivity> add = Robolectric.buildActivity(AddPrivacyActivity.class, addIntent).setup();
        mainController.stop();
        // The user leaves the app from the vault's picker and comes back.
        add.pause().stop();
        // Five seconds away from the picker are enough to lock, unlike the 30 seconds that left
        // the main screen open.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        add.restart().resume();
        idle();
        // The lock screen is started by the picker, not by the main activity.
        LockActivity lockActivity = follow(add.get(), LockActivity.class);
        View lock = lockActivity.findViewById(ViewIds.lock_view);
        type(lock, "0000");
        assertEquals("Wrong password", prompt(lock));
        type(lock, "2580");
        // A correct code closes the lock screen and marks the vault unlocked.
        assertTrue(lockActivity.isFinishing());
        assertTrue(LockManager.getInstance().isUnlocked());
    }

    @Test
    public void forgotPasswordAnswerThenNewPassword() throws Exception {
        presetLock();
        launch();
        openVault();
        // The link exists here because presetLock stored a question.
        tap(vaultLock(), "Forgot password?");
        SetSecurityActivity check = follow(main, SetSecurityActivity.class);
        assertEquals("Favourite colour?", ((EditText) check.findViewById(ViewIds.question_edit)).getText().toString());
        edit(check, ViewIds.answer_edit, "Red");
        click(check, ViewIds.confirm_button);
        // A wrong answer shows a toast and starts no screen.
        assertEquals("The answer is wrong", toast());
        assertNull(shadowOf(check).getNextStartedActivity());
        edit(check, ViewIds.answer_edit, "Blue");
        click(check, ViewIds.confirm_button);

        // The right answer leads to a new-password screen that does not ask for the old one.
        SetPasswordActivity reset = follow(check, SetPasswordActivity.class);
        View lock = reset.findViewById(ViewIds.lock_view);
        assertEquals("Enter a new password", prompt(lock));
        type(lock, "7777");
        type(lock, "7777");
        assertEquals("7777", PREFS.getSafeNumberPassword());
        // After the reset, the vault on the main screen is open with no further code.
        wait(400);
        assertNull(vaultLock());
    }

    @Test
    public void changePasswordAndLockStyle() throws Exception {
        presetLock();
        launch();
        unlockVault();
        mainMenu("Security settings");
        SecuritySettingActivity settings = follow(main, SecuritySettingActivity.class);
        // No sensor is set up in this test, so the fingerprint row is hidden.
        assertFalse(settings.findViewById(ViewIds.fingerprint_item).isShown());

        click(settings, ViewIds.change_password_item);
        View lock = follow(settings, SetPasswordActivity.class).findViewById(ViewIds.lock_view);
        // Changing asks for the current PIN first: 0000 is refused, 2580 accepted, then the new
        // one twice.
        type(lock, "0000");
        assertEquals("Wrong password", prompt(lock));
        type(lock, "2580");
        type(lock, "1357");
        type(lock, "1357");
        assertEquals("Password changed", toast());
        assertEquals("1357", PREFS.getSafeNumberPassword());

        // The text password style has no password yet: it is set (after the PIN), then in use.
        click(settings, ViewIds.password_lock_item);
        SetPasswordActivity other = follow(settings, SetPasswordActivity.class);
        lock = other.findViewById(ViewIds.lock_view);
        // Switching style asks for the current PIN (now 1357), then the new text password twice;
        // style 0 is the text style.
        type(lock, "1357");
        type(lock, "open sesame");
        type(lock, "open sesame");
        assertEquals("open sesame", PREFS.getPassword());
        assertEquals(0, PREFS.getLockStyle());
        // The result is handed back by hand, so the settings screen updates its check marks.
        shadowOf(settings).receiveResult(other.getIntent(), Activity.RESULT_OK, null);
        assertTrue(settings.findViewById(ViewIds.password_lock_check).isSelected());
        // Back to the PIN, which exists: at once.
        click(settings, ViewIds.number_lock_item);
        assertEquals(1, PREFS.getLockStyle());
        // The two check marks must not draw the same image once one is chosen and the other is
        // not.
        assertNotSame(GalleryTestSupport.drawn(settings.findViewById(ViewIds.password_lock_check)),
                GalleryTestSupport.drawn(settings.findViewById(ViewIds.number_lock_check)));
    }

    @Test
    public void securitySettingRows() throws Exception {
        presetLock();
        ShadowFingerprintManager sensor = fingerprintSensor();
        // Built on its own, without the main screen, since these rows need no unlock here.
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        View fingerprint = settings.findViewById(ViewIds.fingerprint_check);
        // No finger enrolled yet: the system's security settings are offered.
        click(fingerprint);
        // With no finger enrolled, confirming the dialog starts the system security settings.
        tapDialog(ResourceIds.dialog_positive);
        Intent system = shadowOf(settings).getNextStartedActivity();
        assertEquals("android.settings.SECURITY_SETTINGS", system.getAction());
        // A finger is enrolled before the result comes back; even a cancelled result then turns
        // the option on.
        sensor.setDefaultFingerprints(1);
        shadowOf(settings).receiveResult(system, Activity.RESULT_CANCELED, null);
        assertTrue(PREFS.isEnableFingerprint() && fingerprint.isSelected());
        click(fingerprint);
        assertFalse(PREFS.isEnableFingerprint());

        click(settings, ViewIds.lock_immediately_item);
        assertTrue(PREFS.isLockImmediately() && settings.findViewById(ViewIds.lock_immediately_check).isSelected());

        // Uninstall protection: a confirmation, then the system's device-admin screen.
        View admin = settings.findViewById(ViewIds.device_admin_check);
        // Turning protection on asks first, then starts the system's add-device-admin request for
        // UninstallProtectionReceiver.
        click(admin);
        tapDialog(ResourceIds.dialog_positive);
        Intent request = shadowOf(settings).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName receiver = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(UninstallProtectionReceiver.class.getName(), receiver.getClassName());
        DevicePolicyManager policy = RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class);
        // No system screen runs here, so the test marks the admin active itself before returning
        // the result.
        shadowOf(policy).setActiveAdmin(receiver);
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(admin.isSelected());
        // Turning it off also asks first; after 600 ms the admin is no longer active and the check
        // is cleared.
        click(admin);
        tapDialog(ResourceIds.dialog_positive);
        wait(600);
        assertFalse(policy.isAdminActive(receiver) || admin.isSelected());

        // The security question: the password first, then a new question.
        click(settings, ViewIds.security_question_item);
        // Changing the question requires the current PIN, then opens the question screen.
        SetPasswordActivity verify = follow(settings, SetPasswordActivity.class);
        type(verify.findViewById(ViewIds.lock_view), "2580");
        SetSecurityActivity reset = follow(verify, SetSecurityActivity.class);
        edit(reset, ViewIds.question_edit, "Street?");
        edit(reset, ViewIds.answer_edit, "Elm");
        click(reset, ViewIds.confirm_button);
        assertEquals("Street?", PREFS.getQuestion());
        assertEquals("Elm", PREFS.getAnswer());
    }

    @Test
    public void picturesGoIntoAPrivateAlbumAndBackOut() throws Exception {
        presetLock();
        launch();
        unlockVault();
        // A new private album: its name, then its pictures from the photos tab.
        mainMenu("Add to private album");
        ((EditText) find(dialog(), v -> v instanceof EditText)).setText("Secret");
        tap(dialog(), "OK");
        AddPrivacyActivity add = follow(main, AddPrivacyActivity.class);
        RecyclerView photos = list(add.findViewById(Ids.viewPager));
        // Positions 1 and 2 are c.png and b.png, the newest two, whose files leave their folders.
        check(photos, 1);
        check(photos, 2);
        click(add, Ids.confirm);
        wait(200);
        assertFalse(new File(root, "Pictures/Trips/c.png").exists() || new File(root, "DCIM/Camera/b.png").exists());

        tap(vault(), "Secret");
        AlbumPrivacyActivity album = follow(main, AlbumPrivacyActivity.class);
        // The new album shows the two pictures moved in.
        assertEquals(2, list(album).getChildCount());
        menu(album.findViewById(ResourceIds.menuMore), "Add pictures");
        AddSelectPrivacyActivity more = follow(album, AddSelectPrivacyActivity.class);
        // In this picker position 1 is a.png, the only picture still outside the vault.
        check(list(more.getWindow().getDecorView()), 1);
        click(more, Ids.confirm);
        assertEquals("1 item added", toast());
        assertFalse(new File(root, "DCIM/Camera/a.png").exists());
        // After adding, the picker opens the album again, now with three pictures and the count
        // "3" on the vault page.
        album = follow(more, AlbumPrivacyActivity.class);
        RecyclerView grid = list(album);
        assertEquals(3, grid.getChildCount());
        assertTrue(GalleryTestSupport.texts(vault()).contains("3"));

        // This album's own order (date modified, oldest first); the global order stays.
        menu(album.findViewById(ResourceIds.menuMore), "Sort");
        // The sort dialog: date type, ascending, applied to this album only, then OK.
        tapDialog(ResourceIds.sortType4Layout, ResourceIds.sortAscLayout, ResourceIds.sortGroupLayout, ResourceIds.dialogButtonOk);
        assertEquals(Arrays.asList("a.png", "b.png", "c.png"), names(((GroupGridAdapter) grid.getAdapter()).getImages()));
        // The global private sort value stays 2 after the album-only choice.
        assertEquals(2, PREFS.getPrivateGridSortType());
        menu(album.findViewById(ResourceIds.menuMore), "Timeline");
        // Choosing the first layout replaces the grid's adapter with the sectioned one, still
        // showing all three pictures.
        tapDialog(ResourceIds.choice_one_layout, ResourceIds.dialog_confirm);
        grid = list(album);
        assertEquals(3, ((DecoratedGridAdapter) grid.getAdapter()).getImages().size());

        // One picture out of the vault, back in its folder.
        selectFirst(grid);
        menu(album.findViewById(ResourceIds.bottomBarMore), "Remove from private album");
        assertEquals("1 item removed from the private album", toast());
        // With the other two in the vault, getAllImages reports one picture: the one just removed.
        assertEquals(1, GalleryDatabase.getInstance().getAllImages().size());

        // One into a new private album.
        selectFirst(list(album));
        menu(album.findViewById(ResourceIds.bottomBarMore), "Move to private album");
        MoveToPrivacyAlbumActivity move = follow(album, MoveToPrivacyAlbumActivity.class);
        // The first row of the album list leads to a name dialog for a new album.
        click(list(move.getWindow().getDecorView()).getChildAt(0));
        ((EditText) find(dialog(), v -> v instanceof EditText)).setText("Other");
        tap(dialog(), "OK");
        // After OK the picture goes to "Other" and the screen closes, leaving one picture in each
        // album.
        assertTrue(move.isFinishing());
        assertEquals(1, ImageDataManager.getInstance().getImagesByBucket("Other").size());
        assertEquals(1, ImageDataManager.getInstance().getImagesByBucket("Secret").size());
    }

    @Test
    public void vaultPageSortSelectionAndViewAs() throws Exception {
        presetLock();
        launch();
        unlockVault();
        // Loose pictures, in no album: the header's add button.
        click(main, ResourceIds.header_add);
        AddPrivacyActivity add = follow(main, AddPrivacyActivity.class);
        RecyclerView photos = list(add.findViewById(Ids.viewPager));
        for (int i = 1; i <= 3; i++) {
            check(photos, i);
        }
        click(add, Ids.confirm);
        wait(200);
        // The adapter instance is kept so the sort is checked on the same object.
        GalleryAdapter adapter = (GalleryAdapter) list(vault()).getAdapter();
        assertEquals(3, adapter.getImages().size());

        mainMenu("Sort by");
        // Date type, ascending, then OK; the page order becomes a, b, c.
        tapDialog(ResourceIds.sortType4Layout, ResourceIds.sortAscLayout, ResourceIds.dialogButtonOk);
        assertEquals(Arrays.asList("a.png", "b.png", "c.png"), names(adapter.getImages()));

        // A long press selects; the selection bar takes the picture out of the vault.
        selectFirst(list(vault()));
        click(main, ResourceIds.select_move);
        tapDialog(ResourceIds.dialogConfirmText);
        // The selection bar's move with its confirm returns a.png to DCIM/Camera and leaves two
        // pictures in the vault.
        assertTrue(new File(root, "DCIM/Camera/a.png").exists());
        assertEquals(2, ImageDataManager.getInstance().getImages(true).size());
        // The tab bar is shown again after the move.
        assertTrue(main.findViewById(MainLayouts.main_tab_bar).isShown());

        // View as: the sectioned grid takes the tab, with the same pictures.
        mainMenu("View as");
        tapDialog(ResourceIds.choice_one_layout, ResourceIds.dialog_confirm);
        GalleryAdapter sectioned = (GalleryAdapter) list(vault()).getAdapter();
        // View as puts a new adapter on the page, not the old one re-sorted, holding the same two
        // pictures.
        assertTrue(sectioned != adapter);
        assertEquals(2, sectioned.getImages().size());
    }

    @Test
    public void albumOrderAndNewMediaBanner() throws Exception {
        presetLock();
        // Three vault albums, and a picture in the vault folder that the database does not know
        // (left by an earlier install).
        List<ImageEntity> all = GalleryDatabase.getInstance().getAllImages();
        String[] albums = {"Beta", "Alpha", "Gamma"};
        for (int i = 0; i < 3; i++) {
            ImageDataManager.getInstance().addToPrivacyAlbum(Collections.singletonList(all.get(i)), albums[i]);
        }
        // Written under ".private" in the app root with no database row, so only the folder scan
        // can find it.
        GalleryTestSupport.picture(new File(AppDirs.getRootPath(), ".private"), "old.png", Color.BLACK, 1_000_000);
        launch();
        unlockVault();
        // Kept before the sort, so the checks below read the page's existing adapter.
        GalleryAdapter adapter = (GalleryAdapter) list(vault()).getAdapter();
        mainMenu("Album order");
        tap(dialog(), "Name");
        // "Name" with descending order gives Gamma, Beta, Alpha, unlike the order the albums were
        // made in.
        tapDialog(ResourceIds.sort_desc, ResourceIds.dialog_ok);
        List<String> order = new ArrayList<>();
        for (GroupEntity group : adapter.getGroups()) {
            order.add(group.getBucketName());
        }
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), order);

        // The untracked file makes the new-media banner show when the vault opens.
        assertTrue(main.findViewById(ResourceIds.scan_result_layout).isShown());
        // Importing takes 500 ms of clock; the picture then shows up in the same adapter and the
        // banner hides.
        click(main, ResourceIds.scan_result_button);
        wait(500);
        assertTrue(names(adapter.getImages()).contains("old.png"));
        assertFalse(main.findViewById(ResourceIds.scan_result_layout).isShown());
    }
}
