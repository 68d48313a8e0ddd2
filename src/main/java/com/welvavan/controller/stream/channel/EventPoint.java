/*
 * An immutable timestamped marker: a label, a time in milliseconds and an optional payload,
 * ordered by time for merged timelines.
 */
package com.welvavan.controller.stream.channel;

import android.support.annotation.NonNull;

public class EventPoint implements Comparable
{
    final long startTime;
    final String uniqueId;
    final Object extra;

    public EventPoint(String uniqueId, long start)
    {
        this(uniqueId, start, null);
    }

    public EventPoint(String unique, long start, Object extra)
    {
        this.uniqueId = unique;
        this.startTime = start;
        this.extra = extra;
    }

    @Override
    public int compareTo(@NonNull Object another) 
    {
        return compareStartTo((EventPoint)another);
    }
    
    public int compareStartTo(@NonNull EventPoint another)
    {
        // Orders by startTime ascending. For example, 150 compared with 100 gives 50, a positive
        // value.
        return (int) (startTime - another.startTime);
    }
    
    @Override
    public String toString()
    {
        return "EventPoint {  id = " + uniqueId + ", start = " + startTime
                + ", extra = " + extra + " } ";
    }
    
    /**
     * The copy shares the same extra object; only the point itself is new.
     */
    protected EventPoint copy()
    {
        EventPoint copy = new EventPoint(uniqueId, startTime, extra);
        
        return copy;
    }
    
    /**
     * Returns copy() directly instead of calling Object.clone, so Cloneable is not needed and the
     * exception is never thrown here.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException 
    {
        return copy();
    }
}
