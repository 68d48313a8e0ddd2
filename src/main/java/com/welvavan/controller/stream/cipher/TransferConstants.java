/*
 * Holds the shared 8192-byte size of pooled transfer buffers, also the length of the leading
 * region XorRateLimitedReader transforms.
 */
package com.welvavan.controller.stream.cipher;

/**
 * {@link com.welvavan.controller.stream.cipher}包中的常量
 */
public class TransferConstants {

    public static final int BUFFER_SIZE = 8192;

}
