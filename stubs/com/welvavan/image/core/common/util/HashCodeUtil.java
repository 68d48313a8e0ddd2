// Stand-in for the app's embedded image library: a hash code made from several values, equal for
// equal values.
package com.welvavan.image.core.common.util;

import java.util.Arrays;

public class HashCodeUtil
{
	public static int hashCode(Object... values)
	{
		return Arrays.hashCode(values);
	}
}
