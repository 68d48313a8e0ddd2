// Stand-in for the X5 engine's ValueCallback: the platform's ValueCallback under the X5 name.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T>
{
}
