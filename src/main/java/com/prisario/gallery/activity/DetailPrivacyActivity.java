package com.prisario.gallery.activity;

import android.app.Activity;
import android.text.TextUtils;

import app.event.CancelLockEvent;
import app.event.LockPrivateEvent;

import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The details of a vault item shown in a preview. Its file sits in the hidden vault folder, so the
 * path shown is the one it came from and goes back to. Like the other vault screens it asks for the
 * lock again when the vault locks, and closes when the unlock is cancelled.
 */
public class DetailPrivacyActivity extends DetailPreviewActivity {

    public static void start(Activity activity, ImageEntity entity) {
        startSingle(activity, DetailPrivacyActivity.class, entity);
    }

    @Override
    protected String getShownPath(ImageEntity entity) {
        return TextUtils.isEmpty(entity.getOriginalPath()) ? entity.getPath() : entity.getOriginalPath();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        checkLockOnResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }
}
