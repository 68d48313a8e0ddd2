/*
 * Creates each channel type used in the download chains and injects the shared collaborators it
 * holds, so callers pass only the inner channel. The DownloadRecorder goes to the channels that
 * read or write download records, the DownloadController to the connect step, and the
 * ExecutorsProvider to the executor monitor. Generic parameters carry the input channel's value
 * and context types through to each wrapper.
 */
package com.welvavan.controller.stream.manager;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.channel.ApkChannel;
import com.welvavan.controller.stream.channel.Channel;
import com.welvavan.controller.stream.channel.ChannelContext;
import com.welvavan.controller.stream.channel.CloseOnDoneChannel;
import com.welvavan.controller.stream.channel.ConnectChannel;
import com.welvavan.controller.stream.channel.Crc32VerifyChannel;
import com.welvavan.controller.stream.channel.DownloadRecordReporterChannel;
import com.welvavan.controller.stream.channel.DownloadRetryChannel;
import com.welvavan.controller.stream.channel.ExecutorMonitorChannel;
import com.welvavan.controller.stream.channel.MultiplexChannel;
import com.welvavan.controller.stream.channel.NormalFileChannel;
import com.welvavan.controller.stream.channel.OrderChannelContext;
import com.welvavan.controller.stream.channel.OrderInputChannel;
import com.welvavan.controller.stream.channel.OutputChannel;
import com.welvavan.controller.stream.channel.PrepareFileChannel;
import com.welvavan.controller.stream.channel.PrepareState;
import com.welvavan.controller.stream.channel.RecordPrepareChannel;
import com.welvavan.controller.stream.channel.RenameChannel2;
import com.welvavan.controller.stream.channel.ThreadHandoffChannel;
import com.welvavan.controller.stream.channel.ThreadHandoffQueue;
import com.welvavan.controller.stream.channel.TopLevelPrintChannel;
import com.welvavan.controller.stream.channel.UnpackHpkChannel;
import com.welvavan.controller.stream.channel.UnpackXapkChannel;
import com.welvavan.controller.stream.channel.UnpackZipChannel;
import com.welvavan.controller.stream.channel.VerifyApkUsesSdkChannel;
import com.welvavan.controller.stream.channel.WriteResponseChannel;
import com.welvavan.controller.stream.download.DownloadController;
import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.controller.stream.f.DownloadRecorder;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.base.executors.ExecutorsProvider;
import com.welvavan.framework.base.utils.Preconditions;

import java.io.File;

public class ChannelFactory {
    private final ExecutorsProvider uiThreadImmediateExecutorService;
    private final DownloadController downloader;
    private final DownloadRecorder recorder;

    /**
     * Only the executor provider and the download controller go through checkNotNull; the recorder
     * is stored as it is passed.
     */
    public ChannelFactory(ExecutorsProvider uiThreadImmediateExecutorService, DownloadController downloader, DownloadRecorder recorder) {
        this.uiThreadImmediateExecutorService = Preconditions.checkNotNull(uiThreadImmediateExecutorService);
        this.downloader = Preconditions.checkNotNull(downloader);
        this.recorder = recorder;
    }

    /**
     * Its input must produce a File, which is why the selector puts it above the type-specific
     * steps, and those steps take DownloadResult input.
     */
    public <T extends OrderChannelContext> VerifyApkUsesSdkChannel<T> newVerifyApkUsesSdkChannel(Channel<File, T> inputChannel) {
        return new VerifyApkUsesSdkChannel<>(inputChannel);
    }

    /**
     * This step and those made by the next four methods all take a channel that produces a
     * DownloadResult, together with the shared recorder.
     */
    public <T extends OrderChannelContext> ApkChannel<T> newApkChannel(Channel<DownloadResult, T> inputChannelIn) {
        return new ApkChannel<>(recorder, inputChannelIn);
    }

    public <T extends OrderChannelContext> NormalFileChannel<T> newNormalFileChannel(Channel<DownloadResult, T> inputChannel) {
        return new NormalFileChannel<>(recorder, inputChannel);
    }

    public <T extends OrderChannelContext> UnpackHpkChannel<T> newUnpackHpkChannel(Channel<DownloadResult, T> inputChannel) {
        return new UnpackHpkChannel<>(recorder, inputChannel);
    }

