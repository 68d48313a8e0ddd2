/*
 * Builds the detail screen's pages from the game's isGift flag: with isGift equal to 1 there are
 * three pages (details, gift packages, comments), otherwise two (details, comments). getItem,
 * getCount and getPageTitle branch on the same flag, so positions, page count and titles agree.
 * The detail and gift fragments it creates are also stored in the activity's fields.
 */
package com.welvavan.ui.game;

import android.support.v4.app.FragmentManager;

import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.module.area.AreaInfo;

class ResourcePagerAdapter extends PagerSelectedAdapter{
    
    final ResourceAcitivity activity;
    final AreaInfo areaDetail;
    
    ResourcePagerAdapter(ResourceAcitivity activity,FragmentManager fm,AreaInfo areaDetail){
        super(fm);
        this.activity=activity;
        this.areaDetail=areaDetail;
    }

    @Override
    public PagerFragment getItem(int position) {
        if (areaDetail.gameinfo.isGift == 1) {
            switch (position) {
            case 0:
                // Each call replaces activity.detailFragment with a new instance.
                activity.detailFragment = ResourceDetailFragment.newInstance(activity.gameId,activity.tongjiPage,areaDetail);
                return activity.detailFragment;
                    
            case 1:
                activity.giftPkgFragment = ResourceGiftPkgFragment.newInstance(activity.gameId);
                return activity.giftPkgFragment;
                    
            case 2:
                return ResourceCommentFragment.newInstance(activity.gameId);
            }
        } else {
            switch (position) {
            case 0:
                activity.detailFragment = ResourceDetailFragment.newInstance(activity.gameId,activity.tongjiPage,areaDetail);
                return activity.detailFragment;
                    
            case 1:
                return ResourceCommentFragment.newInstance(activity.gameId);
            }
        }
    
        // Only reached for a position outside the page count.
        return null;
    }

    @Override
    public int getCount() {
        return (areaDetail.gameinfo.isGift == 1 ? 3 : 2);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (areaDetail.gameinfo.isGift == 1) {
            switch (position) {
            case 0:
                return "详情";
            case 1:
                return "礼包";
            case 2:
                return "评价";
            }
        } else {
            switch (position) {
            case 0:
                return "详情";
            case 1:
                return "评价";
            }
        }
        // Positions outside the page count fall back to the base class title.
        return super.getPageTitle(position);
    }
}
