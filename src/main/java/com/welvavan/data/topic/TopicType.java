package com.welvavan.data.topic;

/**
 * Kind of resource topics: game topics or tool topics. value travels in intents.
 */
public enum TopicType {
    GAME(1), TOOL(2);

    public final int value;

    TopicType(int value) {
        this.value = value;
    }

    /**
     * The kind with this value; GAME for any other value.
     */
    public static TopicType fromValue(int value) {
        return value == TOOL.value ? TOOL : GAME;
    }
}
