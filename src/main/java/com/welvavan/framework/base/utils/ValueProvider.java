package com.welvavan.framework.base.utils;

/** A provider of an int value such as a resource id. */
public interface ValueProvider extends Provider<Integer>
{
}
