package com.welvavan.framework.base.utils;

/**
 * Assorted constants for figuring out how many bytes are represented by a numeric type.
 */
public class SizeConstants
{

    /**
     * The number of bytes in a kilobyte.
     */
    public static final int BYTES_PER_KB = 1024;

    /**
     * The number of bytes in a megabyte.
     */
    public static final int BYTES_PER_MB = 1024 * 1024;

    private SizeConstants()
    {
        // prevent instantiation as this class represents static constants
    }

}
