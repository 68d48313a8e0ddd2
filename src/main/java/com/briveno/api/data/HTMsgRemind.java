package com.briveno.api.data;

/**
 * How a new message is announced: with the sound, with vibration.
 */
public class HTMsgRemind {

	private boolean msg_sound = true;
	private boolean vibration = true;

	public boolean isMsg_sound() {
		return msg_sound;
	}

	public void setMsg_sound(boolean msg_sound) {
		this.msg_sound = msg_sound;
	}

	public boolean isVibration() {
		return vibration;
	}

	public void setVibration(boolean vibration) {
		this.vibration = vibration;
	}
}
