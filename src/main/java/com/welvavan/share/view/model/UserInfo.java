/*
 * User profile whose nick, icon index and id are read lazily and persisted through ShareSettings
 * under USER_NICK and ICON_INDEX. Getters fall back to stored values and then to generated
 * defaults, saving what they generate so later calls and restarts see the same value.
 */
package com.welvavan.share.view.model;

import android.os.Build;

import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.util.ShareSettings;
import com.welvavan.share.util.UserId;
import com.welvavan.share.view.identity.AccountIdentity;
import com.share.res.R;

public class UserInfo {
    private String nick = null;

    private int iconIndex = 0;

    private String id = "";
    
    public UserInfo() {
    	// Calling getId here fills id at construction time instead of on first use.
    	getId();
    }

    public String getNick() {
        // Fallback order: cached field, stored setting, device model, then a generated name; a
        // model or generated name is saved back.
        if (nick == null || nick.trim().length() == 0) {
            nick = ShareSettings.getInstance().getString("USER_NICK", "");
            if (nick == null || nick.equals("")) {
                // use android build model name
                nick = Build.MODEL;
                if (nick == null || nick.equals("")) {
                    nick = generateDefaultNick();
                }

                ShareSettings.getInstance().putString("USER_NICK", nick);
            }
        }
        return nick;
    }

    public int getIconIndex() {
        // Zero counts as not loaded, so a stored index of 0 is re-read on each call.
        if(iconIndex == 0) {
            iconIndex = ShareSettings.getInstance().getInt("ICON_INDEX", -1);
            if (iconIndex == -1) {
                // Random index from 0 up to, but not including, the icon count, saved so it stays
                // fixed.
                iconIndex = (int)(Math.random() * AccountIdentity.getInstance().getIconCount());
                ShareSettings.getInstance().putInt("ICON_INDEX", iconIndex);
            }
        }

        return iconIndex;
    }

    /**
     * The icon id peers are told (AccountIdentity.getIconById maps it to the picture).
     */
    public int getIconId() {
        return getIconIndex();
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
        ShareSettings.getInstance().putInt("ICON_INDEX", iconIndex);
    }

    /**
     * set user nick name
     * @param nick nick name
     */
    public void setNick(String nick) {
    	this.nick = UserId.sanitizeNickName(nick);
        ShareSettings.getInstance().putString("USER_NICK", this.nick);
    }

    /**
     * get user id
     * 
     * @return id
     */
    public String getId() {
        if (id == null || id.trim().length() == 0) {
            id = AccountIdentity.getOpenUdid();
        }

        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String generateDefaultNick() {
        // use application name as default nick name
        String nick = RapidShareApplication.getInstance().getContext().getString(R.string.share_app_name);

        // append 2 random digits
        int num = (int)(Math.random() * 90) + 10;
        nick += num;

        return nick;
    }
}
