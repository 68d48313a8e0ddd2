/*
 * Per-task state passed down the chain. File and target come from FileProgressInfo.
 * HpkFileDecompressor sets the archive before delegating, and HpkInfoDecompressor sets the info
 * text before HpkDataDecompressor reads it.
 */
package com.welvavan.compressor.utils.apk;

import com.welvavan.compressor.utils.FileProgressInfo;
import com.welvavan.compressor.zlib.HpkArchive;

import java.io.File;

public class HpkTaskContext extends FileProgressInfo
{
    private HpkInfoText infoText;
    private HpkArchive hpkFile;

    public HpkTaskContext(File file, String target)
    {
        super(file, target);
    }

    public void setInfoText(HpkInfoText infoText)
    {
        this.infoText = infoText;
    }

    public HpkInfoText getInfoText()
    {
        return infoText;
    }

    public void setHpkFile(HpkArchive hpkFile)
    {
        this.hpkFile = hpkFile;
    }

    public HpkArchive getHpkFile()
    {
        return hpkFile;
    }
}
