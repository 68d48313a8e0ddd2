/*
 * Stops online-business games, and movie downloads that have no cloud download entries, reporting
 * each case to the listener.
 */
package com.welvavan.resource.filter2;

import com.welvavan.resource.DownloadTaskParams;
import com.welvavan.resource.OrderHolder;
import com.welvavan.resource.filter.Filter;
import com.welvavan.utils.DownFileType;
import com.welvavan.utils.UtilsEnumBiz;

public class BusinessTypeFilter implements Filter<DownloadTaskParams, OrderHolder, DownloadListener2> {

  @Override
  public boolean accept(DownloadTaskParams request, OrderHolder response, DownloadListener2 listener) {
    // The online check runs first, so an online game that is also a movie is reported only through
    // onOnlineBusiness.
    if (request.getGameInfo().businessType == UtilsEnumBiz.ONLINE.getIndex()) {
      listener.onOnlineBusiness(request.getGameInfo());
      return false;
    }
    if (DownFileType.isMovie(request.getGameInfo().downFileType)) {
      // clouddownlist is read here without a null check, so it is expected to be non-null whenever
      // downFileType is a movie type.
      if (request.getGameInfo().clouddownlist.size() == 0) {
        listener.onMovieNeedsCloud(request.getGameInfo());
        return false;
      }
    }
    return true;
  }

}
