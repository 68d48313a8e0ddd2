// Stand-in for QQ Connect's result listener.
package com.tencent.tauth;

public interface IUiListener
{
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();

	default void onWarning(int code)
	{
	}
}
