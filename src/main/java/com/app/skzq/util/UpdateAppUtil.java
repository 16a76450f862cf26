/*
 * Starts a background download of the app's APK through Android's DownloadManager, over mobile
 * data or Wi-Fi, after showing a short toast. The target address goes through UrlUtils.root, so
 * the skzq.server property can redirect it.
 */
package com.app.skzq.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

public class UpdateAppUtil {

    public static void updateAppUtil(Context context) {
        Toast.makeText(context, "正在为您下载最新版本..", Toast.LENGTH_SHORT).show();
        //创建下载任务
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(UrlUtils.root("http://203.0.113.10:6004/SKZQ/download/apk/skzq.apk"));
        // No destination is set, so the system's default download location is used. The id
        // returned by enqueue is dropped, so nothing here follows the download's progress.
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //允许使用的网络类型，这里是移动网络和wifi都可以
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        //下载过程中通知栏有通知消息
        request.setShowRunningNotification(true);
        //不在系统下载界面中显示
        request.setVisibleInDownloadsUi(false);
        //将下载请求加入下载队列
        downloadManager.enqueue(request);
    }

}
