/*
 * Outermost stage of the chain. It clears and recreates the target directory, opens the archive
 * into the shared context, sums the uncompressed size and checks free space before passing the
 * task to the wrapped stage. It owns the archive's lifetime and closes it when the inner chain
 * finishes, fails or throws. It also turns per-entry progress from inner stages into task-wide
 * progress.
 */
package com.welvavan.compressor.utils.apk;

import com.welvavan.compressor.utils.DecompressListener;
import com.welvavan.compressor.utils.Decompressor;
import com.welvavan.compressor.utils.TaskInfo;
import com.welvavan.compressor.zlib.HpkArchive;
import com.welvavan.compressor.zlib.HpkEntry;
import com.welvavan.framework.base.exception.DeleteFileException;
import com.welvavan.framework.base.exception.MakeDirectoryException;
import com.welvavan.framework.base.exception.NoAvailableDiskSpaceException;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

public class HpkFileDecompressor implements Decompressor
{
    private static final String TAG = "HpkFileDecompressor";

    private final Decompressor mInputDecompressor;

    HpkFileDecompressor(Decompressor decompressor)
    {
        this.mInputDecompressor = decompressor;
    }

    @Override
    public void decompress(DecompressListener detector, TaskInfo taskInfo)
    {
        HpkTaskContext context = (HpkTaskContext) taskInfo;
        decompressHpk(detector, context);
    }

    /**
     * An existing target is deleted first, so each run starts from an empty folder. If deleting or
     * recreating it fails, the failure is reported before the archive is opened.
     */
    public void decompressHpk(final DecompressListener detector,
                              final HpkTaskContext context)
    {
        // 如果解压目录存在, 删除文件夹
        File target = new File(context.getTarget());
        if (target.exists() && !FileUtils.deleteFile(target))
        {
            detector.onFailure(new DeleteFileException());
            return;
        }

        boolean succ = FileUtils.mkdirs(context.getTarget());
        if (!succ)
        {
            detector.onFailure(new MakeDirectoryException());
            return;
        }

        HpkArchive hpkFile;
        try
        {
            hpkFile = new HpkArchive(context.getFile());
        }
        catch (IOException exception)
        {
            detector.onFailure(exception);
            return;
        }

        context.setHpkFile(hpkFile);

        // The total is the sum of every entry's getSize, info.txt included, which matches what the
        // stages add through context.increase. For example, 500 MB of entries with 300 MB free
        // fails with a shortfall of 200 MB.
        long total = 0;
        Enumeration<?> entries = hpkFile.entries();
        while (entries.hasMoreElements())
        {
            HpkEntry entry = (HpkEntry) entries.nextElement();
            total += entry.getSize();
        }
        context.setTotal(total);

        long availableSpace = FileUtils.getAvailableSpace(context.getTarget());
        if (total > availableSpace)
        {
            com.welvavan.compressor.utils.FileUtils.closeQuietly(hpkFile);
            detector.onFailure(new NoAvailableDiskSpaceException(total - availableSpace));
            return;
        }

        try
        {
            mInputDecompressor.decompress(new DecompressListener()
            {
                @Override
                public void onResult()
                {
                    // The archive is closed when the inner chain reports a result or a
                    // failure, or throws.
                    com.welvavan.compressor.utils.FileUtils.closeQuietly(hpkFile);
                    detector.onResult();
                }

                @Override
                public void onFailure(Throwable throwable)
                {
                    com.welvavan.compressor.utils.FileUtils.closeQuietly(hpkFile);
                    detector.onFailure(throwable);
                }

                @Override
                public void onProgressUpdate(String entry, long size, long progress, long total)
                {
                    // Replaces the inner stages' per-entry numbers with the context's accumulated
                    // progress and total, giving the caller one count for the whole archive.
                    detector.onProgressUpdate(entry, size, context.getProgress(),
                            context.getTotal());
                }
            }, context);
        }
        catch (Throwable throwable)
        {
            // Catches anything the inner chain throws synchronously, such as an unchecked
            // exception raised during extraction, and reports it as a failure.
            Logger.error(TAG, "decompress hpk failed", throwable);
            com.welvavan.compressor.utils.FileUtils.closeQuietly(hpkFile);
            detector.onFailure(throwable);
        }
    }
}
