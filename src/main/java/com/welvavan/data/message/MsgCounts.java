package com.welvavan.data.message;

import com.welvavan.data.JsonParcels;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Unread message counts of the signed-in user: all of them, and by kind (system, replies, topic,
 * game comment, game comment praise).
 */
public class MsgCounts implements Serializable {
    private static final long serialVersionUID = 1L;
    private long all;
    private long sys;
    private long reply;
    private long topic;
    private long game;
    private long gamePraise;

    public MsgCounts() {
    }

    public MsgCounts(JSONObject json) {
        if (json != null) {
            JsonParcels.fill(this, json.toString());
        }
    }

    public long getAll() {
        return all;
    }

    public long getSys() {
        return sys;
    }

    /**
     * Sets the unread system messages; the total changes by the same amount.
     */
    public void setSys(long sys) {
        all = Math.max(0, all + sys - this.sys);
        this.sys = sys;
    }

    public long getReply() {
        return reply;
    }

    public long getTopic() {
        return topic;
    }

    public long getGame() {
        return game;
    }

    public long getGamePraise() {
        return gamePraise;
    }
}
