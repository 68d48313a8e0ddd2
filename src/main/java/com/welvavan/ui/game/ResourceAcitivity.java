/*
 * Game resource detail screen: it reads a game from its intent or saved state, requests the game
 * detail, and when the detail event arrives it fills the header and builds tabbed pages for
 * details, optional gift packages and comments. Three CallbackHandler objects are registered with
 * EventNotifyCenter in onCreate and removed in onDestroy. GameDetailCallback calls bindGameDetail
 * and showContent, while the download callbacks refresh downloadInfoList and call
 * updateDownloadBadge. bindGameDetail takes effect only once per activity, and the pager is set up
 * only from there, so the theme code checks tabStrip and areaDetail first.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.HTApplication;
import com.welvavan.bbs.R;
import com.welvavan.data.DownloadCount;
import com.welvavan.db.DatabaseManager;
import com.welvavan.db.DbTypeCodes;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.framework.base.http.toolbox.image.NetworkImageView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.DownloadInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.GameInfo;
import com.welvavan.module.area.AreaInfo;
import com.welvavan.module.area.detail.GameDetailRequester;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.utils.DownFileType;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;
import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceAcitivity extends HTBaseLoadingActivity
{
    
    public static final String EXTRA_GAME_ID = "GAME_ID";
    public static final String EXTRA_GAME_INFO = "GAME_INFO";
    public static final String EXTRA_TONGJI_PAGE = "TONGJI_PAGE";
    
    /**
     * Five tag slots in the header; bindGameDetail fills tags only when there are fewer than six,
     * so index i stays inside this array.
     */
    private final static int[] tagViewIds = new int[]{R.id.tag0,R.id.tag1,
        R.id.tag2,R.id.tag3,R.id.tag4};
    
    private ResourceAcitivity thisActivity;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager mPager;

    ResourceDetailFragment detailFragment;
    ResourceGiftPkgFragment giftPkgFragment;
    /**
     * Read from the intent and passed to each ResourceDetailFragment the pager creates.
     */
    String tongjiPage;
    long gameId;
    GameInfo gameInfo;
    /**
     * Set by the first bindGameDetail call; once non-null, the header and pager have been built.
     */
    private AreaInfo areaDetail;
    
    /**
     * events
     */
    private CallbackHandler gameDetailHandler = new GameDetailCallback(this);
    
    /**
     * download related
     */
    List<DownloadInfo> downloadInfoList = new ArrayList<>();
    /**
     * Created together with the activity and registered with EventNotifyCenter in onCreate, next
     * to gameDetailHandler.
     */
    private CallbackHandler downloadInfoHandler = new DownloadInfoCallback(this);
    private CallbackHandler downloadProgressHandler = new DownloadProgressCallback(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        thisActivity = this;
        setContentView(R.layout.activity_resource_detail);
        // Handlers are registered before the early return below, so the removals in onDestroy
        // always match a registration.
        EventNotifyCenter.add(TopicEvents.class, gameDetailHandler);
        EventNotifyCenter.add(DbTypeCodes.class, downloadInfoHandler);
        EventNotifyCenter.add(NetworkEvents.class, downloadProgressHandler);
        
        tongjiPage = getIntent().getStringExtra(EXTRA_TONGJI_PAGE);
        
        // Saved state takes precedence over the intent; in either source a full GameInfo wins and
        // its appid becomes gameId, otherwise the bare ID is read with 0 as the default.
        if (savedInstanceState == null) {
            gameInfo = getIntent().getParcelableExtra(EXTRA_GAME_INFO);
            if (gameInfo == null) {
                gameId = getIntent().getLongExtra(EXTRA_GAME_ID, 0);
            } else {
                gameId = gameInfo.appid;
            }
        } else {
            gameInfo = savedInstanceState.getParcelable(EXTRA_GAME_INFO);
            if (gameInfo == null) {
                gameId = savedInstanceState.getLong(EXTRA_GAME_ID, 0);
            } else {
                gameId = gameInfo.appid;
            }
        }
        
        // With neither a game object nor a positive ID, setup stops here: no title, no tabs and no
        // request, and tabStrip stays null.
        if (gameInfo == null && gameId <= 0) {
            return;
        }
        
        initTitleBar();
        
        mPager = (ViewPager) findViewById(R.id.view_pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        tabStrip.setTextColor(ThemeUtils.getAttrColor(this, android.R.attr.textColorSecondary));
        tabStrip.setIndicatorColor(ThemeUtils.getAttrColor(this, R.attr.textColorGreen));
        tabStrip.setTextSize(DensityUtils.dipToPx(this, 15));
        tabStrip.setShouldExpand(true);
        tabStrip.setBackgroundResource(R.color.transparent);
        tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
        tabStrip.setHighlightSelectedTab(true);

        // The loading view comes first; GameDetailCallback later switches to the content or to the
        // error view.
        showLoading();
        reload();

        // Starts the download-info query that the badge is counted from.
        DatabaseManager.getInstance().queryDownloadInfo(null);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both the object and the ID are saved, so onCreate can restore either form.
        outState.putParcelable(EXTRA_GAME_INFO, gameInfo);
        outState.putLong(EXTRA_GAME_ID, gameId);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(gameDetailHandler);
        EventNotifyCenter.remove(downloadInfoHandler);
        EventNotifyCenter.remove(downloadProgressHandler);
    }
    
    private void initTitleBar() {
        setTitleText(getResources().getString(R.string.detail));
    }
    
    private void reload(){
        GameDetailRequester.getInstance().requestGameDetail(gameId);
    }
    
    void bindGameDetail(AreaInfo areaDetail) {
        // Detail events after the first one are ignored, so the header and pager are built only
        // once.
        if(this.areaDetail==null){
            this.areaDetail=areaDetail;
            NetworkImageView avatar = (NetworkImageView) findViewById(R.id.avatar);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) avatar.getLayoutParams();
            // Movie-type entries get a taller 65 by 85 dp avatar; every other type gets a 65 by 65
            // dp square.
            if(DownFileType.isMovie(areaDetail.gameinfo.downFileType)){
                lp.width = DensityUtils.dipToPx(this, 65);
                lp.height = DensityUtils.dipToPx(this, 85);
            } else{
                lp.width = DensityUtils.dipToPx(this, 65);
                lp.height = DensityUtils.dipToPx(this, 65);
            } 
            avatar.setLayoutParams(lp);
            ActivityLauncher.loadImage(avatar,areaDetail.gameinfo.applogo);
            ((EmojiTextView) findViewById(R.id.nick)).setText(areaDetail.gameinfo.getAppTitle());
            ((TextView) findViewById(R.id.version)).setText("版本:" + areaDetail.gameinfo.appversion);
            List<String> tags = areaDetail.gameinfo.getTagList();
            // Tags are shown only for one to five entries; with six or more, none are shown, since
            // there are only five slots.
            if (tags != null && !tags.isEmpty() && tags.size() < 6) {
                for(int i = 0; i < tags.size(); i++){
                    String tag = tags.get(i);
                    TextView tv=(TextView) findViewById(tagViewIds[i]);
                    int resid=DrawableUtils.getTagTextColor(tag, this);
                    tv.setBackgroundDrawable(DrawableUtils.getTagBackground(this, tag));
                    tv.setTextColor(resid);
                    tv.setText(tag);
                    tv.setVisibility(View.VISIBLE);
                }
            }
            
            setupPager(areaDetail);
        }
    }
    
    /**
     * Recomputes the download counts from downloadInfoList, publishes them through HTApplication
     * and updates the badge view.
     */
    final void updateDownloadBadge(){
        int downloading = 0;
        int completion = 0;
        for (DownloadInfo di : downloadInfoList) {
            DownloadRecord dr = DownloadRecordManager.getInstance().getRecord(di.downloadingUrl);
            if (dr != null) {
                // Each info with a record counts as completed or, in any other state, as
                // downloading; infos without a record are not counted.
                if(dr.state == DownloadRecord.State.COMPLETION.state) {
                    ++completion;
                }else{
                    ++downloading;
                }
            }
        }
        DownloadCount count=new DownloadCount(downloading,  completion);
        HTApplication.setDownloadCount(count);
        TextView badge = (TextView) findViewById(R.id.tv_dm);
        // Visibility depends on the total, but the text shows only the downloading count, capped
        // so that 120 downloading reads 99+.
        if (count.getTotal() > 0) {
            badge.setVisibility(View.VISIBLE);
            if (downloading > 99) {
                badge.setText("99+");
            } else {
                badge.setText(String.valueOf(downloading));
            }
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    private void setupPager(AreaInfo areaDetail) {

        ResourcePagerAdapter adapter = new ResourcePagerAdapter(this, getSupportFragmentManager(), areaDetail);
        mPager.setAdapter(adapter);
        
        // Gift games have three pages and others two, matching ResourcePagerAdapter.getCount; a
        // limit of at least the page count minus one keeps every page's fragment alive once it is
        // created.
        if (areaDetail.gameinfo.isGift == 1) {
            mPager.setOffscreenPageLimit(3);
        } else {
            mPager.setOffscreenPageLimit(2);
        }

        // Bound after the adapter is set so that the strip can read the page titles.
        tabStrip.setViewPager(mPager);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Retrying repeats the detail request; the binding still happens only if no detail was
        // bound before.
        reload();
    }
    
    @Override
    protected void configureTheme(ThemeBuilder builder){
        super.configureTheme(builder);
        // tabStrip is null when onCreate returned early.
        if(tabStrip!=null)
            builder.add(tabStrip);
        builder.backgroundColor(R.id.root_view,R.attr.backgroundDefault)
            .textColor(R.id.nick,android.R.attr.textColorPrimary)
            .textColor(R.id.version,android.R.attr.textColorSecondary)
            .imageBrightness(R.id.avatar,R.attr.valBrightness);
    }
    
    @Override
    protected void onThemeApplied(int theme){
        super.onThemeApplied(theme);
        // Tab styles are refreshed only after bindGameDetail has set up the pager.
        if(tabStrip!=null&&areaDetail!=null){
            tabStrip.updateTabStyles();
        }
    }
}
