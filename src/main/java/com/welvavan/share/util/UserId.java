/*
 * Packs a head index, a hex device id and a nickname into one text id, FS-<nick>-<12 URL-safe
 * Base64 characters>F, and parses such ids back. The constructor trims inputs to what the format
 * carries: the index to a signed byte, the device id to even-length hex, the nickname to at most
 * 15 ASCII letters and digits. getId packs the index and the last 8 device-id bytes into 9 bytes,
 * and parseId checks the layout with isValidId before decoding them.
 */
package com.welvavan.share.util;

import android.provider.Settings;
import android.util.Base64;

import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;

import java.math.BigInteger;

public class UserId {
    public static final String PREFIX = "FS";
    public static final String SUFFIX = "F";
    /**
     * Characters from the second dash to the end: the dash, 12 Base64 characters and the
     * one-character suffix.
     */
    public static final int ID_TAIL_LENGTH = 14;
    public static final int PREFIX_LENGTH = PREFIX.length();
    /* RFC 3548, "URL and Filename safe" */
    private static final int BASE64_URL_SAFE = Base64.NO_WRAP | Base64.URL_SAFE;

    private short headIndex;
    private String androidIdHex;
    private String nickName;

    private UserId() {
    }

    public UserId(int headIndex, String androidIdHex, String nickName) {
        // Keeps the low 8 bits as a signed value: 128 becomes -128, 255 becomes -1, 286 becomes
        // 30.
        this.headIndex = (short) (byte) headIndex;
        this.androidIdHex = normalizeAndroidId(androidIdHex);
        this.nickName = sanitizeNickName(nickName);
    }

    public short getHeadIndex() {
        return headIndex;
    }

