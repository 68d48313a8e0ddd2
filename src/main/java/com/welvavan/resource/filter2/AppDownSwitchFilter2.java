/*
 * Decides whether a game download may go ahead, based on an authentication switch held by the
 * identity store. When that switch equals 1 and the game is neither flagged by isOnlineOrAdvert
 * nor in category 2, the listener's isAllowed answer decides. Every other case accepts.
 */
package com.welvavan.resource.filter2;

import android.support.annotation.NonNull;

import com.welvavan.data.game.identity.AppAuthenticationSwitchInfo;
import com.welvavan.login.IdentityStore;
import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;

public class AppDownSwitchFilter2 implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

    @Override
    public boolean accept(@NonNull DownloadTaskParams request, @NonNull OrderHolder response, @NonNull DownloadListener2 listener) {
        // Starts as accepted, so a null switch info, a switch other than 1, or an exempt game all
        // pass through.
        boolean isAccept = true;
        AppAuthenticationSwitchInfo switchInfo = IdentityStore.getInstance().getAuthenticationSwitchInfo();
        if (switchInfo != null) {
            if (switchInfo.appDownSwitch == 1) {
                if ((request.getGameInfo().isOnlineOrAdvert != 1) && (request.getGameInfo().category != 2)) {
                    isAccept = listener.isAllowed();
                }
            }
        }
        return isAccept;
    }
}
