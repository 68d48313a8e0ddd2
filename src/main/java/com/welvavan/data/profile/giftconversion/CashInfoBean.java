package com.welvavan.data.profile.giftconversion;

import com.welvavan.module.BaseInfo;

/**
 * Reply to a gift exchange.
 */
public class CashInfoBean extends BaseInfo {
    public CashInfo cashInfo;
}
