package com.welvavan.data;

/**
 * One feedback type the user can pick: its id, title and the tip shown under it.
 */
public class FeedItem {
    private int id;
    private String title;
    private String tip;

    public FeedItem(int id, String title, String tip) {
        this.id = id;
        this.title = title;
        this.tip = tip;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTip() {
        return tip;
    }
}
