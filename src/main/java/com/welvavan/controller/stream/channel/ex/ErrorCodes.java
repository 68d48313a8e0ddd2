/*
 * Maps failures raised during a download to integer error codes. toErrorCode sorts a throwable
 * into broad families with instanceof tests. It hands network and local-file exceptions to
 * toNetworkErrorCode and toLocalFileErrorCode, returns fixed codes for the database, SDK-range and
 * length exceptions, and returns 255 for anything else. The two helpers refine the code further,
 * in some branches by the type of the wrapped cause. Tests run in order and the first match wins,
 * so a new exception type must sit before any of its supertypes.
 */
package com.welvavan.controller.stream.channel.ex;

import android.support.annotation.NonNull;

import com.welvavan.framework.base.exception.ConnectFailureException;
import com.welvavan.framework.base.exception.CreateNewFileException;
import com.welvavan.framework.base.exception.DeleteFileException;
import com.welvavan.framework.base.exception.DiskSpaceTooLowException;
import com.welvavan.framework.base.exception.DownloadErrorChecker;
import com.welvavan.framework.base.exception.FileMissingException;
import com.welvavan.framework.base.exception.InvalidContentLengthException;
import com.welvavan.framework.base.exception.LocalFileException;
import com.welvavan.framework.base.exception.MakeDirectoryException;
import com.welvavan.framework.base.exception.NetworkException;
import com.welvavan.framework.base.exception.NoAvailableDiskSpaceException;
import com.welvavan.framework.base.exception.RenameFailureException;
import com.welvavan.framework.base.exception.RwPermissionException;
import com.welvavan.framework.base.exception.SeekFileException;
import com.welvavan.framework.base.exception.SocketReadException;
import com.welvavan.framework.base.exception.UnExpectedResponseCodeException;
import com.welvavan.framework.base.exception.UnpackHpkException;
import com.welvavan.framework.base.utils.Preconditions;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import okhttp3.internal.http2.StreamResetException;

public class ErrorCodes {
	/**
	 * 将exception转为errorCode
	 */
	public static int toErrorCode(@NonNull Throwable throwable) {
		Preconditions.checkNotNull(throwable);
		if ( throwable instanceof NetworkException ) { //网络异常
			return toNetworkErrorCode((NetworkException) throwable);
		} else if ( throwable instanceof LocalFileException ) { //本地文件异常
			return toLocalFileErrorCode((LocalFileException) throwable);
		} else if ( throwable instanceof DbUpdateException ) { //数据库异常
			return 61;
		} else if ( throwable instanceof MaxSdkNotSatisfyException ) { //maxsdk异常
			return 71;
		} else if ( throwable instanceof MinSdkNotSatisfyException ) { //minsdk异常
			return 63;
		} else if ( throwable instanceof DifferLengthException ) {
			return 62;
		}
		return 255;
	}

	/**
	 * 网络异常转errorCode
	 */
	public static int toNetworkErrorCode(@NonNull NetworkException e) {
		Preconditions.checkNotNull(e);
		int errorCode = 0;

		// A connect failure is split by its cause. A SocketTimeoutException is an
		// InterruptedIOException, so a connect timeout yields 23. A refused connection
		// (ConnectException, a SocketException) yields 49, an UnknownHostException 48, and any
		// other or null cause 52.
		if ( e instanceof ConnectFailureException ) {
			Throwable tx = e.getCause();
			if ( tx instanceof InterruptedIOException ) {
				errorCode = 23;
			} else if ( tx instanceof UnknownHostException ) {
				errorCode = 48;
			} else if ( tx instanceof SocketException ) {
				errorCode = 49;
			} else {
				errorCode = 52;
			}
		} else if ( e instanceof InvalidContentLengthException ) { //无效的文件长度
			errorCode = 28;
		} else if ( e instanceof UnExpectedResponseCodeException ) { //返回值错误
			errorCode = 53;
		} else if ( e instanceof SocketReadException ) { //socket问题
			// Read failures are split the same way but get their own codes: a timeout cause gives
			// 54, a SocketException 55, an OkHttp stream reset 51, and any other or null cause 56.
			// The debug read cap in LimitedTransfer wraps a SocketTimeoutException, so it reports
			// 54.
			Throwable tx = e.getCause();

			if ( tx instanceof InterruptedIOException ) {
				errorCode = 54;
			} else if ( tx instanceof SocketException ) {
				errorCode = 55;
			} else if ( tx instanceof StreamResetException ) {
				errorCode = 51;
			} else {
				errorCode = 56;
			}
		} else {
			errorCode = 57;
		}

		return errorCode;
	}

	public static int toLocalFileErrorCode(@NonNull LocalFileException e) {
		Preconditions.checkNotNull(e);
		// Every branch below assigns errorCode, so the initial 0 is never returned; 60 covers
		// local-file types that are not listed.
		int errorCode = 0;

		if ( e instanceof RenameFailureException ) {
			errorCode = 58;
		} else if ( e instanceof WriteLocalFileException ) {
			errorCode = 40;
		} else if ( e instanceof Crc32ValidateFailedException ) { //crc校验失败
			errorCode = 64;
		} else if ( e instanceof CreateNewFileException ) {
			errorCode = 44;
		} else if ( e instanceof MakeDirectoryException ) {
			errorCode = 34;
		} else if ( e instanceof RwPermissionException ) {
			errorCode = 59;
		} else if ( e instanceof SeekFileException ) {
			errorCode = 43;
		} else if ( e instanceof FileMissingException ) {
			errorCode = 41;
		} else if ( e instanceof DeleteFileException ) {
			errorCode = 42;
		} else if ( e instanceof DiskSpaceTooLowException ) {
			errorCode = 46;
		} else if ( e instanceof NoAvailableDiskSpaceException ) {
			errorCode = 21;
		} else if ( e instanceof UnpackHpkException ) {
			// The unpack code is derived from the cause. A local-file cause is first mapped by
			// this same method, which recurses through nested unpack causes, and that code goes to
			// DownloadErrorChecker.toUnpackErrorCode. Any other or missing cause uses 47 as the
			// inner code.
			Throwable cause = e.getCause();

			if ( cause instanceof LocalFileException ) {
				errorCode = DownloadErrorChecker.toUnpackErrorCode(toLocalFileErrorCode((LocalFileException) cause));
			} else {
				errorCode = DownloadErrorChecker.toUnpackErrorCode(47);
			}
		} else {
			errorCode = 60;
		}

		return errorCode;
	}

}
