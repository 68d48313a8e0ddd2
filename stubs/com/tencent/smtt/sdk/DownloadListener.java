// Stand-in for the X5 engine's DownloadListener: the platform's DownloadListener under the X5 name.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener
{
}
