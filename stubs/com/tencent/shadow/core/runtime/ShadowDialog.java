// Stand-in for Tencent Shadow's plugin Dialog base (left by Shadow's build transform): Android's
// Dialog.
package com.tencent.shadow.core.runtime;

import android.app.Dialog;
import android.content.Context;

public class ShadowDialog extends Dialog
{
	public ShadowDialog(Context context, int themeResId)
	{
		super(context, themeResId);
	}
}
