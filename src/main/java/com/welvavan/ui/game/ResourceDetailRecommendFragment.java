/*
 * Fragment whose whole view is a GameSimilarLayout, filled later through showSimilarInfo. It keeps
 * one game id, which newInstance supplies in the argument bundle. onSaveInstanceState writes the
 * id back under the same key so onCreate can restore it after recreation.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.module.area.AreaInfo;
import com.welvavan.ui.base.BaseFragment;

public class ResourceDetailRecommendFragment extends BaseFragment {

    public static final String GAME_ID_KEY = "GAME_ID";

    private long gameId;
    private GameSimilarLayout similarLayout;

    public static ResourceDetailRecommendFragment newInstance(long gameId) {
        ResourceDetailRecommendFragment fragment = new ResourceDetailRecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(GAME_ID_KEY, gameId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means first creation, so the id comes from the arguments set by
        // newInstance; creating the fragment any other way leaves getArguments() null here.
        if (savedInstanceState == null) {
            gameId = getArguments().getLong(GAME_ID_KEY);
        } else {
            gameId = savedInstanceState.getLong(GAME_ID_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        similarLayout = new GameSimilarLayout(getActivity());
        return similarLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(GAME_ID_KEY, gameId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showSimilarInfo(AreaInfo areaInfo){
        // similarLayout is assigned only in onCreateView, so call this after the view exists;
        // areaInfo must be non-null because its gameinfo field is read.
        similarLayout.setSimilarData(AreaInfo.convertSimilarOldBean(areaInfo), areaInfo.gameinfo);
    }
}
