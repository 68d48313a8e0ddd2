/*
 * Holds string constants used as tags. The values are lowercase hyphenated labels in four groups:
 * record and file preparation, named stages of a download (connect, read, post, rename, unpack),
 * two channel-level labels, and finer network phases from DNS lookup to response body.
 */
package com.welvavan.controller.stream.channel;

public class ChannelTags
{
    /**
     * Each constant's value is the label itself, so two tags are equal exactly when these strings
     * are equal.
     */
    public static final String PREPARE_RECORD = "prepare-record";
    public static final String PREPARE_FILE = "prepare-file";

    public static final String PREPARE_EVENT = "prepare-event";
    public static final String DOWNLOADING_EVENT = "downloading-event";
    public static final String CONNECT_NETWORK = "connect-network";
    public static final String READ_RESPONSE = "read-response";
    public static final String POST_EVENT = "post-event";
    public static final String RENAME_EVENT = "rename-event";
    public static final String UNPACK_HPK = "unpack-hpk";
    public static final String UNPACK_ZIP = "unpack-zip";
    public static final String UNPACK_XAPK = "unpack-xapk";

    public static final String TOP_LEVEL_PRINT = "top-level-print";
    public static final String MULTIPLEX_CHANNEL = "multiplex-channel";

    public static final String NETWORK_CONNECTING = "network-connecting";
    public static final String CONNECT_SERVER = "connect-server";
    public static final String SECURE_CONNECT_SERVER = "secure-connect-server";
    public static final String DNS_PARSE = "dns-parse";
    public static final String REQUEST_HEADERS = "request-headers";
    public static final String REQUEST_BODY = "request-body";
    public static final String RESPONSE_HEADERS = "response-headers";
    public static final String RESPONSE_BODY = "response-body";
}
