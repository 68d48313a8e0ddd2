package com.welvavan.data.settings;

/**
 * A user on the signed-in user's blacklist.
 */
public class BlackUserInfo {
    public long userID;
    public String nick;
    public String avatar;
}
