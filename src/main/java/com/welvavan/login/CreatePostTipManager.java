/*
 * Holds the post tips from the most recent reply, indexed by category id, so that a tip can be
 * looked up for one category at a time.
 */
package com.welvavan.login;

import android.support.annotation.Nullable;

import com.welvavan.data.topic.BbsCommentPostRemindInfo;
import com.welvavan.framework.base.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreatePostTipManager {



    /**
     * Keyed by categoryId; when two tips share an id, the later one in the list wins.
     */
    private Map<Long,BbsCommentPostRemindInfo.CreatePostTip> tipMap=new HashMap<>();



    private CreatePostTipManager(){

    }


    private static class CreatePostTipManagerHolder{
        private static CreatePostTipManager instance=new CreatePostTipManager();
    }

    public static CreatePostTipManager getInstance(){
        return CreatePostTipManagerHolder.instance;
    }




    public void setPostTips(List<BbsCommentPostRemindInfo.CreatePostTip> info){
        // Cleared first, so a null or empty list removes all tips instead of keeping the old ones.
        tipMap.clear();
        if(StringUtils.isNotEmptyCollection(info)){
            for(BbsCommentPostRemindInfo.CreatePostTip tip:info){
                tipMap.put(tip.categoryId,tip);
            }
        }
    }





    @Nullable
    public BbsCommentPostRemindInfo.CreatePostTip getPostTip(long taCategoryId){
        // Returns null for any category that had no tip in the latest list.
        return tipMap.get(taCategoryId);
    }

}
