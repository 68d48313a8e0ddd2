package com.welvavan.data;

/**
 * A user's message reminder settings: notify at all, with sound, with vibration, and the
 * do-not-disturb ("harry") switch.
 */
public class MsgRemindConfig {
    private boolean notify = true;
    private boolean sound = true;
    private boolean vibration = true;
    private boolean harry;

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public boolean isHarry() {
        return harry;
    }

    public void setHarry(boolean harry) {
        this.harry = harry;
    }
}
