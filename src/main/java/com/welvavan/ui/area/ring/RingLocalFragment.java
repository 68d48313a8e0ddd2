/*
 * Shows local rings in a ListView through RingSelectItemAdapter, built with the tags from
 * newInstance's arguments. onCreate registers a handler for message 582, touches
 * AudioLocalMemCache and fills the adapter with whatever it holds. onCreateView shows a loading
 * layout while that list is empty. The handler reloads the list and hides the loading layout, and
 * onDestroy unregisters it.
 */
package com.welvavan.ui.area.ring;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.setter.ListViewSkinSetter;
import com.welvavan.audio.AudioLocalMemCache;
import com.welvavan.res.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.ui.base.BaseThemeFragment;

public class RingLocalFragment extends BaseThemeFragment {

    private static final String UNIQUE_TAG_KEY = "PARAM_UNIQUE_TAG";
    private static final String RING_TAG_KEY = "ARG_RING_LOCAL";

    private ListView mListView;
    private RingSelectItemAdapter ringAdapter;
    private RelativeLayout loadingLayout;

    private String ringTag;
    private String uniqueTag;

    /**
     * loadingLayout is null until onCreateView, hence the check before hiding it.
     */
    private CallbackHandler ringInfoHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 582)
        public void onRecvRingInfo() {
            ringAdapter.setRings(AudioLocalMemCache.getRingInfos(), true);
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Tags go through arguments, which the fragment keeps when it is recreated, and onCreate reads
     * them back.
     */
    public static RingLocalFragment newInstance(String tag, @NonNull String uniqueTag) {
        RingLocalFragment ringLocal = new RingLocalFragment();
        Bundle args = new Bundle();
        args.putString(RING_TAG_KEY, tag);
        args.putString(UNIQUE_TAG_KEY, uniqueTag);
        ringLocal.setArguments(args);
        return ringLocal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ringTag = getArguments().getString(RING_TAG_KEY);
            uniqueTag = getArguments().getString(UNIQUE_TAG_KEY);
        }
        // Registered before AudioLocalMemCache.getInstance() so the 582 message from that first
        // load can reach the handler.
        EventNotifyCenter.add(TopicEvents.class, ringInfoHandler);
        // The first use starts loading the system rings; 582 tells when they are in.
        AudioLocalMemCache.getInstance();
        ringAdapter = new RingSelectItemAdapter(getActivity(), ringTag, uniqueTag);
        ringAdapter.setRings(AudioLocalMemCache.getRingInfos(), true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.include_ring_local_list, container, false);
        mListView = (ListView) v.findViewById(R.id.listview_ring_down);
        loadingLayout = (RelativeLayout) v.findViewById(R.id.rly_loading);
        // Loading shows only if the cache is still empty when the view is built; the 582 handler
        // hides it.
        if (StringUtils.isEmpty(AudioLocalMemCache.getRingInfos())) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        mListView.setAdapter(ringAdapter);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(ringInfoHandler);
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder themeBuilder) {
        super.configureThemer(themeBuilder);
        ListViewSkinSetter setter = new ListViewSkinSetter(mListView);
        // The adapter is the item listener, so skinning of each row is delegated to its applySkin.
        setter.setItemListener(ringAdapter);
        themeBuilder.addSetter(setter);
    }
}
