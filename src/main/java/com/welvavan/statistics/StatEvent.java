/*
 * Describes one statistics event, with the constructor chosen setting eventType: a name alone
 * gives SIMPLE, a name plus singleValue gives MULTI_PARAMS, and a name plus a map gives MAP, with
 * the entries copied into its own HashMap. All three constructors fix channel to UMENG. params is
 * a public mutable map that getParams returns directly.
 */
package com.welvavan.statistics;

import android.support.annotation.NonNull;

import com.welvavan.framework.base.utils.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件触发类
 */
public class StatEvent {

    public final String eventName;

    public final StatChannelEnum channel;

    public StatEventTypeEnum eventType;
    public Map<String, String> params = new HashMap<>();
    public String singleValue;

    public StatEvent(String eventName) {
        this.eventName = eventName;
        this.channel = StatChannelEnum.UMENG;
        eventType = StatEventTypeEnum.SIMPLE;
    }

    public StatEvent(String eventName, String singleValue) {
        this.eventName = eventName;
        this.channel = StatChannelEnum.UMENG;
        this.singleValue = singleValue;
        eventType = StatEventTypeEnum.MULTI_PARAMS;
    }

    public StatEvent(String eventName, @NonNull Map<String, String> params) {
        Preconditions.checkNotNull(params);
        this.eventName = eventName;
        this.channel = StatChannelEnum.UMENG;
        this.params.putAll(params);
        eventType = StatEventTypeEnum.MAP;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
