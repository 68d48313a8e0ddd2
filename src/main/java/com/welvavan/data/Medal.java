package com.welvavan.data;

/**
 * A medal shown beside a user: its image url.
 */
public class Medal {
    public String url;

    public String getUrl() {
        return url;
    }
}
