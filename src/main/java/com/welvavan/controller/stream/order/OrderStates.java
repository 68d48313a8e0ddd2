/*
 * Integer constants for the states an OrderState moves through. OrderState tests them by plain
 * numeric comparison, so each value's place in hex order, not its place in this list, decides
 * which range checks it falls into. The ranges are 0x10 to 0x19 for pending through transfer
 * steps, 0xFD to 0xFF for cancel, pause and error, 0x100 to 0x114 for connect, download and
 * verify, and 0x1000 and up for unpacking.
 */
package com.welvavan.controller.stream.order;

public class OrderStates {

    public static final int STATE_MASK = 0xFFFF;

    /** 初始状态 */
    public static final int STATE_NONE             = 0x0000;
    /**
     * These four values lie above STATE_MASK (0xFFFF), outside every range OrderState checks
     * except isBefore.
     */
    public static final int STATE_CODE_A           = 0x10000;
    public static final int STATE_CODE_B           = 0x10001;
    public static final int STATE_CODE_C           = 0x10002;
    public static final int STATE_CODE_D           = 0x10003;

    public static final int STATE_PENDING          = 0x10;
    public static final int STATE_READY            = 0x11;

    public static final int STATE_DNS_RESOLVING    = 0x12;
    public static final int STATE_DNS_RESOLVED     = 0x13;

    public static final int STATE_CONNECT_PREPARE  = 0x14;
    public static final int STATE_REQUESTING       = 0x15;
    public static final int STATE_RESPONSE_WAIT    = 0x16;
    public static final int STATE_RESPONSE_RECEIVED= 0x17;

    public static final int STATE_TRANSFER_PREPARE = 0x18;
    public static final int STATE_TRANSFER_PAUSED  = 0x19;

    public static final int STATE_CONNECT_DONE     = 0x100;

    public static final int STATE_CONNECTING       = 0x101;
    public static final int STATE_CONNECTED        = 0x102;
    public static final int STATE_DOWNLOADING      = 0x103;
    public static final int STATE_DOWNLOAD_STOPPED = 0x104;

    public static final int STATE_VERIFYING        = 0x111;
    public static final int STATE_VERIFY_DONE      = 0x112;

    public static final int STATE_COMPLETED        = 0x113;
    public static final int STATE_FAILED           = 0x114;

    public static final int STATE_UNPACK_START     = 0x1000;
    public static final int STATE_UNPACKING        = 0x1001;

    public static final int STATE_UNPACK_RUNNING   = 0x1102;
    public static final int STATE_UNPACK_DONE      = 0x1103;

    public static final int STATE_UNPACK_PREPARE   = 0x1101;
    public static final int STATE_UNPACK_ERROR     = 0x1011;
    public static final int STATE_UNPACK_FAILED    = 0x1012;

    /**
     * These are numerically below STATE_CONNECT_DONE, so isBefore(STATE_CONNECT_DONE) is true for
     * error, pause and cancel.
     */
    public static final int STATE_ERROR            = 0xFF;
    public static final int STATE_PAUSED           = 0xFE;
    public static final int STATE_CANCELED         = 0xFD;
}
