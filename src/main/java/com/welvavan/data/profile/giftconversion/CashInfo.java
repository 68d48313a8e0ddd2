package com.welvavan.data.profile.giftconversion;

/**
 * What an exchanged gift gives: its code, and how it is handed out (cashType 0: shown as a code).
 */
public class CashInfo {
    public String code;
    public int cashType;
}
