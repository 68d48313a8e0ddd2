/*
 * Developer settings screen: onCreate wires each row of the layout to an action, either toggling a
 * boolean in DeveloperPref, opening another screen through ActivityLauncher, or showing a dialog
 * that swaps one of the ApiEndpoints hosts. Every host picker follows one pattern: list an options
 * map, mark the entry equal to the current host, and call the matching setter on tap. A follow
 * test shares one FollowRequest with this activity as its LoadingCallback. requestFollow sends the
 * first request and onSuccess chains the second, so the request's type and follow flag carry the
 * step between the two calls.
 */
package com.welvavan.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.UserManager;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.DeveloperPref;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.ButtonItem;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.http.profile.FollowRequest;
import com.welvavan.http.response.LoadingCallback;
import com.welvavan.http.response.ResponseData;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseThemeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeveloperActivity extends HTBaseThemeActivity implements View.OnClickListener, LoadingCallback {
    private TitleBar titleBar;

    private TextView followButton;
    private TextView userIdInput;
    /**
     * Reused for both steps of the follow test. requestFollow and onSuccess change its type and
     * follow flag in turn, so this object holds the current step of the chain between calls.
     */
    private FollowRequest followRequest = new FollowRequest();

    /**
     * Kept so the anonymous listeners below can hand this activity to DialogHelper.
     */
    private Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_dev);
        initTitleBar();
        // Registers this activity as both the follow button's click listener and the request
        // callback, so it must run before a follow tap can arrive.
        initFollowViews();

        // The box starts from SettingsFlags.isImageLabEnabled() but writes to the "image_lab" key,
        // so how the two relate is decided in SettingsFlags.
        CheckBox checkBox = (CheckBox)findViewById(R.id.img_lab_checked);
        checkBox.setChecked(SettingsFlags.isImageLabEnabled());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeveloperPref.getInstance().putBoolean("image_lab", isChecked);
            }
        });

        // Reads and writes the same "virtual_install_checked" key, and is unchecked when the key
        // was never stored.
        CheckBox virtualChecked = (CheckBox) findViewById(R.id.virtual_install_checked);
        virtualChecked.setChecked(DeveloperPref.getInstance().getBoolean("virtual_install_checked", false));
        virtualChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeveloperPref.getInstance().putBoolean("virtual_install_checked", isChecked);
            }
        });

        findViewById(R.id.tv_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks whether the install permission is granted and logs the result;
                // nothing on screen changes.
                boolean grantedInstall = AndroidApkPackage.isInstallPermissionGranted(AppConfig.getInstance().getAppContext());
                Logger.i("caonima", "is grantedInstall " + grantedInstall);
            }
        });

        findViewById(R.id.tv_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one dialog button per entry in the game host options, in the map's
                // iteration order. For example, with options {"test" -> A, "online" -> B} and
                // gameHost equal to B, the labels are "test" and "online" plus the current-host
                // suffix, and tapping "test" calls setGameHost(A).
                List<ButtonItem> buttonItems = new ArrayList<>();
                Map<String, String> gameHosts = ApiEndpoints.getGameHostOptions();
                for (String key : gameHosts.keySet()) {
                    // Declared final so this entry's click listener can capture its host value.
                    final String host = gameHosts.get(key);
                    String s;
                    // String equality with the live ApiEndpoints field decides which entry, if
                    // any, gets the suffix; if no option equals the current host, no label is
                    // marked.
                    if (host.equals(ApiEndpoints.gameHost)) {
                        s = key + "(当前)";
                    } else {
                        s = key;
                    }
                    ButtonItem item = new ButtonItem(s, new ButtonItem.ClickListener() {
                        @Override
                        public void onClick() {
                            ApiEndpoints.setGameHost(host);
                        }
                    });
                    buttonItems.add(item);
                }
                DialogHelper.showButtonList(activity, buttonItems);
            }
        });

        findViewById(R.id.tv_game_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the game host picker, reading and setting the search host.
                List<ButtonItem> buttonItems = new ArrayList<>();
                Map<String, String> gameSearchHosts = ApiEndpoints.getSearchHostOptions();
                for (String key : gameSearchHosts.keySet()) {
                    final String host = gameSearchHosts.get(key);
                    String s;
                    if (host.equals(ApiEndpoints.searchBaseHost)) {
                        s = key + "(当前)";
                    } else {
                        s = key;
                    }
                    ButtonItem item = new ButtonItem(s, new ButtonItem.ClickListener() {
                        @Override
                        public void onClick() {
                            ApiEndpoints.setSearchHost(host);
                        }
                    });
                    buttonItems.add(item);
                }
                DialogHelper.showButtonList(activity, buttonItems);
            }
        });

        findViewById(R.id.tv_bbs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the BBS host, but choosing an entry also rewrites
                // ApiEndpoints.uploadHost.
                List<ButtonItem> buttonItems = new ArrayList<>();
                Map<String, String> gameHosts = ApiEndpoints.getBbsHostOptions();
                for (String key : gameHosts.keySet()) {
                    final String host = gameHosts.get(key);
                    String s;
                    if (host.equals(ApiEndpoints.bbsHost)) {
                        s = key + "(当前)";
                    } else {
                        s = key;
                    }
                    ButtonItem item = new ButtonItem(s, new ButtonItem.ClickListener() {
                        @Override
                        public void onClick() {
                            ApiEndpoints.setBbsHost(host);
                            // the test BBS host uploads to the test upload server
                            if (host.equals("http://test.floor.bbs.service-test.example")) {
                                ApiEndpoints.uploadHost = "http://test.bbs.upload.service-test.example";
                            } else {
                                ApiEndpoints.uploadHost = "http://upload.service.example";
                            }
                        }
                    });
                    buttonItems.add(item);
                }
                DialogHelper.showButtonList(activity, buttonItems);
            }
        });

        findViewById(R.id.tv_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the news host.
                List<ButtonItem> buttonItems = new ArrayList<>();
                Map<String, String> newsHost = ApiEndpoints.getNewsHostOptions();
                for (String key : newsHost.keySet()) {
                    final String host = newsHost.get(key);
                    String s;
                    if (host.equals(ApiEndpoints.newsBaseHost)) {
                        s = key + "(当前)";
                    } else {
                        s = key;
                    }
                    ButtonItem item = new ButtonItem(s, new ButtonItem.ClickListener() {
                        @Override
                        public void onClick() {
                            ApiEndpoints.setNewsHost(host);
                        }
                    });
                    buttonItems.add(item);
                }
                DialogHelper.showButtonList(activity, buttonItems);
            }
        });


        findViewById(R.id.tv_bbs_https).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the HTTPS BBS host; unlike the plain BBS picker, this leaves
                // uploadHost untouched.
                List<ButtonItem> buttonItems = new ArrayList<>();
                Map<String, String> newsHost = ApiEndpoints.getHttpsBbsHostOptions();
                for (String key : newsHost.keySet()) {
                    final String host = newsHost.get(key);
                    String s;
                    if (host.equals(ApiEndpoints.httpsBbsHost)) {
                        s = key + "(当前)";
                    } else {
                        s = key;
                    }
                    ButtonItem item = new ButtonItem(s, new ButtonItem.ClickListener() {
                        @Override
                        public void onClick() {
                            ApiEndpoints.setHttpsBbsHost(host);
                        }
                    });
                    buttonItems.add(item);
                }
                DialogHelper.showButtonList(activity, buttonItems);
            }
        });

        findViewById(R.id.tv_game_https).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the HTTPS game host.
                List<ButtonItem> buttonItems = new ArrayList<>();
                Map<String, String> newsHost = ApiEndpoints.getHttpsGameHostOptions();
                for (String key : newsHost.keySet()) {
                    final String host = newsHost.get(key);
                    String s;
                    if (host.equals(ApiEndpoints.httpsGameHost)) {
                        s = key + "(当前)";
                    } else {
                        s = key;
                    }
                    ButtonItem item = new ButtonItem(s, new ButtonItem.ClickListener() {
                        @Override
                        public void onClick() {
                            ApiEndpoints.setHttpsGameHost(host);
                        }
                    });
                    buttonItems.add(item);
                }
                DialogHelper.showButtonList(activity, buttonItems);
            }
        });

        // This row and the launcher rows below each call one ActivityLauncher method with this
        // activity and do nothing else.
        findViewById(R.id.tv_hpk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openTestHpkUnzip(DeveloperActivity.this);
            }
        });

        findViewById(R.id.tv_replace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.tv_channel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openTestDownloadChannel(DeveloperActivity.this);
            }
        });

        findViewById(R.id.stream_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openDeveloperStreamDownload(DeveloperActivity.this);
            }
        });

        findViewById(R.id.ua_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openBrowserUaSettings(DeveloperActivity.this);
            }
        });

        findViewById(R.id.dns_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openDnsSettings(DeveloperActivity.this);
            }
        });

        findViewById(R.id.profile_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openTestApm(DeveloperActivity.this);
            }
        });
    }

    /**
     * Sets request type 1 up front so the first tap starts at step one of the chain. The EditText
     * is kept as a TextView because only its text is read.
     */
    private void initFollowViews() {
        followButton = (TextView) findViewById(R.id.tv_follow);
        userIdInput = (EditText) findViewById(R.id.et_user_id);
        followButton.setOnClickListener(this);
        followRequest.setRequestType(1);
        followRequest.setCallback(this);
    }

    /**
     * Replaces the title bar's left area with an icon-and-text layout, colors the bar and fixes
     * the text. The listener goes on the back icon's parent, so a tap anywhere in that left layout
     * finishes the activity, not only a tap on the icon.
     */
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutRes(R.layout.layout_title_left_icon_and_text);
        titleBar.setBackgroundResource(R.color.progress_green);

        TextView headerTitle = (TextView) titleBar.findViewById(R.id.header_title);
        headerTitle.setText("返回");
        headerTitle.setTextColor(getResources().getColor(R.color.white));

        final ImageView back = (ImageView) titleBar.findViewById(R.id.sys_header_back);
        back.setImageResource(R.drawable.ic_nav_back);
        ((View) back.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the follow button registers this activity as its listener, so any other id does
        // nothing here.
        int id = v.getId();
        if (id == R.id.tv_follow) {
            requestFollow();
        }
    }

    /**
     * The guards run in order. When the user is not logged in, it opens the login gate and sends
     * nothing. Empty text, or text that is not a long, shows a notice and returns. Only after both
     * guards does the chain start.
     */
    private void requestFollow() {
        if (!UserManager.getInstance().isLoggedIn()) {
            ActivityLauncher.openLoginGate(this);
        } else {
            String mUserIdStr = userIdInput.getEditableText().toString();
            if (StringUtils.isEmpty(mUserIdStr)) {
                ActivityLauncher.showNotice(this, "快输入Id呀");
                return;
            }
            // User ids are long; text that is not a decimal number, such as "12a", shows a notice.
            long mUserId;
            try {
                // Negative input parses, so "-5" sends -5. A value beyond Long.MAX_VALUE throws
                // like any other bad text and shows the notice.
                mUserId = Long.parseLong(mUserIdStr);
            } catch (NumberFormatException e) {
                ActivityLauncher.showNotice(this, "Id不对呀");
                return;
            }
            // Resetting to type 1 with follow false is needed because a finished chain leaves the
            // shared request at type 2 with follow true. Without the reset, a second tap would
            // repeat the second step instead of starting at step one.
            followRequest.setUserId(mUserId);
            followRequest.setFollow(false);
            followRequest.setRequestType(1);
            followRequest.sendRequest();
        }
    }

    @Override
    public void onStart(ResponseData response) {

    }

    @Override
    public void onError(ResponseData response) {

    }

    /**
     * Status 1 counts as success. A type 1 success turns the same request into type 2 with follow
     * true and sends it, so one tap produces two requests in sequence. A type 2 success shows a
     * message and opens the logged-in user's following list. Any other type with status 1 does
     * nothing.
     */
    @Override
    public void onSuccess(ResponseData response) {
        if (response.getStatus() == 1) {
            if (response.getRequestType() == 1) {
                followRequest.setFollow(true);
                followRequest.setRequestType(2);
                followRequest.sendRequest();
            } else if (response.getRequestType() == 2) {
                ActivityLauncher.showError(this, "快看关注列表第一位");
                ActivityLauncher.openFollowingList(this, UserManager.getInstance().getUserid());
            }
        } else {
            // Any status other than 1 shows the response's error message, or a fixed fallback text
            // when the message is null.
            String msg = response.getErrorMsg();
            if (msg == null) {
                msg = "出bug了,快检测网络,或者debug下";
            }
            ActivityLauncher.showNotice(this, msg);
        }
    }
}
