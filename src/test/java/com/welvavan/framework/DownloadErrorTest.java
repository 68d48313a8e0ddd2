package com.welvavan.framework;

import android.app.Application;

import com.welvavan.controller.stream.channel.ex.ErrorCodes;
import com.welvavan.framework.base.exception.ConnectFailureException;
import com.welvavan.framework.base.exception.DownloadErrorChecker;
import com.welvavan.framework.base.exception.MakeDirectoryException;
import com.welvavan.framework.base.exception.UnExpectedResponseCodeException;
import com.welvavan.framework.base.exception.UnpackHpkException;
import com.welvavan.utils.DownloadErrorMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.SocketTimeoutException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A failed download's stored code decides resume or restart and the message the lists show. */
@RunWith(RobolectricTestRunner.class)
public class DownloadErrorTest
{
	@Test
	public void errorCodesDecideResumeAndMessage()
	{
		Application app = RuntimeEnvironment.getApplication();

		int timeout = ErrorCodes.toErrorCode(new ConnectFailureException("http://h/a.apk", new SocketTimeoutException()));
		assertTrue(DownloadErrorChecker.isResumable(timeout));
		assertFalse(DownloadErrorChecker.isDeleteError(timeout));
		assertEquals("下载中断，请重试", app.getString(DownloadErrorMapper.getDownloadErrorResId(timeout)));

		int unpack = ErrorCodes.toErrorCode(new UnpackHpkException(new MakeDirectoryException()));
		assertTrue(DownloadErrorChecker.isUnzipError(unpack));
		assertTrue(DownloadErrorChecker.isDeleteError(unpack));
		assertEquals("解压失败：无法创建目录", app.getString(DownloadErrorMapper.getDownloadErrorResId(unpack)));

		int badCode = ErrorCodes.toErrorCode(new UnExpectedResponseCodeException(404));
		assertTrue(DownloadErrorChecker.isRetryError(badCode));
		assertFalse(DownloadErrorChecker.isResumable(badCode));
		assertEquals("下载出错，请删除任务后重新下载", app.getString(DownloadErrorMapper.getDownloadErrorResId(badCode)));
	}
}
