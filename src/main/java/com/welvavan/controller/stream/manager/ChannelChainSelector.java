/*
 * Chooses, by an order's file type, the chain of channels that turns that order into a downloaded
 * file, building each chain the first time it is asked for and reusing it afterwards. Every chain
 * is assembled through ChannelFactory, and each new channel takes the one made before it as its
 * input. The innermost part is the download stage from buildPrepareChain, then comes a
 * type-specific step and, for every type but plain files, an SDK check. After that come a rename,
 * a hand-off onto the shared ThreadHandoffQueue, merging of equal orders, printing, closing when
 * done and executor monitoring. The outermost channel is the output channel, which selectChain
 * returns.
 */
package com.welvavan.controller.stream.manager;

import com.welvavan.controller.stream.channel.ApkChannel;
import com.welvavan.controller.stream.channel.Channel;
import com.welvavan.controller.stream.channel.CloseOnDoneChannel;
import com.welvavan.controller.stream.channel.Crc32VerifyChannel;
import com.welvavan.controller.stream.channel.ConnectChannel;
import com.welvavan.controller.stream.channel.DownloadRecordReporterChannel;
import com.welvavan.controller.stream.channel.DownloadRetryChannel;
import com.welvavan.controller.stream.channel.ExecutorMonitorChannel;
import com.welvavan.controller.stream.channel.MultiplexChannel;
import com.welvavan.controller.stream.channel.NormalFileChannel;
import com.welvavan.controller.stream.channel.OrderChannelContext;
import com.welvavan.controller.stream.channel.PrepareFileChannel;
import com.welvavan.controller.stream.channel.RenameChannel2;
import com.welvavan.controller.stream.channel.ThreadHandoffChannel;
import com.welvavan.controller.stream.channel.ThreadHandoffQueue;
import com.welvavan.controller.stream.channel.TopLevelPrintChannel;
import com.welvavan.controller.stream.channel.UnpackHpkChannel;
import com.welvavan.controller.stream.channel.UnpackXapkChannel;
import com.welvavan.controller.stream.channel.UnpackZipChannel;
import com.welvavan.controller.stream.channel.VerifyApkUsesSdkChannel;
import com.welvavan.controller.stream.channel.WriteResponseChannel;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.base.utils.Preconditions;

import java.io.File;

public class ChannelChainSelector {
    /**
     * Creates every channel used here and supplies the recorder, controller and executor provider
     * that those channels need.
     */
    private final ChannelFactory channelFactory;
    /**
     * A single queue passed to the ThreadHandoffChannel of every chain, so hand-offs for all file
     * types pass through it.
     */
    private final ThreadHandoffQueue threadHandoffQueue;
    /**
     * Each chain field starts null and is filled on the first selectChain call for its file type,
     * then reused for every later order of that type.
     */
    private Channel apkChain;
    private Channel hpkChain;
    private Channel zipChain;
    private Channel xapkChain;
    private Channel normalFileChain;

    public ChannelChainSelector(ChannelFactory channelFactory, ThreadHandoffQueue threadHandoffChannelQueue) {
        this.channelFactory = Preconditions.checkNotNull(channelFactory);
        threadHandoffQueue = Preconditions.checkNotNull(threadHandoffChannelQueue);
    }

    /**
     * Built from the inside out: the prepare chain is innermost and the output channel made last
     * is the outermost, the one callers give an order to. The null check means the chain is built
     * only once and later calls return the cached one.
     */
    private Channel<File, OrderChannelContext> buildApkChain() {
        if (apkChain == null) {
            ApkChannel apkChannel = channelFactory.newApkChannel(buildPrepareChain());
            VerifyApkUsesSdkChannel verifyApkUsesSdkChannel = channelFactory.newVerifyApkUsesSdkChannel(apkChannel);
            RenameChannel2 renameChannel2 = channelFactory.newRenameChannel(verifyApkUsesSdkChannel);
            ThreadHandoffChannel threadHandoffChannel = channelFactory.newThreadHandoffChannel(renameChannel2, threadHandoffQueue);
            MultiplexChannel<File, Order> multiplexChannel = channelFactory.newMultiplexChannel(threadHandoffChannel);
            TopLevelPrintChannel topLevelPrintChannel = channelFactory.newTopLevelPrintChannel(multiplexChannel);
            CloseOnDoneChannel closeOnDoneChannel = channelFactory.newCloseOnDoneChannel(topLevelPrintChannel);
            ExecutorMonitorChannel executorMonitorChannel = channelFactory.newExecutorMonitorChannel(closeOnDoneChannel);
            apkChain = channelFactory.newOutputChannel(executorMonitorChannel);
        }
        return apkChain;
    }

