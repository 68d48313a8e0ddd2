package com.welvavan.statistics;

/**
 * Analytics channel a {@link StatEvent} goes to.
 */
public enum StatChannelEnum
{
	UMENG
}
