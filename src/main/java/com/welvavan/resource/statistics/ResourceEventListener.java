package com.welvavan.resource.statistics;

/**
 * The meaning and count of params depend on eventId.
 */
public interface ResourceEventListener {

    /**
     * 资源事件回调
     *
     * @param eventId 事件id
     */
    void onEvent(int eventId, Object... params);
}
