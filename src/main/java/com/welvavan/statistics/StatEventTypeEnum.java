package com.welvavan.statistics;

/**
 * Shape of a {@link StatEvent}: name only, name with one value, or name with a map of values.
 */
public enum StatEventTypeEnum
{
	SIMPLE,
	MULTI_PARAMS,
	MAP
}
