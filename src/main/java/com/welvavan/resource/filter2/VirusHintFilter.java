/*
 * When the request asks for a virus check, mod games (judged from the tag list) are stopped and
 * passed to onVirusDetected together with the HintVirus prompt. This happens only while a
 * HintVirus exists and the show_hint_virus_tip preference is not set. Otherwise the filter returns
 * true.
 */
package com.welvavan.resource.filter2;

import com.welvavan.data.game.HintVirus;
import com.welvavan.module.GameInfo;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.utils.PromptState;

import java.util.List;

public class VirusHintFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

    @Override
    public boolean accept(DownloadTaskParams request, OrderHolder response,
            DownloadListener2 listener) {
        boolean isContinue = true;
        if (request.isCheckVirus()) {
            List<String> tags = request.getGameInfo().getTagList();
            HintVirus hintVirus = PromptState.getInstance().getHintVirus();
            // The preference defaults to false, so this filter keeps stopping mod games until true
            // is stored under that key.
            if (GameInfo.isModGame(tags) && !DraftPrefs.getInstance().getBoolean("show_hint_virus_tip", false)
                    && hintVirus != null) {
                isContinue = false;
                listener.onVirusDetected(request.getGameInfo(), hintVirus);
            }
        }
        return isContinue;
    }
}
