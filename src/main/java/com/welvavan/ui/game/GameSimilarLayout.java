/*
 * Shows a list of similar games in an InnerListView and opens a game's detail screen when a row is
 * tapped. setSimilarData appends to the list the adapter shares and then refreshes it. Taps go
 * through SimilarItemClickListener, which removes header rows from the position before calling
 * onSimilarItemClick.
 */
package com.welvavan.ui.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welvavan.ActivityLauncher;
import com.welvavan.bbs.R;
import com.welvavan.data.game.GameSimilar;
import com.welvavan.module.GameInfo;
import com.welvavan.ui.itemadapter.game.GameSimilarItemAdapter;
import com.welvavan.widget.listview.InnerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情->相关游戏
 *
 */
public class GameSimilarLayout extends LinearLayout{
    
    InnerListView similarListView;
    GameSimilarItemAdapter similarAdapter;

    private GameInfo gameInfo;
    /**
     * Shared with the adapter, so changes here show up after notifyDataSetChanged.
     */
    private ArrayList<Object> similarItems=new ArrayList<>();
    
    public GameSimilarLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.include_game_similar, this);
        init();
    }
    
    private void init(){
        similarListView=(InnerListView) findViewById(R.id.listViewData);
        similarAdapter=new GameSimilarItemAdapter(getContext(), similarItems);
        similarListView.setAdapter(similarAdapter);
        similarListView.setOnItemClickListener(new SimilarItemClickListener(this));
    }
    
    public void setSimilarData(List<GameSimilar> list,GameInfo gameInfo){
        // Appends: items from an earlier call stay in the list.
        similarItems.addAll(list);
        this.gameInfo=gameInfo;
        similarAdapter.notifyDataSetChanged();
    }
    
    final void onSimilarItemClick(AdapterView<?> parent, View view, int position,long id){
        // Header rows are already subtracted by SimilarItemClickListener, so position indexes
        // similarItems directly.
        GameSimilar info = (GameSimilar) similarItems.get(position);
        // The source label passed is recommend_0, whichever row was tapped.
        ActivityLauncher.openGameDetail(getContext(),info.getAppID(),"recommend_"+0);
    }
    
    /**
     * This method and addHeaderView only forward to the list when it exists.
     */
    public void attachScrollView(ScrollView scrollView){
        if(this.similarListView!=null){
            similarListView.setParentScrollView(scrollView);
        }
    }
    
    public void addHeaderView(View header){
        if(this.similarListView!=null){
            similarListView.addHeaderView(header);
        }
    }
}
