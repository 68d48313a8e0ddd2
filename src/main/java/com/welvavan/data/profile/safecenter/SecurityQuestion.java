package com.welvavan.data.profile.safecenter;

/**
 * A security question an account can be protected with.
 */
public class SecurityQuestion {
    public int id;
    public String title;
}
