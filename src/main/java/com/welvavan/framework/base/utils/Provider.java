package com.welvavan.framework.base.utils;

/** Supplies a value on demand. */
public interface Provider<T>
{
	T get();
}
