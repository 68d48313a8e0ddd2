/*
 * Maps three comment kinds to the integer codes 1 to 3 and converts a code back to its kind.
 */
package com.welvavan.data;

public enum CommentType {
    GAME(1), GAME_TOPIC(2), TOOL_TOPIC(3);

    public final int value;

    private CommentType(int value) {
        this.value = value;
    }

    /**
     * Any unmatched code, such as 0 or 9, falls back to GAME.
     */
    public static CommentType fromValue(int value) {
        return value == GAME_TOPIC.value ? GAME_TOPIC : value ==
                TOOL_TOPIC.value ? TOOL_TOPIC : GAME;
    }
}
