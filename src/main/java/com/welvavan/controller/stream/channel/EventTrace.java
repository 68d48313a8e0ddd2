/*
 * Records the life of one event: a start time, a synchronized list of timestamped points, and an
 * outcome set by end, fail or close, each of which adds a point and records the elapsed time.
 * Points are labelled by formatting the event id with a suffix such as "-start" or "-err".
 * copyPoints hands out copies under the list lock for merging into a timeline.
 */
package com.welvavan.controller.stream.channel;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class EventTrace
{
    /**
     * For example, an id of "record-report-0" yields points labelled "record-report-0-start",
     * "record-report-0-end" and so on.
     */
    private static final String START_FORMAT = "%s-start";
    private static final String END_FORMAT = "%s-end";
    private static final String ERROR_FORMAT = "%s-err";
    private static final String CLOSE_FORMAT = "%s-close";
    private static final String EVENT_FORMAT = "%s-event";

    private final String uniqueId;
    private final long startTime;
    private long endTime;
    private List<EventPoint> points;
    private Object result;
    private Throwable error;
    private long mElapsed;
    private boolean mCanceled = false;

    /**
     * With trace false, no start point is added, though startTime is still taken and used for
     * elapsed time.
     */
    public EventTrace(String id, boolean trace)
    {
        uniqueId = id;
        startTime = SystemClock.elapsedRealtime();
        
        // A synchronized list lets points be added from several threads, but iteration still has
        // to lock the list itself, as copyPoints does.
        points = Collections.synchronizedList(new ArrayList<EventPoint>());
        if (trace)
        {
            points.add(new EventPoint(String.format(Locale.getDefault(), START_FORMAT, uniqueId), startTime));
        }
    }
    
    public EventTrace(String id)
    {
        this(id, true);
    }
    
    /**
     * end, fail and close each overwrite endTime and the elapsed time. If more than one is called,
     * the last call wins while all of their points remain.
     */
    public void end(Object result)
    {
        this.result = result;
        endTime = SystemClock.elapsedRealtime();
        mElapsed = endTime - startTime;
        
        points.add(new EventPoint(String.format(Locale.getDefault(), END_FORMAT, uniqueId), endTime, result));
    }

    public Object getResult()
    {
        return result;
    }

    public void fail(Throwable ex)
    {
        this.error = ex;
        endTime = SystemClock.elapsedRealtime();
        mElapsed = endTime - startTime;
        
        points.add(new EventPoint(String.format(Locale.getDefault(), ERROR_FORMAT, uniqueId), endTime, ex));
    }

    public Throwable getError()
    {
        return error;
    }

    /**
     * The canceled flag is stored but this class does not read it.
     */
    public void close(boolean canceled)
    {
        mCanceled = canceled;
        endTime = SystemClock.elapsedRealtime();
        mElapsed = endTime - startTime;
        
        points.add(new EventPoint(String.format(Locale.getDefault(), CLOSE_FORMAT, uniqueId), endTime));
    }

    public String getId()
    {
        return uniqueId;
    }

    public long getElapsed()
    {
        return mElapsed;
    }

    /**
     * Locking on the list for the whole loop prevents a ConcurrentModificationException if another
     * thread adds a point during the copy.
     */
    public List<EventPoint> copyPoints()
    {
        List<EventPoint> output = new ArrayList<EventPoint>();
        synchronized (points)
        {
            for (EventPoint point : points)
            {
                output.add(point.copy());
            }
        }
        
        return output;
    }
    
    /**
     * Returns this so a new trace can be created and given its first point in one expression.
     */
    public EventTrace addEvent(Object extra)
    {
        points.add(new EventPoint(String.format(Locale.getDefault(), EVENT_FORMAT, uniqueId), SystemClock.elapsedRealtime(), extra));
        
        return this;
    }
    
    @Override
    public String toString()
    {
        return "Event {  id = " + uniqueId + ", elapsed = " + mElapsed + ", result = " + result + ", throwable = "
                + error + " } ";
    }
}
