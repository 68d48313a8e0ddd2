/*
 * Fragment for the comments tab: it keeps a game ID from its arguments or saved state and shows it
 * in a new CommentLayout, which loads the comments itself. The ID is written out on every save so
 * it survives recreation, and theming is passed on to the layout once the view exists.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.ui.base.BaseThemeFragment;
import com.skin.theme.ThemeDelegate.ThemeBuilder;

public class ResourceCommentFragment extends BaseThemeFragment{
    
    public static final String EXTRA_GAME_ID = "GAME_ID";
    
    private CommentLayout commentLayout;
    
    private long gameId;

    public static ResourceCommentFragment newInstance(long appID) {
        ResourceCommentFragment fragment = new ResourceCommentFragment();

        Bundle arg = new Bundle();
        arg.putLong(EXTRA_GAME_ID, appID);
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // On recreation the saved ID is used instead of the arguments.
        if (savedInstanceState == null) {
            gameId = getArguments().getLong(EXTRA_GAME_ID);
        } else {
            gameId = savedInstanceState.getLong(EXTRA_GAME_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes an empty title; the hosting activity serves as both the context and the activity
        // the layout launches from.
        commentLayout=new CommentLayout(getActivity(),getActivity(),gameId,"");
        return commentLayout;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_GAME_ID, gameId);
    }
    
    @Override
    protected void configureThemer(ThemeBuilder builder) {
        super.configureThemer(builder);
        // Null until onCreateView has built the layout.
        if(commentLayout!=null){
            commentLayout.applyTheme(builder);
        }
    }
}
