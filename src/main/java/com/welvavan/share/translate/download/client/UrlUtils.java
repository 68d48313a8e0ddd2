/*
 * Builds and parses the HTTP URLs that devices exchange for shared files. toClientUrl wraps a
 * local path into a URL on this device's address and port, and getFileName takes the last path
 * segment back out on the receiving side.
 */
package com.welvavan.share.translate.download.client;

import android.util.Log;

import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.translate.manager.socket.ConnectionManager;

import java.net.URLEncoder;

public class UrlUtils {

    /**
     * 把URL转换成客户端可以访问的URL
     */
    public static String toClientUrl(String url) {
        Log.d("dipa", "本地的URL" + url);
        String clientUrl;
        // Without a connection the result is null. Otherwise, for example, "/sdcard/a/b.jpg"
        // becomes host + "jpg%2Fsdcard%2Fa%2Fb.jpg": the extension is prefixed and the whole path
        // is URL-encoded into one segment. If encoding throws, only the host part is returned.
        if (ConnectionManager.getInstance().isConnected()) {
            //client获取的是服务器的ip
            String fileExt = getFileExtension(url);
            clientUrl = getHostIp();
            try {
                clientUrl = clientUrl + URLEncoder.encode(fileExt + url, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("dipa", "发给客户端的URL" + clientUrl);
        } else {
            clientUrl = null;
        }

        return clientUrl;
    }

    public static String getHostIp() {
        String url;
        String host;//注意，这里的IP是链接的服务器的IP
        if(ConnectionManager.getInstance().isServerMode()){
            host = RapidShareApplication.getInstance().getWifiHostAddress();
        }else{
            host =  RapidShareApplication.getInstance().getHotspotHostAddress();
        }
        url = "http://" + host + ":" + RapidShareApplication.httpPort + "/";
        return url;
    }

    /**
     * 获得文件扩展名
     */
    private static String getFileExtension(String filename) {
        String fileExtension = getFileName(filename);

        int dotIndex = fileExtension.lastIndexOf(".");

        // A dot at index 0, as in ".nomedia", or no dot at all gives "other".
        if (dotIndex > 0) {
            fileExtension = fileExtension.substring(dotIndex+1);
        } else {
            fileExtension = "other";
        }

        return fileExtension;
    }

    /**
     * 获取文件名称和扩展名
     */
    public static String getFileName(String filename) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned.
        int last = filename.lastIndexOf("/");
        String result = filename.substring(last + 1);

        return result;
    }
}
