/*
 * Fetches photo-wall data over HTTP and hands the parsed results to listeners through
 * EventNotifyCenter instead of returning them. Each request method builds its query from common
 * parameters plus paging values, subscribes a callback on the DataExecutors executor, and parses
 * the JSON response on success. Folder results get each logo rewritten to a thumbnail address
 * before being posted as event 530; photo lists get the caller's title attached before being
 * posted as event 531. Failures, and exceptions while parsing, are only logged, so no event
 * arrives in those cases.
 */
package com.welvavan.module.area.photo;

import com.welvavan.data.profile.PhotoInfo;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.CommonParams;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.SyncHttpTask;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.TopicEvents;

public class PhotoWallService {

    private static PhotoWallService instance;

    /**
     * Creates the single instance lazily; the method is synchronized so concurrent first calls
     * still produce one object.
     */
    public static synchronized PhotoWallService getInstance() {
        if (instance == null) {
            instance = new PhotoWallService();
        }
        return instance;
    }

    /**
     * 发送获取美女图片墙的请求<br>
     * 结果以@code{PhotoWallInfo}对象通过事件通知
     */
    public void requestPhotoWall(int start, int count) {
        // start and count page the folder list and are sent as strings, alongside a fixed
        // app_version parameter.
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.picListUrl)
                .param("start", String.valueOf(start)).param("count", String.valueOf(count))
                .param("app_version", "1.8.9").build();
        SyncHttpTask task = RequestFactory.newRequest(request);
        task.subscribe(new DataSourceSubscriber<String>() {

            @Override
            protected void onSuccess(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    PhotoWallInfo photoWallInfo = JsonUtils.fromJson(response,
                            PhotoWallInfo.class);
                    // Rewrites each logo in place, so listeners receive thumbnail addresses rather
                    // than the values from the response.
                    for (PhotoWallInfo.PhotoWallItemInfo item : photoWallInfo.folderlist) {
                        item.logo = buildThumbnailUrl(item.logo);
                    }
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            530, photoWallInfo);
                } catch (Exception e) {
                    Logger.e(this, "requestPhotoWall e = " + e + ", response = " + response);
                }
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                Logger.e(this, "requestPhotoWall fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * 发送获取美女图片墙内图片列表的请求<br>
     * 结果以@code{PhotoInfo}对象通过事件通知
     */
    public void requestPhotos(final int folderId, final String title, int start, int count) {
        HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.picDetailListUrl)
                .param("folder_id", String.valueOf(folderId)).param("start", String.valueOf(start))
                .param("count", String.valueOf(count))
                .param("app_version", "1.8.9").build();
        SyncHttpTask task = RequestFactory.newRequest(request);
        task.subscribe(new DataSourceSubscriber<String>() {

            @Override
            protected void onSuccess(DataSource<String> dataSource) {
                String response = dataSource.getResult();
                try {
                    PhotoInfo photoInfo = JsonUtils.fromJson(response, PhotoInfo.class);
                    // The title does not come from the response; it is copied from the caller's
                    // argument, which is why that argument is captured as final.
                    photoInfo.title = title;
                    EventNotifyCenter.notifyEvent(TopicEvents.class,
                            531, photoInfo);
                } catch (Exception e) {
                    Logger.e(this, "requestPhotos e = " + e + ", response = " + response);
                }
            }

            @Override
            protected void onFailure(DataSource<String> dataSource) {
                Logger.e(this, "requestPhotos fail, " + dataSource.getFailureCause());
            }
        }, DataExecutors.getExecutor());
    }

    /**
     * Appends a fixed size suffix to the given address, so "abc" becomes "abc_150x0.jpeg". A null
     * url yields "null_150x0.jpeg", because %s formats null as the text null.
     */
    public String buildThumbnailUrl(final String url) {
        return String.format("%s_150x0.jpeg", url);
    }
}