    public <T extends OrderChannelContext> UnpackZipChannel<T> newUnpackZipChannel(Channel<DownloadResult, T> inputChannel) {
        return new UnpackZipChannel<>(recorder, inputChannel);
    }

    public <T extends OrderChannelContext> UnpackXapkChannel<T> newUnpackXapkChannel(Channel<DownloadResult, T> inputChannel) {
        return new UnpackXapkChannel<>(recorder, inputChannel);
    }

    public <T extends OrderChannelContext> RenameChannel2<T> newRenameChannel(Channel<File, T> inputChannel) {
        return new RenameChannel2<>(recorder, inputChannel);
    }

    public <T extends OrderChannelContext> WriteResponseChannel<T> newWriteResponseChannel(Channel<DownloadResult, T> inputChannel) {
        WriteResponseChannel downloadReadResponseChannel = new WriteResponseChannel<>(inputChannel);
        return downloadReadResponseChannel;
    }

    public <T extends OrderChannelContext> Crc32VerifyChannel<T> newCrc32VerifyChannel(Channel<DownloadResult, T> inputChannel) {
        return new Crc32VerifyChannel<>(inputChannel);
    }

    public <T extends OrderChannelContext> DownloadRecordReporterChannel<T> newDownloadRecordReporterChannel(Channel<DownloadResult, T> inputChannel) {
        return new DownloadRecordReporterChannel<>(inputChannel, recorder);
    }

    /**
     * The only channel given the DownloadController; its input produces PrepareState values.
     */
    public <T extends OrderChannelContext> ConnectChannel<T> newConnectChannel(Channel<PrepareState, T> inputChannel) {
        return new ConnectChannel<>(inputChannel, downloader);
    }

    public <T extends OrderChannelContext> DownloadRetryChannel<T> newDownloadRetryChannel(Channel<DownloadResult, T> inputChannel) {
        return new DownloadRetryChannel<>(inputChannel, recorder);
    }

    public <T, P extends ChannelContext> OutputChannel<T, P> newOutputChannel(Channel<T, P> inputChannel) {
        // The outermost step: its input is the context's order and it hands the file out unchanged.
        return new OrderInputChannel(inputChannel);
    }

    /**
     * The factory keeps no queue of its own; whichever queue the caller passes is the one the
     * hand-off uses.
     */
    public <T, P extends ChannelContext> ThreadHandoffChannel<T, P> newThreadHandoffChannel(Channel<T, P> inputChannel, ThreadHandoffQueue queue) {
        return new ThreadHandoffChannel<T, P>(inputChannel, queue);
    }

    public TopLevelPrintChannel newTopLevelPrintChannel(Channel<File, OrderChannelContext> channel) {
        return new TopLevelPrintChannel(channel);
    }

    /**
     * Requests for equal orders share one download; the file is handed to each of them as it is.
     */
    public MultiplexChannel<File, Order> newMultiplexChannel(Channel<File, OrderChannelContext> inputChannel) {
        // Keying by context.getOrder() means that Order's equality decides which requests are
        // merged into one download.
        return new MultiplexChannel<File, Order>(inputChannel) {
            @Override
            protected Order createKey(OrderChannelContext context) {
                return context.getOrder();
            }

            @Override
            protected File copyResult(File realResult) {
                return realResult;
            }
        };
    }

    /**
     * Passes this factory's executor provider to the monitor step.
     */
    public <T, P extends ChannelContext> ExecutorMonitorChannel<T, P> newExecutorMonitorChannel(Channel<T, P> channel) {
        return new ExecutorMonitorChannel<>(channel, uiThreadImmediateExecutorService);
    }

    public <T, P extends ChannelContext> CloseOnDoneChannel<T, P> newCloseOnDoneChannel(Channel<T, P> channel) {
        return new CloseOnDoneChannel<>(channel);
    }

    /**
     * Takes no input channel, since a chain starts here, with records read through the recorder.
     */
    public <T extends OrderChannelContext> RecordPrepareChannel<T> newRecordPrepareChannel() {
        return new RecordPrepareChannel<>(recorder);
    }

    /**
     * Returns a raw PrepareFileChannel built on a channel that produces DownloadRecord values.
     */
    public <T extends OrderChannelContext> PrepareFileChannel newPrepareFileChannel(Channel<DownloadRecord, T> inputChannel) {
        return new PrepareFileChannel<>(inputChannel);
    }
}
