/*
 * Main screen with a sliding menu beside a content area, an update check and a banner for unread
 * push messages. onCreate builds the menu, registers a receiver whose broadcasts trigger a
 * message-count request, and starts the push service. A positive count then reaches MessageNew,
 * which stores it in the application, updates the banner and posts a notification. onStart runs
 * the version check only while isCheckUpdate is set. onBackPressed sets that flag again and sends
 * the user to the home screen instead of closing this activity.
 */
package com.briveno.ui.MainActivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.R;
import com.welvavan.version.VersionInfo;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.OnResponseListener;
import com.briveno.api.http.request.MessageCountRequest;
import com.briveno.api.http.request.VersionCheckRequest;
import com.briveno.service.MessageNotification;
import com.briveno.service.PushMessageClient;
import com.briveno.service.PushService;
import com.briveno.ui.HTApplication;
import com.briveno.utils.DownloadFile;
import com.briveno.utils.UIHelper;
import com.welvavan.framework.AppConfig;
import com.briveno.widget.actionscontentview.ActionsContentView;

import java.util.Locale;

public class MainActivity extends FragmentActivity {
    private ActionsContentView viewActionsContentView;
    private VersionCheckRequest versionCheckRequest;
    /**
     * True when the next onStart should check for updates; cleared after the check and set again
     * by onBackPressed.
     */
    private boolean isCheckUpdate = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initActionsView();

        // 注册消息广播通知
        PushMessageClient.registerReceiver(new MyBroadcastReciver());

        // 启动后台
        PushService.startService(HTApplication.getAppContext());

        // 最新消息数量
        MessageNew(HTApplication.getMessageCount());
    }

    private void initActionsView() {
        ImageButton btnSettings = (ImageButton) findViewById(R.id.sys_header_back);
        btnSettings.setVisibility(View.VISIBLE);
        btnSettings.setImageResource(R.drawable.titlebar_settings_icon);

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is assigned a few lines below; the listener only reads it on a click,
                // after setup has finished. While content is shown a tap reveals the menu,
                // otherwise it brings the content back.
                if (viewActionsContentView.isContentShown()) {
                    viewActionsContentView.showActions();
                } else {
                    viewActionsContentView.showContent();
                }
            }
        });

        viewActionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);
        viewActionsContentView.setSwipingType(1);
        viewActionsContentView.setSpacingWidth(UIHelper.dipToPx(this, 100));

        final ListView viewActionsList = (ListView) findViewById(R.id.actions);
        final ActionsAdapter actionsAdapter = new ActionsAdapter(this);
        viewActionsList.setAdapter(actionsAdapter);
        viewActionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Picking a menu entry loads that entry's content and then slides the menu away.
                Uri uri = actionsAdapter.getItem(position);
                actionsAdapter.updateContent(uri, MainActivity.this);
                viewActionsContentView.showContent();
            }
        });

        // Loads the adapter's current entry at startup, so the content area is filled before any
        // menu tap.
        actionsAdapter.updateContent(actionsAdapter.getCurrentUri(), this);
    }

    public void onStart() {
        super.onStart();

        Log.d("MainActivity", "onStart");

        // 自动检查更新
        if (isCheckUpdate) {
            // The flag is cleared after the check, so coming back from other screens does not
            // repeat it; only a visit ended with back sets the flag again.
            autoCheckUpdate();
            isCheckUpdate = false;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Launches the home screen instead of calling super, so this activity is left in place and
        // not finished.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);

        // 再次进入后可以启用自动更新
        isCheckUpdate = true;
    }

    // 自动检查更新
    private void autoCheckUpdate() {
        versionCheckRequest = new VersionCheckRequest();
        versionCheckRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onStart(BaseResponse response) {
            }

            @Override
            public void onFailure(BaseResponse response) {
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Only status 1 is acted on; failures and other statuses end silently.
                if (response.getStatus() == 1) {
                    VersionInfo verInfo = (VersionInfo) response.getData();
                    // Any difference counts, not only a newer server version: server 1.3 with app
                    // 1.2, or server 1.1 with app 1.2, gives a non-zero compareTo and opens the
                    // dialog; only equal strings skip it.
                    if (verInfo.getNewVersion().compareTo(AppConfig.getInstance().getVersionName()) != 0) {
                        update(verInfo.getMessage(), verInfo.getAddress());
                    }
                }
            }
        });
        versionCheckRequest.execute();
    }

    private void update(String szMessage, final String szUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本更新");
        // Not cancelable, so the dialog closes only through one of its three buttons.
        builder.setCancelable(false);
        builder.setMessage(szMessage);
        // The first button downloads szUrl inside the app under the name huati.apk, the second
        // opens szUrl in a browser, and the third just closes the dialog.
        builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 应用内更新
                new DownloadFile(MainActivity.this, "huati.apk").execute(szUrl);
            }

        });
        builder.setNeutralButton("浏览器下载", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UIHelper.openUrl(MainActivity.this, szUrl);
            }
        });
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();

    }

    // 最新消息
    private void MessageNew(final int count) {
        // Stored first in the application, the same place onCreate reads its starting count from.
        HTApplication.setMessageCount(count);

        final RelativeLayout rl_message_new = (RelativeLayout) findViewById(R.id.rl_message_new);

        if (count > 0) {
            rl_message_new.setVisibility(View.VISIBLE);
            // The same text fills the banner and is posted as a system notification.
            String szMsg = String.format(Locale.getDefault(), "你有%d条消息", count);
            TextView tv_message_new = (TextView) findViewById(R.id.tv_message_new);
            tv_message_new.setText(szMsg);
            MessageNotification.shareInstance().NotifyMessage("新通知", szMsg);
        } else {
            // A count of zero or less hides the banner and posts nothing.
            rl_message_new.setVisibility(View.GONE);
        }

        // Set again on each call, this replaces the previous listener; a tap opens the message
        // history, zeroes the stored count, clears the notification and hides the banner.
        rl_message_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startMessageHistory(MainActivity.this);
                HTApplication.setMessageCount(0);
                MessageNotification.shareInstance().cleanNotify();
                rl_message_new.setVisibility(View.GONE);
            }
        });
    }

    // 接收消息广播订阅
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast delivered here starts a fresh count request; the intent's contents
            // are not read.
            Log.i("MyBroadcastReciver", "onReceive");

            // 获取最新消息
            getMessageCount();
        }
    }

    // 获取最新消息数目
    private void getMessageCount() {
        MessageCountRequest messageCountRequest = new MessageCountRequest();
        messageCountRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onStart(BaseResponse response) {
            }

            @Override
            public void onFailure(BaseResponse response) {
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Only status 1 with a count above zero updates the banner; a count of 0 leaves
                // the current banner as it is, since MessageNew is not called.
                if (response.getStatus() == 1) {
                    Integer count = (Integer) response.getData();

                    Log.i("消息数量", count.toString());

                    if (count > 0) {
                        MessageNew(count);
                    }
                }
            }
        });
        messageCountRequest.execute();
    }
}
