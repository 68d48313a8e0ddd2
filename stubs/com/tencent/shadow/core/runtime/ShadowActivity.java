// Stand-in for Tencent Shadow's plugin Activity base (left by Shadow's build transform): Android's
// Activity.
package com.tencent.shadow.core.runtime;

import android.app.Activity;

public class ShadowActivity extends Activity
{
}
