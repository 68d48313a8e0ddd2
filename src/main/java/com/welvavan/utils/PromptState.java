/*
 * Process-wide holder for the latest virus-hint and notification-guide prompt data, created
 * eagerly and kept only in memory. Both fields start as null and use plain unsynchronized reads
 * and writes, so a caller sees whatever value was last set.
 */
package com.welvavan.utils;

import com.welvavan.data.OpenNotifyGuide;
import com.welvavan.data.game.HintVirus;

public class PromptState {

    private static PromptState INSTANCE = new PromptState();

    public static PromptState getInstance() {
        return INSTANCE;
    }

    private PromptState() {
    }

    private HintVirus hintVirus;
    private OpenNotifyGuide openNotifyGuide;

    public void setHintVirus(HintVirus hintVirus) {
        this.hintVirus = hintVirus;
    }

    public HintVirus getHintVirus() {
        return hintVirus;
    }

    public void setOpenNotifyGuide(OpenNotifyGuide openNotifyGuide) {
        this.openNotifyGuide = openNotifyGuide;
    }

    public OpenNotifyGuide getOpenNotifyGuide() {
        return openNotifyGuide;
    }
}
