/*
 * Runs manual decompression tests on files in external storage and shows progress, errors and
 * elapsed time in the tapped text view. Four of the buttons each start their own thread. That
 * thread calls ZipUtils.decompressZip, ZipUtils.decompressHpk or, through startDecompressTest,
 * ZipFileDecompressor2.decompressArchive. Each call gets a ProgressDetector whose callbacks post
 * label updates with runOnUiThread. Elapsed time runs from SystemClock.elapsedRealtime taken just
 * before the call to the moment onResult fires.
 */
package com.welvavan.ui.test;

import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.welvavan.resources.R;
import com.welvavan.compressor.utils.FileProgressInfo;
import com.welvavan.compressor.utils.ProgressDetector;
import com.welvavan.compressor.utils.zip.ZipFileDecompressor2;
import com.welvavan.compressor.utils.zip.ZipPaths;
import com.welvavan.compressor.utils.ZipUtils;
import com.welvavan.ui.base.HTBaseActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class TestHpkUnzipActivity extends HTBaseActivity {

    private static final String TAG = "TestHpkUnzipActivity";

    static {
        // This runs once when the class is initialised, before any decompression can start. A
        // missing library is logged by the loader; the decompressions then fail on use.
        com.welvavan.CompressorLoader.loadCompressor();
    }

    /**
     * Kept as a field because startDecompressTest, which is outside onCreate, updates it; the
     * other labels are locals captured by their listeners.
     */
    TextView bigTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_hpk);

        TextView small = (TextView) findViewById(R.id.small);
        bigTextView = (TextView) findViewById(R.id.big);
        TextView hpk_small = (TextView) findViewById(R.id.hpk_small);
        TextView hpk_big = (TextView) findViewById(R.id.hpk_big);
        TextView hpk2 = (TextView) findViewById(R.id.hpk2);
        TextView view = (TextView) findViewById(R.id.replace);

        small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decompression runs on a new thread so the main thread is not blocked; each click
                // starts another thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Taken before the call, so the elapsed time covers the whole
                        // decompression. elapsedRealtime counts steadily and is not affected by
                        // wall-clock changes.
                        final long start = SystemClock.elapsedRealtime();
                        // The source archive and the target path both sit under <external
                        // storage>/welvavan/downloads/testhpk.
                        final String zip = Environment.getExternalStorageDirectory() + "/welvavan/downloads/testhpk/test.zip";
                        String zipTarget = Environment.getExternalStorageDirectory() + "/welvavan/downloads/testhpk/test";
                        // The detector is built with a period of one second. Each of its three
                        // callbacks posts to the main thread, because views may only be changed
                        // there.
                        ZipUtils.decompressZip(new File(zip), zipTarget, new ProgressDetector(1L, TimeUnit.SECONDS) {
                            @Override
                            protected void notifyProgress(String entry, long size, final long progress, final long total) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // progress and total are shown as they are, e.g.
                                        // 2048/8192.
                                        small.setText(String.format("%d/%d", progress, total));
                                    }
                                });
                            }

                            @Override
                            public void onResult() {
                                // end - start is in milliseconds: start 10000 and end 12500 show
                                // the completion text followed by 2500.
                                final long end = SystemClock.elapsedRealtime();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        small.setText("完成" + (end - start));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The throwable is dropped here; only startDecompressTest
                                        // shows it.
                                        small.setText("ERR");
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
        });
        bigTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDecompressTest();
            }
        });
        hpk_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the zip test but using decompressHpk, from a .hpk file into a
                // -full directory beside it. The paths are fixed before the thread starts.
                final String hpkFile = Environment.getExternalStorageDirectory() + "/welvavan/downloads/testhpk/1tiantangdao.hpk";
                final String zipTarget = Environment.getExternalStorageDirectory() + "/welvavan/downloads/testhpk/1tiantangdao-full";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Measured on the worker thread just before decompressHpk, the same way as
                        // in the zip test.
                        final long start = SystemClock.elapsedRealtime();
                        ZipUtils.decompressHpk(new File(hpkFile), zipTarget, new ProgressDetector(1L, TimeUnit.SECONDS) {
                            @Override
                            protected void notifyProgress(String entry, long size, final long progress, final long total) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hpk_small.setText(String.format("%d/%d", progress, total));
                                    }
                                });
                            }

                            @Override
                            public void onResult() {
                                final long end = SystemClock.elapsedRealtime();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hpk_small.setText("完成" + (end - start));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hpk_small.setText("ERR");
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
        });
        hpk_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Identical to hpk_small except for the source, test.hpk, and the target,
                // test-full.
                final String hpkFile = Environment.getExternalStorageDirectory() + "/welvavan/downloads/testhpk/test.hpk";
                final String zipTarget = Environment.getExternalStorageDirectory() + "/welvavan/downloads/testhpk/test-full";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Timing starts on the worker thread, so the time taken to start the
                        // thread is not counted.
                        final long start = SystemClock.elapsedRealtime();
                        ZipUtils.decompressHpk(new File(hpkFile), zipTarget, new ProgressDetector(1L, TimeUnit.SECONDS) {
                            @Override
                            protected void notifyProgress(String entry, long size, final long progress, final long total) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hpk_big.setText(String.format("%d/%d", progress, total));
                                    }
                                });
                            }

                            @Override
                            public void onResult() {
                                final long end = SystemClock.elapsedRealtime();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hpk_big.setText("完成" + (end - start));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hpk_big.setText("ERR");
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
        });
        hpk2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String hpkFile = Environment.getExternalStorageDirectory() + "/welvavan/downloads/testhpk/1tiantangdao.hpk";
                final String zipTarget = Environment.getExternalStorageDirectory() + "/welvavan/downloads/testhpk/info.txt";
            }
        });
    }

    private void startDecompressTest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads smallzip.zip directly from the external storage root, unlike the other
                // tests, which use the testhpk folder.
                final String zip = Environment.getExternalStorageDirectory() + "/smallzip.zip";
                // Pairs the source file with a temp directory that ZipPaths.getZipTempDir derives
                // from a fixed URL string; which directory that is depends on ZipPaths.
                FileProgressInfo decompressorContext = new FileProgressInfo(
                        new File(zip),
                        ZipPaths.getZipTempDir("http://cdn-c.example/game/2023/01/04/46.87217(1.0.1)4ANut5p5.zip"));
                ZipFileDecompressor2 decompressor = new ZipFileDecompressor2();
                final long start = SystemClock.elapsedRealtime();
                // Uses a period of 1500 ms here rather than the one second used by the button
                // tests.
                ProgressDetector progressDetector = new ProgressDetector(1500, TimeUnit.MILLISECONDS) {
                    @Override
                    public void onResult() {
                        final long end = SystemClock.elapsedRealtime();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bigTextView.setText("完成" + (end - start));
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // String.valueOf turns a null throwable into the text null instead
                                // of throwing, so the label always shows ERR followed by some
                                // description.
                                bigTextView.setText("ERR" + String.valueOf(throwable));
                            }
                        });
                    }

                    @Override
                    protected void notifyProgress(String entry, long size, final long progress, final long total) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The same raw progress/total format as the button tests.
                                bigTextView.setText(String.format("%d/%d", progress, total));
                            }
                        });
                    }
                };

                // Runs on this worker thread; the detector's callbacks are the only way results
                // reach the UI.
                decompressor.decompressArchive(progressDetector, decompressorContext);
            }
        }).start();
    }
}
