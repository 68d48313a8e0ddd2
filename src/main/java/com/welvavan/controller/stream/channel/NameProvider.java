/*
 * Lets a channel report the event id it uses for a given context.
 */
package com.welvavan.controller.stream.channel;

public interface NameProvider<T>
{
    public String getUniqueId(T ctx);
}
