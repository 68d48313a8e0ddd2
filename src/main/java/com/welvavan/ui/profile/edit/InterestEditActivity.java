/*
 * Screen for editing one interest list, whose title and interest type arrive as Intent extras.
 * onCreate reads both extras, sets up the title bar, and then hides the ready-download view. The
 * title bar's right button opens the profile item search screen with a hint chosen from the type.
 */
package com.welvavan.ui.profile.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;

public class InterestEditActivity extends HTBaseLoadingActivity {

    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final int TYPE_DEFAULT = 0;
    /**
     * Shares the value 0 with TYPE_DEFAULT, so an Intent without a type extra is handled as a game
     * list and gets the game search hint.
     */
    public static final int TYPE_GAME = 0;
    public static final int TYPE_MOVIE = 1;
    public static final int TYPE_MUSIC = 2;
    public static final int TYPE_BOOK = 3;
    private ListView listView;
    private int mType;
    private View readyDownloadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_edit);
        String title = getIntent().getStringExtra(TITLE);
        mType = getIntent().getIntExtra(TYPE, TYPE_DEFAULT);
        initTitleBar(title);
        listView = (ListView) findViewById(R.id.interest_list);

        initViews();

        readyDownloadView = findViewById(R.id.rly_readyDownload);
        readyDownloadView.setVisibility(View.GONE);
    }

    private void initViews() {

    }


    private void initTitleBar(String title) {
        // bodyView, downloadLayout and rightButton are inherited fields. The body and download
        // areas are hidden, and the right button is turned into an add action.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        setTitleText(title);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("添加");

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openProfileItemSearch(InterestEditActivity.this, getHint(), 0);
            }
        });
    }

    private String getHint(){
        String hint;
        // Any type outside 0 to 2, including 3 and unknown values, falls through to the book hint.
        if(mType == TYPE_GAME){
            hint = "搜索游戏";
        }else if(mType == TYPE_MOVIE){
            hint = "搜索电影";
        }else if(mType == TYPE_MUSIC){
            hint = "搜索音乐";
        }else{
            hint = "搜索书籍";
        }
        return hint;
    }



}