    /**
     * Same layout as the APK chain, except that UnpackHpkChannel is the step that reads the
     * download result.
     */
    private Channel<File, OrderChannelContext> buildHpkChain() {
        if (hpkChain == null) {
            UnpackHpkChannel hpkChannel = channelFactory.newUnpackHpkChannel(buildPrepareChain());
            VerifyApkUsesSdkChannel verifyApkUsesSdkChannel = channelFactory.newVerifyApkUsesSdkChannel(hpkChannel);
            RenameChannel2 renameChannel2 = channelFactory.newRenameChannel(verifyApkUsesSdkChannel);
            ThreadHandoffChannel threadHandoffChannel = channelFactory.newThreadHandoffChannel(renameChannel2, threadHandoffQueue);
            MultiplexChannel<File, Order> multiplexChannel = channelFactory.newMultiplexChannel(threadHandoffChannel);
            TopLevelPrintChannel topLevelPrintChannel = channelFactory.newTopLevelPrintChannel(multiplexChannel);
            CloseOnDoneChannel closeOnDoneChannel = channelFactory.newCloseOnDoneChannel(topLevelPrintChannel);
            ExecutorMonitorChannel executorMonitorChannel = channelFactory.newExecutorMonitorChannel(closeOnDoneChannel);
            hpkChain = channelFactory.newOutputChannel(executorMonitorChannel);
        }
        return hpkChain;
    }

    /**
     * Differs from the APK chain only in the step directly above the prepare chain, here
     * UnpackZipChannel.
     */
    private Channel<File, OrderChannelContext> buildZipChain() {
        if (zipChain == null) {
            UnpackZipChannel zipChannel = channelFactory.newUnpackZipChannel(buildPrepareChain());
            VerifyApkUsesSdkChannel verifyApkUsesSdkChannel = channelFactory.newVerifyApkUsesSdkChannel(zipChannel);
            RenameChannel2 renameChannel2 = channelFactory.newRenameChannel(verifyApkUsesSdkChannel);
            ThreadHandoffChannel threadHandoffChannel = channelFactory.newThreadHandoffChannel(renameChannel2, threadHandoffQueue);
            MultiplexChannel<File, Order> multiplexChannel = channelFactory.newMultiplexChannel(threadHandoffChannel);
            TopLevelPrintChannel topLevelPrintChannel = channelFactory.newTopLevelPrintChannel(multiplexChannel);
            CloseOnDoneChannel closeOnDoneChannel = channelFactory.newCloseOnDoneChannel(topLevelPrintChannel);
            ExecutorMonitorChannel executorMonitorChannel = channelFactory.newExecutorMonitorChannel(closeOnDoneChannel);
            zipChain = channelFactory.newOutputChannel(executorMonitorChannel);
        }
        return zipChain;
    }

