package com.welvavan.data.setup;

import com.welvavan.module.BaseInfo;

/**
 * Reply to checking the free-flow CDN token kept on the device; valid 0 means it expired.
 */
public class FreeCdnTokeCheck extends BaseInfo {
    public int valid;

    public boolean isValid() {
        return valid == 1;
    }
}
