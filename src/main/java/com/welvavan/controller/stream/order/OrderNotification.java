/*
 * Immutable notification settings for an order: text, a positive icon value and an intent class
 * name. create fills in the icon and intent class from the StreamManager singleton.
 */
package com.welvavan.controller.stream.order;

import android.support.annotation.NonNull;

import com.welvavan.controller.stream.manager.StreamManager;
import com.welvavan.framework.base.utils.Preconditions;

public class OrderNotification {

    private final String text;

    private final int icon;

    private final String intentClass;

    public OrderNotification(@NonNull String text, int icon, @NonNull String intentClass) {
        Preconditions.checkNotNull(text);
        Preconditions.checkArgument(icon > 0);
        Preconditions.checkNotNull(intentClass);
        this.text = text;
        this.icon = icon;
        this.intentClass = intentClass;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }

    public String getIntentClass() {
        return intentClass;
    }

    public static OrderNotification create(@NonNull String text) {
        Preconditions.checkNotNull(text);
        // The StreamManager values go through the same constructor checks, so create throws if the
        // manager's icon is not positive or its intent class is null.
        return new OrderNotification(text, StreamManager.getInstance().getNotificationIcon(),
                StreamManager.getInstance().getIntentClass());
    }
}