    /**
     * Differs from the APK chain only in the step directly above the prepare chain, here
     * UnpackXapkChannel.
     */
    private Channel<File, OrderChannelContext> buildXapkChain() {
        if (xapkChain == null) {
            UnpackXapkChannel xapkChannel = channelFactory.newUnpackXapkChannel(buildPrepareChain());
            VerifyApkUsesSdkChannel verifyApkUsesSdkChannel = channelFactory.newVerifyApkUsesSdkChannel(xapkChannel);
            RenameChannel2 renameChannel2 = channelFactory.newRenameChannel(verifyApkUsesSdkChannel);
            ThreadHandoffChannel threadHandoffChannel = channelFactory.newThreadHandoffChannel(renameChannel2, threadHandoffQueue);
            MultiplexChannel<File, Order> multiplexChannel = channelFactory.newMultiplexChannel(threadHandoffChannel);
            TopLevelPrintChannel topLevelPrintChannel = channelFactory.newTopLevelPrintChannel(multiplexChannel);
            CloseOnDoneChannel closeOnDoneChannel = channelFactory.newCloseOnDoneChannel(topLevelPrintChannel);
            ExecutorMonitorChannel executorMonitorChannel = channelFactory.newExecutorMonitorChannel(closeOnDoneChannel);
            xapkChain = channelFactory.newOutputChannel(executorMonitorChannel);
        }
        return xapkChain;
    }

    /**
     * The only chain without VerifyApkUsesSdkChannel; the rename step takes the file straight from
     * NormalFileChannel.
     */
    private Channel<File, OrderChannelContext> buildNormalFileChain() {
        if (normalFileChain == null) {
            NormalFileChannel newNormalFileChannel = channelFactory.newNormalFileChannel(buildPrepareChain());
            RenameChannel2 renameChannel2 = channelFactory.newRenameChannel(newNormalFileChannel);
            ThreadHandoffChannel threadHandoffChannel = channelFactory.newThreadHandoffChannel(renameChannel2, threadHandoffQueue);
            MultiplexChannel<File, Order> multiplexChannel = channelFactory.newMultiplexChannel(threadHandoffChannel);
            TopLevelPrintChannel topLevelPrintChannel = channelFactory.newTopLevelPrintChannel(multiplexChannel);
            CloseOnDoneChannel closeOnDoneChannel = channelFactory.newCloseOnDoneChannel(topLevelPrintChannel);
            ExecutorMonitorChannel executorMonitorChannel = channelFactory.newExecutorMonitorChannel(closeOnDoneChannel);
            normalFileChain = channelFactory.newOutputChannel(executorMonitorChannel);
        }
        return normalFileChain;
    }

    // download part shared by all chains: prepare, connect, read response, retry, record, crc32 check
    private Channel buildPrepareChain() {
        // RecordPrepareChannel has no input, so it is where the chain begins. Each call creates
        // new instances, so the five chains do not share these channel objects.
        PrepareFileChannel prepareChannel = channelFactory.newPrepareFileChannel(channelFactory.newRecordPrepareChannel());
        ConnectChannel networkChannel = channelFactory.newConnectChannel(prepareChannel);
        WriteResponseChannel downloadReadResponseChannel = channelFactory.newWriteResponseChannel(networkChannel);
        DownloadRetryChannel retryNetworkChannel = channelFactory.newDownloadRetryChannel(downloadReadResponseChannel);
        DownloadRecordReporterChannel recordReporterChannel = channelFactory.newDownloadRecordReporterChannel(retryNetworkChannel);
        Crc32VerifyChannel crc32VerifyChannel = channelFactory.newCrc32VerifyChannel(recordReporterChannel);
        return crc32VerifyChannel;
    }

    /**
     * Compares the order's file type by identity with four values; any other value, null included,
     * gets the normal-file chain. For example, an HPK order gets hpkChain, which is built on first
     * use and cached.
     */
    public Channel<File, OrderChannelContext> selectChain(Order order) {
        Channel<File, OrderChannelContext> chain;
        if (order.getFileType() == FileType.APK_OR_RPK) {
            chain = buildApkChain();
        } else if (order.getFileType() == FileType.HPK) {
            chain = buildHpkChain();
        } else if (order.getFileType() == FileType.ZIP) {
            chain = buildZipChain();
        } else if (order.getFileType() == FileType.XAPK_OR_APKS) {
            chain = buildXapkChain();
        } else {
            chain = buildNormalFileChain();
        }
        return chain;
    }
}
