/*
 * Hands out one id per prefix, built from the prefix and a counter shared by all prefixes. For
 * example, the first call for "record-report" returns "record-report-0", every later call for that
 * prefix returns the same value, and a second prefix then gets suffix 1.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class UniqueIdGenerator
{
    private AtomicLong counter = new AtomicLong();
    private Map<String, String> uniqueIds = new ConcurrentHashMap<String, String>();
    public String generateUniqueId(String prefix)
    {
        // A null prefix fails the null check before the map lookup.
        String id = uniqueIds.get(Preconditions.checkNotNull(prefix));
        if (StringUtils.isEmpty(id))
        {
            // The counter only advances when a prefix is seen for the first time, so the suffixes
            // follow the order in which prefixes first appear.
            id = prefix + '-' + counter.getAndIncrement();
            uniqueIds.put(prefix, id);
        }

        return id;
    }
}
