package com.welvavan.utils;

/**
 * Helpers for applying type flags to ids and stripping them again
 */
public class IdUtils {
    /**
     * @param id id to apply the type flag
     * @return id with flag 0x02000000 set
     */
    public static int applyTypeFlag20(int id) {
        // Flag bits 25 to 29 pair with keepLow25Bits to keepLow29Bits. The plain id must stay
        // below the flag bit or the two will overlap.
        return id | 0x02000000;
    }

    /**
     * @param id id to apply the type flag
     * @return id with flag 0x04000000 set
     */
    public static int applyTypeFlag40(int id) {
        return id | 0x04000000;
    }

    /**
     * @param id id to apply the type flag
     * @return id with flag 0x08000000 set
     */
    public static int applyTypeFlag80(int id) {
        return id | 0x08000000;
    }

    /**
     * @param id id to apply the type flag
     * @return id with flag 0x10000000 set
     */
    public static int applyTypeFlag10000000(int id) {
        return id | 0x10000000;
    }

    /**
     * @param id id to apply the type flag
     * @return id with flag 0x20000000 set
     */
    public static int applyTypeFlag20000000(int id) {
        return id | 0x20000000;
    }

    public static int keepLow25Bits(int notificationId) {
        // Example: applyTypeFlag20(5) = 0x02000005. The left shift pushes bit 25 out, and shifting
        // back gives 5. All five flags are above bit 24, so this removes any of them.
        return notificationId << 7 >> 7;
    }

    public static int keepLow26Bits(int notificationId) {
        return notificationId << 6 >> 6;
    }

    public static int keepLow27Bits(int notificationId) {
        return notificationId << 5 >> 5;
    }

    public static int keepLow28Bits(int notificationId) {
        return notificationId << 4 >> 4;
    }

    public static int keepLow29Bits(int notificationId) {
        return notificationId << 3 >> 3;
    }
}
