package com.welvavan.compressor.zlib;

/**
 * The encoding of hpk entries. An hpk is a zip archive whose entries hold their data with the
 * start encoded: each byte at entry position p below both the block size (16 KB) and the entry
 * size rounded down to a multiple of 4 is XORed with KEY[p % 4], the 4-byte key the download XOR
 * reader also uses. XOR is its own inverse, so the same call encodes and decodes.
 */
public class HpkEncode {

    private static final byte[] KEY = {0, 0, (byte) 186, (byte) 252};

    /**
     * Encodes or decodes one chunk of an entry in place.
     *
     * @param buffer      the chunk
     * @param length      bytes of the chunk in use
     * @param blockSize   only positions below this are encoded
     * @param entryOffset the chunk's position in the entry
     * @param entryLength size of the entry
     * @param bound       the entry size rounded down to a multiple of 4
     */
    public static void encode(byte[] buffer, int length, int blockSize, long entryOffset, long entryLength,
            long bound) {
        long end = Math.min(Math.min(blockSize, bound), entryLength);
        for (int i = 0; i < length; i++) {
            long position = entryOffset + i;
            if (position >= end) {
                break;
            }
            buffer[i] ^= KEY[(int) (position % 4)];
        }
    }
}
