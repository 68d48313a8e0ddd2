/*
 * Collects timed event traces for one run in a concurrent queue and renders them as text. start
 * opens a trace with a start point. endEvent, failEvent and cancelEvent close the first trace with
 * a matching id. appendEvent adds an extra point, creating a trace without a start point if none
 * exists. toText prints one summary line per trace. toEventPoints merges the points of all traces,
 * sorts them by time, and prints each point with the gap since the one before it, plus the total
 * span.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.framework.base.utils.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

class EventLog
{
    private static final String TAG = "Events";

    /**
     * A concurrent queue lets traces be added and iterated from different threads without locking.
     * It keeps insertion order.
     */
    private ConcurrentLinkedQueue<EventTrace> events = new ConcurrentLinkedQueue<EventTrace>();

    /**
     * head is printed in the opening banner. dead, tips and error are printed in the closing line.
     */
    private String head;
    private String dead;
    private String tips;
    private Throwable error;

    public void setHead(String head)
    {
        this.head = head;
    }

    public void setDead(String dead)
    {
        this.dead = dead;
    }

    public void setError(Throwable error)
    {
        this.error = error;
    }

    public void setTips(String tips)
    {
        this.tips = tips;
    }

    /**
     * Starting the same id twice adds a second trace; nothing removes or merges duplicates.
     */
    public void start(String uniqueId)
    {
        Preconditions.checkNotNull(uniqueId);

        EventTrace trace = new EventTrace(uniqueId);
        events.add(trace);
    }

    /**
     * Only the first trace with this id in insertion order is ended. An unknown id is ignored.
     */
    public void endEvent(String uniqueId, Object result)
    {
        Preconditions.checkNotNull(uniqueId);

        for (EventTrace event : events)
        {
            if (uniqueId.equals(event.getId()))
            {
                event.end(result);
                break;
            }
        }
    }

    public void failEvent(String uniqueId, Throwable ex)
    {
        Preconditions.checkNotNull(uniqueId);

        for (EventTrace event : events)
        {
            if (uniqueId.equals(event.getId()))
            {
                event.fail(ex);
                break;
            }
        }
    }

    public void cancelEvent(String uniqueId)
    {
        Preconditions.checkNotNull(uniqueId);

        for (EventTrace event : events)
        {
            if (uniqueId.equals(event.getId()))
            {
                event.close(true);
                break;
            }
        }
    }

    private void addEvent(EventTrace trace)
    {
        Preconditions.checkNotNull(trace);

        events.add(trace);
    }

    /**
     * Extra data attaches to the first matching trace. If there is none, a new trace without a
     * start point is created to hold it.
     */
    public void appendEvent(String uniqueId, Object extra)
    {
        Preconditions.checkNotNull(uniqueId);

        boolean hasUniqueId = false;
        for (EventTrace event : events)
        {
            if (uniqueId.equals(event.getId()))
            {
                event.addEvent(extra);
                hasUniqueId = true;
                break;
            }
        }

        if (!hasUniqueId)
        {
            EventTrace trace = new EventTrace(uniqueId, false).addEvent(extra);
            addEvent(trace);
        }
    }

    /**
     * StringBuilder.append writes "null" for unset dead, tips or error values. This version prints
     * them anyway, while toEventPoints skips them.
     */
    public static String toText(EventLog events)
    {
        StringBuilder log = new StringBuilder();
        log.append(String.format(Locale.getDefault(), "----------- Event Begin : %s -----------\n", events.head));
        Iterator<EventTrace> itr = events.events.iterator();
        while (itr.hasNext())
        {
            EventTrace event = itr.next();
            log.append(String.format(Locale.getDefault(), "Event : %s", event.toString()));
            log.append("\n");
        }

        // The three values are joined with no separator between them.
        log.append("-------------- ").append(events.dead).append(events.tips).append(events.error).append(" --------------\n");

        return log.toString();
    }

    /**
     * Each point is copied out of its trace under that trace's lock, so sorting and printing do
     * not touch the live lists.
     */
    public static List<String> toEventPoints(EventLog input)
    {
        List<EventPoint> points = new ArrayList<EventPoint>();
        Iterator<EventTrace> itr = input.events.iterator();
        while (itr.hasNext())
        {
            EventTrace event = itr.next();
            points.addAll(event.copyPoints());
        }

        // Sorting uses EventPoint's start-time order, so points from different traces are
        // interleaved on one timeline.
        Collections.sort(points);
        
        List<String> output = new ArrayList<String>();
        output.add(String.format(Locale.getDefault(), "----------- Event Point : %s -----------\n", input.head));
        int count = 0;
        long prev = 0, head = 0, tail = 0;
        
        Iterator<EventPoint> itr2 = points.iterator();
        while (itr2.hasNext())
        {
            count++;
            EventPoint point = itr2.next();
            
            // The first point's gap is measured from itself, so it prints 0.
            if (count == 1)
            {
                head = point.startTime;
                prev = head;
            }
            
            // With a single point, count is 1 for both checks, so head equals tail and the total
            // span is 0. With no points, head and tail stay 0.
            if (count == points.size())
            {
                tail = point.startTime;
            }
            
            // Example: points at 100, 150 and 400 print gaps of 0, 50 and 250, and the closing
            // line shows 400 − 100 = 300.
            output.add(String.format(Locale.getDefault(), "Event : %s [Elasped : %d]\n", point.toString(),
                    (point.startTime - prev)));
            prev = point.startTime;
        }
        
        
        StringBuilder tailSt = new StringBuilder().append("-------------- ");
        if (input.dead != null)
        {
            tailSt.append(input.dead);
        }
        if (input.tips != null)
        {
            tailSt.append(input.tips);
        }
        if (input.error != null)
        {
            tailSt.append(input.error);
        }
        
        tailSt.append(String.format(Locale.getDefault(), " [Elasped : %d] ", (tail - head)));
        tailSt.append(" --------------\n");
        
        output.add(tailSt.toString());
        
        return output;
    }
}
