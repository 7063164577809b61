/*
 * Shows the lock screen of the privacy area through a LockView and moves the main activity on to
 * its privacy page when the lock is opened. Unlocking can come from the view's listener, a
 * fingerprint success event, a password reset or the delayed return after opening security
 * settings; each path ends in MainActivity.updatePrivacyPage, so the host must be a MainActivity.
 * The page listens to LockManager from construction, but to EventBus only between attachAndLoad
 * and hide, where it also releases the lock view.
 */
package app.gallery.group;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import app.config.DefaultValues;
import app.config.LockManager;
import org.greenrobot.eventbus.EventBus;
import app.event.ConfigChangeEvent;
import app.event.HostResumeEvent;
import app.event.FingerprintErrorEvent;
import app.event.FingerprintSuccessEvent;
import app.event.PasswordResetEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import listeners.LockViewListener;
import app.menu.MenuEntry;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.ScreenUtil;
import app.util.ToastUtil;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetSecurityActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.view.lock.LockView;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class LockPage extends BasePage implements LockViewListener, LockManager.Callback {

    private LockView lockView;

    public LockPage(BaseGalleryActivity activity) {
        super(activity);
        this.initLockView();
    }

    private void initLockView() {
        // Registered with LockManager at construction, independent of attachAndLoad and hide.
        LockManager.getInstance().addCallback(this);
        this.view = this.activity.getLayoutInflater().inflate(LayoutIds.lock_page, null);
        this.lockView = this.view.findViewById(ViewIds.lock_view);
        this.lockView.setListener(this);
    }

    private void returnToMain() {
        ((MainActivity) this.activity).updatePrivacyPage();
    }

    private void resetLock() {
        this.lockView.reset();
    }

    @Override
    public void onTick(long timeout) {
        // Exceptions from updating the countdown are printed and swallowed, so they never
        // propagate to the caller.
        try {
            if(this.lockView != null) {
                this.lockView.updateLockTime(timeout);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnlock() {
        ((MainActivity) this.activity).updatePrivacyPage();
    }

    public void clearInput() {
        if(this.lockView != null) {
            this.lockView.clearInput();
        }
    }

    @Override
    public void attachAndLoad(ViewGroup container) {
        EventBus.getDefault().register(this);
        super.attachAndLoad(container);
    }

    public void requestLockRefresh() {
        if(this.lockView != null) {
            // Posting runs the reset on the view's thread after work already queued there, not
            // inside this call.
            this.lockView.post(() -> {
                this.resetLock();
            });
        }
    }

    public void stopLock() {
        if(this.lockView != null) {
            this.lockView.release();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public List getAllItems() {
        // Builds a fresh list on each call: three entries, or two with the fingerprint entry left
        // out when DefaultValues.hideFingerprint is set.
        List menus = new ArrayList<>();
        menus.add(MenuEntry.create(StringIds.lock_menu_main));
        if(!DefaultValues.hideFingerprint) {
            menus.add(MenuEntry.create(StringIds.lock_menu_fingerprint));
        }
        menus.add(MenuEntry.create(StringIds.lock_menu_more));
        return menus;
    }

    @Override
    public boolean onBackPressed() {
        // Back is never taken here, so the host handles it while the lock shows.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigChange(ConfigChangeEvent event) {
        if(this.lockView != null) {
            // Landscape is read from the configuration carried by the event, while onResume reads
            // the current screen state instead.
            this.lockView.setLandscape(event.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFingerprintError(FingerprintErrorEvent event) {
        if(this.lockView != null) {
            this.lockView.showFingerprintError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFingerprintSuccess(FingerprintSuccessEvent event) {
        this.onUnlock();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordReset(PasswordResetEvent event) {
        ((MainActivity) this.activity).updatePrivacyPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResume(HostResumeEvent event) {
        if(this.lockView != null) {
            this.lockView.setLandscape(ScreenUtil.isLandscape(this.activity));
        }
    }

    @Override
    public void onUnlocked() {
        // The view shows the unlocked state before LockManager's state is reset.
        this.lockView.showUnlocked();
        LockManager.getInstance().reset();
    }

    @Override
    public void hide() {
        EventBus.getDefault().unregister(this);
        // Unregistering first keeps bus events from reaching the view once it is released; the
        // view is released before the page is detached.
        this.stopLock();
        super.hide();
    }

    @Override
    public void openSecuritySettings() {
        ToastUtil.show(this.activity, StringIds.security_setup_tip);
        AndroidUtil.start(this.activity, SetSecurityActivity.class);
        // After 500 ms the main activity is sent to its privacy page, posted on the lock view so
        // it runs on that view's thread.
        this.lockView.postDelayed(() -> {
            this.returnToMain();
        }, 500L);
    }

}
