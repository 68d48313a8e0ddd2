/*
 * Parsed contents of info.txt: a name, the sdcard-relative destination, and the entry-name prefix
 * that selects payload entries. throwable is non-null when reading failed.
 */
package com.welvavan.compressor.utils.apk;

public class HpkInfoText
{
    public String name;
    public String sdcardPath;
    public String internalPath;
    public Throwable throwable;

    @Override
    public String toString()
    {
        return "HpkInfoText{" +
                "name='" + name + '\'' +
                ", sdcardPath='" + sdcardPath + '\'' +
                ", internalPath='" + internalPath + '\'' +
                ", throwable=" + throwable +
                '}';
    }
}
