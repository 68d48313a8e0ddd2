/*
 * Extracts the archive's info.txt into the target directory, parses it and stores the result on
 * the context. The data stage later reads internalPath and sdcardPath from that result. The
 * archive must already be open in the context, and success is reported only after parsing
 * succeeds.
 */
package com.welvavan.compressor.utils.apk;

import com.welvavan.compressor.utils.DecompressListener;
import com.welvavan.compressor.utils.Decompressor;
import com.welvavan.compressor.utils.TaskInfo;
import com.welvavan.compressor.zlib.HpkArchive;
import com.welvavan.compressor.zlib.HpkEncode;
import com.welvavan.compressor.zlib.HpkEntry;
import com.welvavan.framework.base.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class HpkInfoDecompressor implements Decompressor
{
    @Override
    public void decompress(DecompressListener detector, TaskInfo taskInfo)
    {
        decompressInfo(detector, (HpkTaskContext) taskInfo);
    }

    public void decompressInfo(DecompressListener detector, HpkTaskContext context)
    {
        boolean mkdir = FileUtils.mkdirs(context.getTarget());

        if (!mkdir)
        {
            detector.onFailure(new FileNotFoundException("make dir failed"));
            return;
        }

        HpkArchive hpkFile = context.getHpkFile();
        // The entry is looked up by the fixed name info.txt and written to target/info.txt.
        HpkEntry entry = hpkFile.getEntry("info.txt");
        long size = entry.getSize();
        String infoPath = context.getTarget() + File.separator + entry.getName();
        boolean createFile = com.welvavan.compressor.utils.FileUtils.createFileIfAbsent(entry, infoPath);
        if (!createFile)
        {
            detector.onFailure(new FileNotFoundException("make dir or create file failed"));
            return;
        }

        try (InputStream in = hpkFile.getInputStream(entry);
             OutputStream out = new BufferedOutputStream(new FileOutputStream(infoPath)))
        {
            byte[] buffer = new byte[32768];
            long readSize = 0;
            long entrySize = entry.getSize();
            // Uses the same per-chunk HpkEncode call as the data stage: bound is the size rounded
            // down to a multiple of 4, and readSize is the chunk's offset.
            long bound = entrySize - (entrySize % 4);

            int bufferSize;
            while ((bufferSize = in.read(buffer, 0, 32768)) > 0)
            {
                HpkEncode.encode(buffer, bufferSize, 16384, readSize, entrySize, bound);
                out.write(buffer, 0, bufferSize);
                readSize += bufferSize;
                // These bytes count toward task-wide progress, since info.txt is part of the outer
                // stage's total.
                context.increase(bufferSize);
                detector.onProgressUpdate(entry.getName(), bufferSize, readSize, size);
            }

            out.flush();
            out.close();
            in.close();
        }
        catch (IOException exception)
        {
            detector.onFailure(new FileNotFoundException("decompress info txt succ"));
            return;
        }

        HpkInfoText infoTxt = com.welvavan.compressor.utils.FileUtils.readInfoTxt(infoPath);
        // readInfoTxt reports problems through the throwable field instead of throwing, and the
        // info text is stored on the context only when that field is null.
        if (infoTxt.throwable != null)
        {
            detector.onFailure(infoTxt.throwable);
        }
        else
        {
            context.setInfoText(infoTxt);
            detector.onResult();
        }
    }
}
