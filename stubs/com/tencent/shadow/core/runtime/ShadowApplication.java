// Stand-in for Tencent Shadow's plugin Application base (left by Shadow's build transform): here
// the app runs as itself, so it is Android's Application.
package com.tencent.shadow.core.runtime;

import android.app.Application;

public class ShadowApplication extends Application
{
}
