/*
 * Names ring events with plain public static fields. They are not final, so any code may reassign
 * one and every later reader sees the new value, and they are not inlined into callers at compile
 * time.
 */
package com.welvavan.statistics;

public class RingStatEvents {
    public static String ringDownload = "ring_download";
    public static String ringPlay = "ring_play";
    public static String ringFavor = "ring_favor";
    public static String ringShare = "ring_share";
    public static String ringCenter = "ring_center";
    public static String ringCall = "ring_call";
    public static String ringSms = "ring_sms";
    public static String ringBell = "ring_bell";
    public static String ringSetCall = "ring_set_call";
    public static String ringSetSms = "ring_set_sms";
    public static String ringSetBell = "ring_set_bell";
    public static String ringSetContact = "ring_set_contact";
}
