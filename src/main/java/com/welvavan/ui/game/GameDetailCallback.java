/*
 * Receives game-detail results for ResourceAcitivity, binding and showing the content only when
 * the result is for the activity's own gameId, and showing the error view on failure.
 */
package com.welvavan.ui.game;

import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.area.AreaInfo;

class GameDetailCallback extends CallbackHandler{
    
    final ResourceAcitivity activity;
    
    GameDetailCallback(ResourceAcitivity activity){
        this.activity=activity;
    }

    @EventNotifyCenter.MessageHandler(message=532)
    public void onRecvGameDetail(boolean succ,AreaInfo areaInfo){
        if(succ){
            // Results for another app ID are ignored, so a detail answer for a different game does
            // not fill this screen.
            if(areaInfo.gameinfo.appid==activity.gameId){
                activity.bindGameDetail(areaInfo);
                activity.showContent();
            }
        }else{
            Logger.error(this, "onRecvGameDetail no recv, info = " + String.valueOf(activity.gameInfo));
            // The error view is shown only while the screen is still loading, so a failure that
            // arrives after content is up leaves that content in place.
            if(activity.getState()==ResourceAcitivity.STATE_LOADING)
                activity.showError();
        }
    }
}
