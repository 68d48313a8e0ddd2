package com.welvavan.module.log;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.CommonParams;
import com.welvavan.http.OkHttpManager;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.ModuleRequest;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传日志（547：成功、服务器返回的内容、tag）和提交用户申诉（1797：成功、结果）
 */
public class LogReportModule
{
	private static final String TAG = "LogReportModule";

	private static final LogReportModule INSTANCE = new LogReportModule();

	public static LogReportModule getInstance()
	{
		return INSTANCE;
	}

	/** 把日志目录里最新的 fileCount 个文件打成 zip 上传 */
	public void submitLogFiles(final String tag, final int fileCount)
	{
		AsyncTaskCenter.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				String response = upload(fileCount);
				EventNotifyCenter.notifyEvent(TopicEvents.class, 547, response != null, response, tag);
			}
		});
	}

	private String upload(int fileCount)
	{
		File logDir = AppConfig.getInstance().getLogDir();
		File[] files = logDir == null ? null : logDir.listFiles(File::isFile);
		if (files == null || files.length == 0)
		{
			return null;
		}
		Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		List<File> newest = new ArrayList<>(Arrays.asList(files).subList(0, Math.min(Math.max(fileCount, 1), files.length)));
		File zip = new File(AppConfig.getInstance().getAppContext().getCacheDir(), "log_" + System.currentTimeMillis() + ".zip");
		try
		{
			new ZipFile(zip).addFiles(newest);
			RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("file", zip.getName(), RequestBody.create(MediaType.parse("application/zip"), zip))
					.build();
			Request request = new Request.Builder().url(ApiEndpoints.uploadHost + "/upload/v4/file").post(body).build();
			try (Response response = OkHttpManager.getClient().newCall(request).execute())
			{
				return response.isSuccessful() && response.body() != null ? response.body().string() : null;
			}
		}
		catch (Exception e)
		{
			Logger.e(TAG, "upload log failed " + e);
			return null;
		}
		finally
		{
			zip.delete();
		}
	}

	/** 提交用户申诉 */
	public void submitUserAppeal(long userId, String nick, String job, String city, String cause, String startTime,
			String endTime, String reason)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(ApiEndpoints.userAppealUrl)
				.postParam("user_id", String.valueOf(userId)).postParam("nick", nick).postParam("job", job)
				.postParam("city", city).postParam("cause", cause).postParam("start_time", startTime)
				.postParam("end_time", endTime).postParam("reason", reason).build(), SimpleBaseInfo.class,
				info -> EventNotifyCenter.notifyEvent(TopicEvents.class, 1797, ModuleRequest.succ(info), info));
	}
}
