/*
 * Lazily created singleton that exposes native decryption and signing. The holder class builds the
 * instance on the first getInstance call, and its constructor loads the native library through
 * CompressorLoader before decrypt or sign can reach the native methods.
 */
package com.welvavan.compressor;

import com.welvavan.CompressorLoader;
import com.welvavan.framework.base.utils.StringUtils;

public class HlxRequestSign {

    private HlxRequestSign() {
        CompressorLoader.loadCompressor();
    }

    private static class InstanceHolder {

        private static final HlxRequestSign instance = new HlxRequestSign();
    }

    public static HlxRequestSign getInstance() {
        return InstanceHolder.instance;
    }

    public String decrypt(String encodeTxt) {
        // Input that StringUtils.isEmpty accepts returns "" without a native call.
        return StringUtils.isEmpty(encodeTxt) ? "" : bbsDecrypt(encodeTxt);
    }

    public String sign(String sortedParamStr) {
        return generateSignature(sortedParamStr);
    }

    private static native String bbsDecrypt(String encodeTxt);

    private static native String generateSignature(String sortedParamStr);
}
