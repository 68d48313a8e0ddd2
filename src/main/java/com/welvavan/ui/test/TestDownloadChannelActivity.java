/*
 * Runs a manual download of one sample order through StreamManager and shows its status in text
 * views. Every action calls currentOrder(), which builds a fresh RPK order with two RPK_XOR links
 * and one NORMAL link, all aimed at the same directory and file name. The download button resets
 * the labels and subscribes to the result on the UI executor. A self-repeating handler polls
 * OrderStateManager every 1500 ms until a subscriber callback or onDestroy clears it. Other
 * buttons pause, pause and delete, delete the download directory, or remove the stored records for
 * the five sample URLs.
 */
package com.welvavan.ui.test;

import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welvavan.resources.R;
import com.welvavan.controller.AppController;
import com.welvavan.controller.record.DownloadRecords;
import com.welvavan.controller.stream.channel.Suffix;
import com.welvavan.controller.stream.manager.StreamManager;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;
import com.welvavan.controller.stream.order.OrderStateManager;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.executors.ExecutorPools;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.ui.base.HTBaseActivity;

import java.io.File;

public class TestDownloadChannelActivity extends HTBaseActivity {

    public static final String sampleRpkUrl = "http://cdn-a.example/game/2016/12/06/GG_8166(1.22).rpk";
    public static final String sampleRpkMirrorUrl = "http://cdn-b.example/game/2016/12/06/GG_8166(1.22).rpk";
    public static final String sampleApkUrl = "http://cdn-a.example/game/2016/12/06/GG_8166(1.22).apk";
    public static final String sampleHpkUrl = "http://cdn-a.example/game/2014/10/11hpk/1tiantangdao.hpk";
    public static final String sampleGbaUrl = "http://cdn-a.example/game/Rom/GBA/1100323.gba";

    /**
     * Counts cancellation callbacks since the last download click, which resets it to zero; the
     * first cancel shows Cancel1 and the second Cancel2.
     */
    private int cancelCount = 0;

    /**
     * Resolves to <external storage>/welvavan/downloads/testchannel. The RPK and HPK orders write
     * here, and the delete button removes the whole directory.
     */
    final File downloadDir = new File(
            Environment.getExternalStorageDirectory()
                    + File.separator
                    + "welvavan"
                    + File.separator
                    + "downloads"
                    + File.separator
                    + "testchannel"
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_channel);

