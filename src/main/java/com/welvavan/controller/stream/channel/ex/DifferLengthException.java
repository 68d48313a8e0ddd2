package com.welvavan.controller.stream.channel.ex;

/**
 * 续传时服务器给出的文件长度与记录的不同; ErrorCodes reports it as 62.
 */
public class DifferLengthException extends Exception {
	public final long mRecordLength;
	public final long mResponseLength;

	public DifferLengthException(long recordLength, long responseLength) {
		super("record length " + recordLength + ", response length " + responseLength);
		this.mRecordLength = recordLength;
		this.mResponseLength = responseLength;
	}
}