    public String getAndroidId() {
        return androidIdHex;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Length 17 is an id with an empty nickname; the dash at length - 14 must be the one just
     * before the 12-character Base64 block.
     */
    public static boolean isValidId(String strId) {
        return strId.length() >= 3 + ID_TAIL_LENGTH //
                && strId.startsWith(PREFIX) //
                && strId.endsWith(SUFFIX) //
                && strId.charAt(PREFIX_LENGTH) == '-' //
                && strId.charAt(strId.length() - ID_TAIL_LENGTH) == '-';
    }

    /*
     * Returns null if !isValidId(strId)
     */
    public static UserId parseId(String strId) {
        if (!isValidId(strId)) {
            return null;
        }
        final int strIdLen = strId.length();
        final String nickName = strId.substring(PREFIX_LENGTH + 1, strIdLen - ID_TAIL_LENGTH);
        final int tailStart = strIdLen - ID_TAIL_LENGTH + 1;
        // Skips the tail's dash and the suffix, leaving the 12 characters that decode to 9 bytes.
        final String b64Tail = strId.substring(tailStart, strIdLen - 1);
        final byte headAndAndroidIdBs[] = Base64.decode(b64Tail, BASE64_URL_SAFE);
        final byte headIndex = headAndAndroidIdBs[0];
        final byte androidIdBs[] = new byte[8];
        System.arraycopy(headAndAndroidIdBs, 1, androidIdBs, 0, 8);
        // Signum 1 keeps the value positive; toString(16) drops leading zeros, so a device id
        // starting with 0 comes back shorter, e.g. 0f12 as f12.
        final String androidId = new BigInteger(1, androidIdBs).toString(16);
        final UserId userId = new UserId();
        userId.headIndex = (short) headIndex;
        userId.androidIdHex = androidId;
        userId.nickName = nickName;
        return userId;
    }

    public String getId() {
        return encodeId(PREFIX, SUFFIX);
    }

    private String encodeId(String prefix, String suffix) {
        // Byte 0 carries the head index and bytes 1 to 8 the device id.
        final byte headAndAndroidIdBs[] = new byte[9];
        headAndAndroidIdBs[0] = (byte) headIndex;
        final byte androidIdBs[] = hexToBytes(androidIdHex);
        final int androidIdLen = androidIdBs.length;
        final int adroidIdCopyLen;
        final int androidIdCopyDestPos;
        final int androidIdCopyOffset;
        // Longer ids keep only their last 8 bytes; shorter ones are right-aligned with the leading
        // bytes left 0, e.g. 7 bytes land at positions 2 to 8.
        if (androidIdLen >= 8) {
            adroidIdCopyLen = 8;
            androidIdCopyDestPos = 1;
            androidIdCopyOffset = androidIdLen - 8;
        } else {
            adroidIdCopyLen = androidIdLen;
            androidIdCopyDestPos = 1 + 8 - androidIdLen;
            androidIdCopyOffset = 0;
        }
        /* adroidIdCopyLen + androidIdCopyDestPos = 9 */
        System.arraycopy(androidIdBs, androidIdCopyOffset, headAndAndroidIdBs, androidIdCopyDestPos, adroidIdCopyLen);
        // 9 bytes are exactly three 3-byte groups, so the output is 12 characters with no padding,
        // and NO_WRAP adds no newline.
        String idEncoded = Base64.encodeToString(headAndAndroidIdBs, 0, 9, BASE64_URL_SAFE);
        /* The source length is 9, which is encoded as 12 characters */
        if (idEncoded.length() > 12) {
            idEncoded = idEncoded.substring(0, 12);
        }
        // Prefix and suffix are cut to 2 and 1 characters so the layout matches what isValidId and
        // parseId expect.
        final String normalizedPrefix = (prefix.length() > 2) ? prefix.substring(0, 2) : prefix;
        final String nomralizedSuffix = (suffix.length() > 1) ? suffix.substring(0, 1) : suffix;
        final StringBuilder sb = new StringBuilder(32);
        sb.append(normalizedPrefix);
        sb.append('-');
        sb.append(nickName);
        sb.append('-');
        sb.append(idEncoded);
        sb.append(nomralizedSuffix);
        return sb.toString();
    }

    /**
     * Stops at 15 kept characters, e.g. 'hello-world_ddxxxxxdadsagag' yields 'helloworldddxxx'.
     */
    public static String sanitizeNickName(String nickName) {
        /*
         * Only ASCII letters and digits are kept; other characters (e.g. chinese) are dropped.
         */
        final int nickNameLen = nickName.length();
        final StringBuilder sb = new StringBuilder(15);
        for (int i = 0; i < nickNameLen; ++i) {
            final char c = nickName.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
                if (sb.length() >= 15) {
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Expects even-length hex, which normalizeAndroidId provides; each pair of digits forms one
     * byte, high nibble first, e.g. '1f' gives 31.
     */
    private static byte[] hexToBytes(String hexString) {
        final int len = hexString.length();
        final byte data[] = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(
                    hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Prepares input for hexToBytes, e.g. 'g' followed by 16 hex digits becomes 18 digits starting
     * with '00'.
     */
    private static String normalizeAndroidId(String strId) {
        final int len = strId.length();
        Logger.d("UserIdGenerator","<-- strId is:-->"+strId);
        final StringBuilder sb = new StringBuilder(len);
        if (len % 2 == 1) {
            /* prepend a '0' to normalize it */
            sb.append('0');
        }
        /*
         * ensure the string could be converted into bytes
         */
        for (int i = 0; i < len; ++i) {
            final char c = strId.charAt(i);
            if (((c >= '0') && (c <= '9')) || ((c >= 'a') && (c <= 'f')) || ((c >= 'A') && (c <= 'F'))) {
                sb.append(c);
            } else {
                sb.append('0');
            }
        }
        return sb.toString();
    }

    /**
     * Builds ids from this device's ANDROID_ID and from shortened, prefixed and malformed variants
     * with several head indexes and nicknames, logging each id, its validity and the parsed
     * fields; nothing is asserted.
     */
    public static void runSelfTest() {
        final String TAG = UserId.class.getSimpleName();
        String androidId = Settings.Secure.getString(RapidShareApplication.getInstance().getContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        Logger.d(TAG, androidId);
        UserId idGen = new UserId(128, androidId, "hello-world_ddxxxxxdadsagag");

        String strId = idGen.getId();
        Logger.d(TAG, "UserIdGenerator: " + strId);
        Logger.d(TAG, "UserIdGenerator::isValidId: " + isValidId(strId));
        idGen = parseId(strId);
        Logger.d(TAG, strId + ": " + idGen.getAndroidId() + ", " + idGen.getNickName() + ", " + idGen.getHeadIndex());

        /* Skip a byte of android id */
        idGen = new UserId(127, androidId.substring(2, androidId.length()), "sam.lee");
        // Dropping two digits removes one byte; a 16-digit id then leaves 7 bytes, so byte 1 of
        // the packed id is 0.
        strId = idGen.getId();
        Logger.d(TAG, "UserIdGenerator: " + strId);
        Logger.d(TAG, "UserIdGenerator::isValidId: " + isValidId(strId));
        idGen = parseId(strId);
        Logger.d(TAG, strId + ": " + idGen.getAndroidId() + ", " + idGen.getNickName() + ", " + idGen.getHeadIndex());

        /* Skip a nibble of android id */
        idGen = new UserId(65, androidId.substring(1, androidId.length()), "sam.lee");
        // normalizeAndroidId has padded the remaining digits back to even length with a leading 0.
        strId = idGen.getId();
        Logger.d(TAG, "UserIdGenerator: " + strId);
        Logger.d(TAG, "UserIdGenerator::isValidId: " + isValidId(strId));
        idGen = parseId(strId);
        Logger.d(TAG, strId + ": " + idGen.getAndroidId() + ", " + idGen.getNickName() + ", " + idGen.getHeadIndex());

        /* Append one mirror byte (two nibbles) before android id */
        idGen = new UserId(22, "dd" + androidId, "sam.lee");
        // 'dd' adds a leading byte, which is dropped when the id has 16 digits because only the
        // last 8 bytes are packed.
        strId = idGen.getId();
        Logger.d(TAG, "UserIdGenerator: " + strId);
        Logger.d(TAG, "UserIdGenerator::isValidId: " + isValidId(strId));
        idGen = parseId(strId);
        Logger.d(TAG, strId + ": " + idGen.getAndroidId() + ", " + idGen.getNickName() + ", " + idGen.getHeadIndex());

        /* Append one arbitrary nibble before android id */
        idGen = new UserId(33, "g" + androidId, "sam.lee");
        // 'g' is not hex and the length is odd, so the input becomes '00' plus the id, and that
        // extra byte is dropped.
        strId = idGen.getId();
        Logger.d(TAG, "UserIdGenerator: " + strId);
        Logger.d(TAG, "UserIdGenerator::isValidId: " + isValidId(strId));
        idGen = parseId(strId);
        Logger.d(TAG, strId + ": " + idGen.getAndroidId() + ", " + idGen.getNickName() + ", " + idGen.getHeadIndex());

        idGen = new UserId(99, androidId, "sam.lee");
        strId = idGen.getId();
        Logger.d(TAG, "UserIdGenerator: " + strId);
        Logger.d(TAG, "UserIdGenerator::isValidId: " + isValidId(strId));
        idGen = parseId(strId);
        Logger.d(TAG, strId + ": " + idGen.getAndroidId() + ", " + idGen.getNickName() + ", " + idGen.getHeadIndex());

        idGen = new UserId(255, androidId, "sam_lee");
        strId = idGen.getId();
        Logger.d(TAG, "UserIdGenerator: " + strId);
        Logger.d(TAG, "UserIdGenerator::isValidId: " + isValidId(strId));
        idGen = parseId(strId);
        Logger.d(TAG, strId + ": " + idGen.getAndroidId() + ", " + idGen.getNickName() + ", " + idGen.getHeadIndex());

        // 286 exceeds a byte and is stored as 30; dots and other non-alphanumeric characters are
        // dropped from the nickname.
        idGen = new UserId(286, androidId, "sam.lee@mail.example");
        strId = idGen.getId();
        Logger.d(TAG, "UserIdGenerator: " + strId);
        Logger.d(TAG, "UserIdGenerator::isValidId: " + isValidId(strId));
        idGen = parseId(strId);
        Logger.d(TAG, strId + ": " + idGen.getAndroidId() + ", " + idGen.getNickName() + ", " + idGen.getHeadIndex());
    }
}
