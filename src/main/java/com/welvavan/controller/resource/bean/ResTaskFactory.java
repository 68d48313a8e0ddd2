package com.welvavan.controller.resource.bean;

public class ResTaskFactory {

	/**
	 * A new task in state INIT with no record.
	 */
	public static ResTaskInfo create() {
		return new ResTaskInfo();
	}
}
