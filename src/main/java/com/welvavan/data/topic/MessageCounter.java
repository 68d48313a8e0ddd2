package com.welvavan.data.topic;

import com.welvavan.HTApplication;
import com.welvavan.data.message.MsgCounts;

/**
 * Reads the signed-in user's unread message count for badges.
 */
public class MessageCounter {
    private static final MessageCounter instance = new MessageCounter();

    public static MessageCounter getInstance() {
        return instance;
    }

    /**
     * All unread messages, 0 before the first counts arrive.
     */
    public int getCount() {
        MsgCounts counts = HTApplication.getMsgCounts();
        return counts == null ? 0 : (int) counts.getAll();
    }
}
