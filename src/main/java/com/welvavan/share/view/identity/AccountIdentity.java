/*
 * Supplies the local user's identity for sharing. It provides a display name taken from the
 * device's accounts, falling back to the device model, and an avatar drawable chosen from a fixed
 * table of 16 icons. It also provides an OpenUDID device id. The single instance holds the icon
 * table and a UserInfo whose icon index selects the current avatar, while the name and id lookups
 * are static and need only the application context.
 */
package com.welvavan.share.view.identity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.os.Build;

import com.app.res.R;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.view.model.UserInfo;

import org.OpenUDID.OpenUDIDManager;

/**
 * Provides the local user's display name, avatar icon and device id.
 */
public class AccountIdentity {

    /**
     * Created by getInstance on its first call and returned on every later call.
     */
    private static AccountIdentity instance;

    UserInfo iconProvider = null;

    private AccountIdentity() {
        iconProvider = new UserInfo();
    }

    public static AccountIdentity getInstance() {
        if (instance == null) {
            instance = new AccountIdentity();
        }
        return instance;
    }

    public int getCurrentIcon() {
        // The index from UserInfo is used directly as an array position, so it must lie between 0
        // and 15.
        int icon = categoryIcons[iconProvider.getIconIndex()];
        return icon;
    }

    /**
     * Name of the last Google account without its mail domain, or the device model.
     */
    @SuppressLint("MissingPermission")
    public static String getAccountName() {
        AccountManager accMan = AccountManager.get(RapidShareApplication.getInstance().getApplicationContext());

        // When several Google accounts exist, the last one in the array supplies the name; for
        // example "abc@host" becomes "abc".
        final Account[] accounts = accMan.getAccountsByType("com.google");
        final int size = accounts.length;
        String name;
        if (size < 1) {
            name = Build.MODEL;
        } else {
            name = stripEmailDomain(accounts[size - 1].name);
        }
        return name;
    }

    /**
     * Prefers a Facebook account, then a Google account, then the device model.
     */
    @SuppressLint("MissingPermission")
    public static String getLoginName() {
        AccountManager manager = AccountManager.get(RapidShareApplication.getInstance().getApplicationContext());
        // Facebook accounts are checked first, and accounts is replaced by the Google list only
        // when there are none, so size always matches the array indexed below.
        Account[] accounts = manager.getAccountsByType("com.facebook.auth.login");
        int size = accounts.length;
        if (size < 1) {
            accounts = manager.getAccountsByType("com.google");
            size = accounts.length;
            if (size < 1) {
                return Build.MODEL;
            }
        }
        return stripEmailDomain(accounts[size - 1].name);
    }

    /**
     * Cuts at the first '@', so "a@b@c" gives "a", and a string without '@' comes back unchanged.
     */
    public static String stripEmailDomain(String input) {
        int iAtSign = input.indexOf("@");
        if (iAtSign != -1)
            return input.substring(0, iAtSign);
        else
            return input;
    }

    public int getIconById(int id) {
        // Ids past the end fall back to the first icon; for example, id 16 with 16 entries returns
        // cat_1.
        return id >= categoryIcons.length ? categoryIcons[0] : categoryIcons[id];
    }

    public int getIconCount() {
        return categoryIcons.length;
    }

    public UserInfo getIconProvider() {
        return iconProvider;
    }

    private final int[] categoryIcons = {
            R.drawable.cat_1,
            R.drawable.cat_2,
            R.drawable.cat_3,
            R.drawable.cat_4,
            R.drawable.cat_5,
            R.drawable.cat_6,
            R.drawable.cat_7,
            R.drawable.cat_8,
            R.drawable.cat_9,
            R.drawable.cat_10,
            R.drawable.cat_11,
            R.drawable.cat_12,
            R.drawable.cat_13,
            R.drawable.cat_14,
            R.drawable.cat_15,
            R.drawable.cat_16
    };

    /**
     * Returns null until OpenUDID has finished initializing.
     */
    public static String getOpenUdid() {
        // The id is returned only once initialized; before that the method starts a sync and
        // returns null, so callers must ask again later.
        if (OpenUDIDManager.isOpenUDIDAvailable()) {
            if (OpenUDIDManager.isInitialized()) {
                return OpenUDIDManager.getOpenUDID();
            } else {
                OpenUDIDManager.sync(RapidShareApplication.getInstance().getApplicationContext());
            }
        }
        return null;
    }
}
