package com.welvavan.data.profile.giftconversion;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One past exchange: product icon, time (epoch milliseconds as text), status text and the order's
 * ext values (see ExchangeOrderBuilder).
 */
public class ExchangeRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    public String icon;
    public String createTime;
    public String statusDesc;
    public HashMap<String, String> ext = new HashMap<>();
}
