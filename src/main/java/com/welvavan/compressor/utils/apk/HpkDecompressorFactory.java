/*
 * Loads the compressor through CompressorLoader, then nests the stages. Callers start at
 * HpkFileDecompressor, which hands off inward through ApkDecompressor and HpkDataDecompressor to
 * HpkInfoDecompressor.
 */
package com.welvavan.compressor.utils.apk;

import com.welvavan.CompressorLoader;

public class HpkDecompressorFactory
{
    public static HpkFileDecompressor createDecompressor()
    {
        CompressorLoader.loadCompressor();

        HpkInfoDecompressor infoDecompressor = new HpkInfoDecompressor();
        HpkDataDecompressor dataDecompressor = new HpkDataDecompressor(infoDecompressor);
        ApkDecompressor apkDecompressor = new ApkDecompressor(dataDecompressor);
        HpkFileDecompressor decompressor = new HpkFileDecompressor(apkDecompressor);
        return decompressor;
    }
}
