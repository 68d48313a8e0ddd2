package com.welvavan.module;

import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.logger.Logger;

/**
 * 模块请求的公共部分：发出请求，把解析后的结果（网络或解析失败时为 null）交给回调
 */
public final class ModuleRequest
{
	private static final String TAG = "ModuleRequest";

	public interface Callback<T>
	{
		void onResult(T result);
	}

	private ModuleRequest()
	{
	}

	public static <T> void send(HttpRequest request, Class<T> type, final Callback<T> callback)
	{
		RequestFactory.newJsonRequest(request, type).subscribe(new DataSourceSubscriber<T>()
		{
			@Override
			protected void onSuccess(DataSource<T> dataSource)
			{
				callback.onResult(dataSource.getResult());
			}

			@Override
			protected void onFailure(DataSource<T> dataSource)
			{
				Logger.e(TAG, "request failed " + dataSource.getFailureCause());
				callback.onResult(null);
			}
		}, DataExecutors.defaultExecutor());
	}

	/** 结果不为空且成功 */
	public static boolean succ(BaseInfo info)
	{
		return info != null && info.isSucc();
	}
}
