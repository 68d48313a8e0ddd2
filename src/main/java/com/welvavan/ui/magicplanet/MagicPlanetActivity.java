/*
 * Lists chat bots fetched through the module and opens the tapped one through ActivityLauncher.
 * onCreate registers the event handler, restores the interaction flag, builds the views in a
 * loading state and requests the list; the success event fills the adapter, while failure shows an
 * error view whose retry requests again. A hasInteracted flag, kept across recreation, decides
 * whether leaving via back is reported as an exit without interaction.
 */
package com.welvavan.ui.magicplanet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.magicplanet.ChatBotBean;
import com.welvavan.module.magicplanet.ChatBotListBean;
import com.welvavan.module.magicplanet.MagicPlanetModule;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.component.immersionbar.ImmersionBar;
import com.welvavan.ui.magicplanet.adapter.ChatBotAdapter;
import com.welvavan.ActivityLauncher;

public class MagicPlanetActivity extends HTBaseThemeActivity {
    /**
     * Saved-state key for hasInteracted, so a rotation after a tap does not produce a
     * no-interaction report.
     */
    private static final String KEY_HAS_INTERACTED = "key_has_interacted";

    private TextView  titleView;
    private ImageView backButton;
    private BaseLoadingLayout loadingLayout;
    private RecyclerView recyclerView;
    private ChatBotAdapter adapter;

    private boolean hasInteracted = false;

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler() {
        // Handles the chat bot list event: on success the list goes into the adapter and content
        // replaces the loading view.
        @EventNotifyCenter.MessageHandler(message = 16640)
        public void onReceiveChatBotList(boolean succ, ChatBotListBean bean) {
            if (succ) {
                adapter.setData(bean.result);
                loadingLayout.showContent();
            } else {
                loadingLayout.showError();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_planet);
        // Registered before the request so the reply is not missed; removed in onDestroy.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        restoreState(savedInstanceState);
        initViews();
        requestChatBotList();
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            hasInteracted = savedInstanceState.getBoolean(KEY_HAS_INTERACTED);
        }
    }

    private void initViews() {
        ImmersionBar.with(this)
                .statusBarDarkFont(ThemeUtils.isDayMode())
                .fitsSystemWindows(false)
                .init();
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.getPaint().setFakeBoldText(true);

        loadingLayout = (BaseLoadingLayout) findViewById(R.id.base_loading_layout);
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View v) {
                requestChatBotList();
            }
        });
        loadingLayout.showLoading();

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // Tapping a bot opens it, reports the click with its botId and marks the session as
        // interacted.
        adapter = new ChatBotAdapter();
        adapter.setOnBotClickListener(new ChatBotAdapter.OnBotClickListener() {
            @Override
            public void onBotClick(ChatBotBean chatBot) {
                ActivityLauncher.openChatBot(MagicPlanetActivity.this, chatBot);
                StatisticsManager.getInstance().reportChatBotClick(chatBot.botId);
                hasInteracted = true;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void requestChatBotList() {
        MagicPlanetModule.getInstance().requestChatBotList();
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the toolbar arrow end here; after the default back
        // handling, the exit report is sent only if no bot was tapped in this or a restored
        // session.
        super.onBackPressed();
        if (!hasInteracted) {
            StatisticsManager.getInstance().reportMagicPlanetExitWithoutInteraction();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_HAS_INTERACTED, hasInteracted);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the handler stops receiving events.
        EventNotifyCenter.remove(callbackHandler);
    }

}