        final TextView state = (TextView) findViewById(R.id.state);
        final TextView progressState = (TextView) findViewById(R.id.progress_state);
        final TextView cancelState = (TextView) findViewById(R.id.cancel_state);
        final TextView pause = (TextView) findViewById(R.id.pause);
        final TextView pauseDel = (TextView) findViewById(R.id.pause_delete);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pause buttons pass a newly built order with the same links and target as
                // the one being downloaded. The flag is false here and true for the
                // pause-and-delete button.
                StreamManager.getInstance().cancel(currentOrder(), false);
            }
        });
        pauseDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StreamManager.getInstance().cancel(currentOrder(), true);
            }
        });

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.delete(downloadDir);
            }
        });
        findViewById(R.id.delete_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears records keyed by each of the five sample URLs, whether or not the current
                // order uses them.
                DownloadRecords.remove(sampleRpkUrl);
                DownloadRecords.remove(sampleRpkMirrorUrl);
                DownloadRecords.remove(sampleApkUrl);
                DownloadRecords.remove(sampleHpkUrl);
                DownloadRecords.remove(sampleGbaUrl);
            }
        });
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts polling at once; because each poll re-queues itself, the status label
                // updates even before the first subscriber callback arrives.
                mHandler.sendEmptyMessage(0);
                cancelCount = 0;
                state.setText("None");
                cancelState.setText("None");
                progressState.setText("None");
                // The downloaded File arrives through the subscriber. Passing the UI executor
                // makes the callbacks run where they may change the labels.
                DataSource<File> dataSource = StreamManager.getInstance().startDownload(currentOrder());
                dataSource.subscribe(new DataSourceSubscriber<File>() {
                    @Override
                    protected void onSuccess(DataSource<File> dataSource) {
                        // Stops the polling so a later poll cannot overwrite the final label.
                        mHandler.removeCallbacksAndMessages(null);
                        // For APK_OR_RPK and HPK downloads the file must yield a package
                        // signature; without one, success is reported through onFailure and the
                        // label reads Err. Other file types count as a success as they are.
                        if (currentOrder().getFileType() == FileType.APK_OR_RPK || currentOrder().getFileType() == FileType.HPK) {
                            Signature signature = AndroidApkPackage.getSignature(TestDownloadChannelActivity.this, dataSource.getResult().getAbsolutePath());
                            if (signature != null) {
                                state.setText("Success");
                            } else {
                                onFailure(dataSource);
                            }
                        } else {
                            state.setText("Success");
                        }
                    }

                    @Override
                    protected void onFailure(DataSource<File> dataSource) {
                        mHandler.removeCallbacksAndMessages(null);
                        state.setText("Err");
                    }

                    @Override
                    public void onProgressUpdate(DataSource<File> dataSource) {

                    }

                    @Override
                    public void onCancellation(DataSource<File> dataSource) {
                        mHandler.removeCallbacksAndMessages(null);
                        // The pre-increment means the label shows the updated count.
                        cancelState.setText("Cancel" + ++cancelCount);
                    }
                }, ExecutorPools.uiExecutor());
            }
        });

    }

    /**
     * Reads the order's state and shows only the first check that matches, in the order written. A
     * null state leaves both labels unchanged. Only the verifying and unpacking branches write
     * progress: for example, progress 300 of total 1000 becomes 300 / 1000.
     */
    private void updateState(Order order) {
        TextView state = (TextView) findViewById(R.id.state);
        OrderState orderState = OrderStateManager.getInstance().getState(order);
        final TextView progressState = (TextView) findViewById(R.id.progress_state);
        if (orderState != null) {
            if (orderState.isActive()) {
                state.setText("准备中");
            } else if (orderState.isConnecting()) {
                state.setText("连接中");
            } else if (orderState.isVerifying()) {
                state.setText("下载中");
                progressState.setText(String.format("%d / %d", orderState.getProgress(), orderState.getTotal()));
            } else if (orderState.isUnpacking()) {
                state.setText("解压中");
                progressState.setText(String.format("%d / %d", orderState.getUnpackProgress(), orderState.getUnpackTotal()));
            } else if (orderState.isReserved()) {
                state.setText("后处理");
            }
        }
    }

    /**
     * The no-arg Handler binds to the main looper because the field is initialised on the main
     * thread. Each message queues the next one 1500 ms later, so polling only stops when a
     * subscriber callback or onDestroy clears the queue.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateState(currentOrder());
            mHandler.sendEmptyMessageDelayed(0, 1500);
        }
    };

    @Override
    protected void onDestroy() {
        // Clears the polling chain so that no queued message runs updateState against a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Gives one file three links: two RPK_XOR sources and one NORMAL source. The name is the MD5
     * of the first URL with no suffix, so every build targets the same file.
     */
    private Order buildRpkOrder() {
        Order order = Order.OrderBuilder
                .create()
                .addLink(sampleRpkUrl, Link.ReaderType.RPK_XOR)
                .addLink(sampleRpkMirrorUrl, Link.ReaderType.RPK_XOR)
                .addLink(sampleApkUrl, Link.ReaderType.NORMAL)
                .setDir(downloadDir.getAbsolutePath())
                .setName(Md5Utils.md5(sampleRpkUrl))
                .setSuffix(Suffix.EMPTY)
                .setFileType(FileType.APK_OR_RPK)
                .build();
        return order;
    }

    /**
     * A single NORMAL link, named by the MD5 of its URL, with the HPK suffix and file type.
     */
    private Order buildHpkOrder() {
        Order order = Order.OrderBuilder
                .create()
                .addLink(sampleHpkUrl, Link.ReaderType.NORMAL)
                .setDir(downloadDir.getAbsolutePath())
                .setName(Md5Utils.md5(sampleHpkUrl))
                .setSuffix(Suffix.HPK)
                .setFileType(FileType.HPK)
                .build();
        return order;
    }

    /**
     * Unlike the other builders, this one writes under AppController's download directory, in a
     * GBA folder plus a fixed subfolder, and uses that same fixed text as the file name.
     */
    private Order buildGbaOrder() {
        Order order = Order.OrderBuilder
                .create()
                .addLink(sampleGbaUrl, Link.ReaderType.NORMAL)
                .setDir(AppController.getInstance().getDownloadDir() + File.separator + "GBA" + File.separator + "地球冒险3")
                .setName("地球冒险3")
                .setSuffix(Suffix.GBA)
                .setFileType(FileType.GBA)
                .build();
        return order;
    }

    /**
     * Every caller gets a new RPK order, so download, both pause buttons and the state polling all
     * act on the RPK sample. The delete_record button uses the fixed URLs instead.
     */
    private Order currentOrder() {
        return buildRpkOrder();
    }
}
