package com.welvavan.framework.base.utils;

public interface Predicate<T>
{
	boolean apply(T input);
}
