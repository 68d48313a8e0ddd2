/*
 * Holds the constants shared by the sharing flow: event strings passed between receivers and
 * screens, short command codes for packet headers, folders under the share, download and emulator
 * roots, and port and state numbers. getPathByType maps a numeric file type to a relative folder.
 * A lazily made singleton also keeps the current session's identity: the hotspot name, the id
 * being connected to, the joined id and a nickname. Its getters turn null into an empty string,
 * and clear drops both the values and the instance, so the next getInstance starts fresh.
 */
package com.welvavan.share.translate.manager;

import java.io.File;

public class ShareConfig {
    /**
     * Any comparison matches on the string value, not the field name; the CONNECT_ values are
     * spelled differently from their names.
     */
    public static final String CREATE_HOT_BEGIN = "CREATE_HOT_BEGIN";
    public static final String CREATE_HOT_CANCEL = "CREATE_HOT_CANCEL";
    public static final String CREATE_DATA_CANCEL = "CREATE_DATA_CANCEL";
    public static final String CREATE_HOT_HIDE = "CREATE_HOT_HIDE";

    public static final String CREATE_HOT_INVITE = "CREATE_HOT_INVITE";
    public static final String SCAN_HOT_BEGIN = "SCAN_HOT_BEGIN";
    public static final String CONNECT_HOT_BEGIN = "CONNCET_HOT_BEGIN";
    public static final String CONNECT_HOT_CANCEL = "CONNCET_HOT_CANCEL";
    public static final String CONNECT_HOT_INVITE = "CONNCET_HOT_INVITE";

    public static String SSID = "YRCCONNECTION";
    public static String PASSWORD = "2012110312123";

    /**
     * Non-final, so code elsewhere may reassign these; several values differ from their field
     * names, for example WIFI_DISABLE holds a differently spelled text.
     */
    public static String CLIENT_DATA_ERROR = "CLIENT_DSATA_ERROR"; // 用户CLIENT接收数据失败
    public static String INIT_SERVER_SUCCESS = "INTSERVER_SUCCESS"; // 创建服务端成功
    public static String INIT_CLIENT_FAIL = "INTCLIENT_FAIL"; // 创建客户端失败
    public static String INIT_CLIENT_SUCCESS = "INTCLIENT_SUCCESS"; // 创建客户端成功
    public static String CONNECT_SUCCESS = "connect_success";
    public static String CONNECT_FAIL = "connect_fail";
    public static String ACTIVITY_TO_LOADING = "ACTIVITY_TO_LOADING";
    public static String ACTIVITY_TO_SERVER = "ACTIVITY_TO_SERVER";
    public static String ACTIVITY_TO_CLIENT = "ACTIVITY_TO_CLIENT";
    public static String ACTIVITY_TO_JMDNS_SERVER = "ACTIVITY_TO_JMDNS_SERVER";
    public static String ACTIVITY_TO_JMDNS_CLIENT = "ACTIVITY_TO_JMDNS_CLIENT";
    public static String WIFI_ENABLE = "WIFI_ENABLE";
    public static String WIFI_DISABLE = "WIFI_DISENABLE";
    public static String NETWORK_STATE_CONNECTED = "NETWORD_STATE_CONNECTED";// 网络已连接
    public static String NETWORK_STATE_DISCONNECTED = "NETWORD_STATE_DISCONNECTED";// 网络已断开连接
    public static String NETWORK_STATE_SUSPENDED = "NETWORD_STATE_SUSPENDED";// 网络已中断
    public static String SUPPLICANT_STATE_CONNECTED = "SUPPLICANT_STATE_CONNECTED";// 网络认证已连接
    public static String SUPPLICANT_STATE_DISCONNECTED = "SUPPLICANT_STATE_DISCONNECTED";// 网络认证已断开连接
    public static String SUPPLICANT_STATE_SUSPENDED = "SUPPLICANT_STATE_SUSPENDED";// 网络认证已中断
    public static String WIFI_AP_FAILED = "WIFI_AP_FAILED";// 热点开启失败
    public static String WIFI_AP_ENABLED = "WIFI_AP_ENABLED";// 热点已开启
    public static String WIFI_AP_DISABLED = "WIFI_AP_DISABLED";// 热点未开启
    public static String SWITCH_NAME = "SWITCH_NAME";// 名称已切换
    public static String LOGOUT_SERVER = "LOGOUT_SERVER";// 服务器断开连接
    public static String LOGOUT_SERVER_TIP = "LOGOUT_SERVER_TIP";// 服务器断开连接
    public static String USER_LOGOUT_NOTIFY = "USER_LOGOUT_NOTIFY";// 有用户断开连接
    public static String RECORD_SCROLL = "RECORD_SCROOL";// 传输记录滚动

    // Action names the broadcast receivers post and the hotspot and connect managers compare.
    public static String ACTION_WIFI_AP_ENABLED = WIFI_AP_ENABLED;
    /**
     * Each alias copies its base value once, when the class loads; reassigning a base field later
     * does not change its aliases.
     */
    public static String ACTION_WIFI_AP_DISABLED = WIFI_AP_DISABLED;
    public static String ACTION_WIFI_AP_FAILED = WIFI_AP_FAILED;
    public static String WIFI_AP_ENABLED_ACTION = WIFI_AP_ENABLED;
    public static String WIFI_AP_DISABLED_ACTION = WIFI_AP_DISABLED;
    public static String WIFI_AP_FAILED_ACTION = WIFI_AP_FAILED;
    public static String WIFI_ENABLE_ACTION = WIFI_ENABLE;
    public static String WIFI_DISABLE_ACTION = WIFI_DISABLE;
    public static String ACTION_WIFI_DISABLED = WIFI_DISABLE;
    /**
     * These two have their own values with no base constant behind them.
     */
    public static String ACTION_WIFI_FAILED = "WIFI_FAILED";// Wi-Fi状态未知
    public static String NETWORK_STATE_CONNECTED_ACTION = NETWORK_STATE_CONNECTED;
    public static String ACTION_NETWORK_DISCONNECTED = NETWORK_STATE_DISCONNECTED;
    public static String ACTION_NETWORK_LOST = NETWORK_STATE_SUSPENDED;
    public static String ACTION_SUPPLICANT_DISCONNECTED = SUPPLICANT_STATE_DISCONNECTED;
    public static String ACTION_SUPPLICANT_ERROR = "SUPPLICANT_STATE_ERROR";// 网络认证出错

    // 判断成功创建local server后NioServer是否进行准备
    public static boolean NIO_SERVER_PREPARE = true;

    // =========================通信定义================================
    public static short CLIENT_REQUEST = 0x1001; // 客户端请求
    /**
     * Transfer codes run from 0x1001 to 0x1007 and room commands from 0x1101 to 0x1107, so the two
     * groups never share a value, and all of them fit in a signed short.
     */
    public static short SERVER_FIRST_REPLY = 0x1002; // 服务端初次回复
    public static short SERVER_BYTES_REPLY = 0x1003; // 服务端字节回复
    public static short CLIENT_BYTES_REPLY = 0x1004; // 客户端字节回复
    public static short SERVER_FILE_INFO_REPLY = 0x1005; // 服务端文件信息回复
    public static short SERVER_FILE_SUCCESS_REPLY = 0x1006; // 服务端文件传输成功回复
    public static short CLIENT_DISCONNECT_REPLY = 0x1007; // 客户端断开连接信息回复

    /**
     * TYPE_SPECIFIC is another name for TYPE_SINGLE; both are 2, copied when the class loads.
     */
    public static int TYPE_ALL = 1;
    public static int TYPE_SINGLE = 2;
    public static int TYPE_SPECIFIC = TYPE_SINGLE;

    /**
     * Room message commands (packet header). The room owner's CMD_ names and the members'
     * MESSAGE_TYPE_ names are the same commands, so each pair must stay equal.
     */
    public static final short MESSAGE_TYPE_1 = 0x1101; // 登录
    public static final short MESSAGE_TYPE_2 = 0x1102; // 下载
    public static final short MESSAGE_TYPE_3 = 0x1103; // 登出
    public static final short MESSAGE_TYPE_4 = 0x1104; // 取消下载
    public static final short MESSAGE_TYPE_5 = 0x1105; // 踢出
    public static final short MESSAGE_TYPE_6 = 0x1106; // 下载完成
    public static final short MESSAGE_TYPE_7 = 0x1107; // 抖一抖
    /**
     * Each CMD_ name is final and assigned from its MESSAGE_TYPE_ partner, so the compiler keeps
     * each pair equal.
     */
    public static final short CMD_LOGIN = MESSAGE_TYPE_1;
    public static final short CMD_DOWNLOAD = MESSAGE_TYPE_2;
    public static final short CMD_LOGOUT = MESSAGE_TYPE_3;
    public static final short CMD_CANCEL_DOWNLOAD = MESSAGE_TYPE_4;
    public static final short CMD_KICK_OUT = MESSAGE_TYPE_5;
    public static final short CMD_COMPLETE_DOWNLOAD = MESSAGE_TYPE_6;
    public static final short CMD_BUZZ = MESSAGE_TYPE_7;


    /**
     * Relative roots; getPathByType appends the DIR_ pieces to them. SHARE_DIR_PATH copies
     * SHARE_DIR once, at class load.
     */
    public static String SHARE_DIR = "examplecorp" + File.separator + "share";
    public static String SHARE_DIR_PATH = SHARE_DIR;
    public static String DOWNLOAD_DIR = "examplecorp" + File.separator + "downloads";

    /**
     * The emulator root sits beside the share and download roots under the same top folder.
     */
    public static String EMULATOR_ROMS_DIR = "examplecorp" + File.separator + "Emulator"
            + File.separator + "ROMS";
    
    // ==============================共享文件目录定义==========================================

    public static String DIR_APP = File.separator + "app"; // 应用
    public static String DIR_IMAGE = File.separator + "image";// 图片
    public static String DIR_MUSIC = File.separator + "music";// 音乐
    public static String DIR_VIDEO = File.separator + "video";// 视频
    public static String DIR_FOLDER = File.separator + "folder";// 目录
    public static String DIR_OTHER = File.separator + "other";// 其他
    public static String DIR_HOT = File.separator + "hot";// 热点
    public static String DIR_RAR = File.separator + "rar";// 压缩
    public static String DIR_DOCUMENT = File.separator + "document";// 文档、办公、字幕
    public static String DIR_EBOOK = File.separator + "ebook";// 电子书

    // =============================游戏目录定义===========================================
    public static String DIR_GBA = File.separator + "GBA";// GBA
    public static String DIR_GBC = File.separator + "GBC";// GBC
    public static String DIR_NDS = File.separator + "NDS";// NDS
    public static String DIR_NES = File.separator + "NES";// NES
    public static String DIR_SFC = File.separator + "SFC";// SFC
    public static String DIR_SMD = File.separator + "SMD";// MD
    public static String DIR_N64 = File.separator + "N64";// N64
    public static String DIR_NGP = File.separator + "NGP";// NGPC

    /**
     * These two add two path levels each, so type 21 yields the emulator root plus MAME4all and
     * then roms.
     */
    public static String DIR_MAME4ALL_ROMS = File.separator + "MAME4all" + File.separator + "roms";// Arcade
    public static String DIR_MAME4DROID_ROMS = File.separator + "MAME4droid" + File.separator + "roms";// Arcade
    public static String DIR_ARCADE = File.separator + "Arcade";// Arcade

    /**
     * Download states; DBFileRecordManager compares a record's download state with
     * STATE_CONNECTING.
     */
    public static int STATE_CREATING = 1;
    public static int STATE_CONNECTING = 2;
    public static int STATE_CONNECTED = 3;

    /**
     * Created on the first getInstance, with no locking, and set back to null by clear.
     */
    private static ShareConfig instance = null;

    private ShareConfig() {
    }

    public static ShareConfig getInstance() {
        if (instance == null) {
            instance = new ShareConfig();

        }
        return instance;

    }

    /**
     * After clear, this object keeps null fields but its getters still return "", and getInstance
     * builds a new object whose fields start as "".
     */
    public void clear() {
        hotName = null;
        connectId = null;
        joinedId = null;
        nickname = null;
        instance = null;
    }

    /**
     * Declared after clear but initialized when the object is built, before any method runs.
     */
    private String hotName = "";
    private String connectId = "";
    private String joinedId = "";
    private String nickname = "";
    public static boolean running = false;
    public static int port = 14253;


    /**
     * A new connection clears the joined id until useConnectIdAsJoinedId copies the connect id
     * into it.
     */
    public void setConnectInfo(String id, String nick) {
        connectId = id;
        joinedId = null;
        nickname = nick;
    }

    /**
     * Leaves joinedId and hotName as they are.
     */
    public void clearConnectInfo() {
        connectId = null;
        nickname = null;
    }

    public void clearJoinedId() {
        joinedId = null;
    }

    public void useConnectIdAsJoinedId() {
        joinedId = connectId;
    }

    /**
     * Types 1 to 6 and 9 to 12 give a folder under the share root, 7 and 8 both give the download
     * root, and 13 to 23 give a folder under the emulator root; any other type, including 0 or a
     * negative number, falls back to the share root. For example, type 3 gives SHARE_DIR followed
     * by the music folder.
     */
    public static String getPathByType(int type) {
        String filepath = ShareConfig.SHARE_DIR;
        switch (type) {
        case 1:
            filepath = ShareConfig.SHARE_DIR + ShareConfig.DIR_APP;
            break;
        case 2:
            filepath = ShareConfig.SHARE_DIR + ShareConfig.DIR_IMAGE;
            break;
        case 3:
            filepath = ShareConfig.SHARE_DIR + ShareConfig.DIR_MUSIC;
            break;
        case 4:
            filepath = ShareConfig.SHARE_DIR + ShareConfig.DIR_VIDEO;
            break;
        case 5:
            filepath = ShareConfig.SHARE_DIR + ShareConfig.DIR_FOLDER;
            break;
        case 6:
            filepath = ShareConfig.SHARE_DIR + ShareConfig.DIR_RAR;
            break;
        case 7:
            filepath = ShareConfig.DOWNLOAD_DIR;
            break;
        case 8:
            filepath = ShareConfig.DOWNLOAD_DIR;
            break;
        case 9:
            filepath = ShareConfig.SHARE_DIR + ShareConfig.DIR_DOCUMENT;
            break;
        case 10:
            filepath = ShareConfig.SHARE_DIR + ShareConfig.DIR_EBOOK;
            break;

        case 11:
            filepath = ShareConfig.SHARE_DIR + ShareConfig.DIR_OTHER;
            break;
        case 12:
            filepath = ShareConfig.SHARE_DIR + ShareConfig.DIR_HOT;
            break;
        case 13:
            filepath = ShareConfig.EMULATOR_ROMS_DIR + ShareConfig.DIR_GBA;
            break;
        case 14:
            filepath = ShareConfig.EMULATOR_ROMS_DIR + ShareConfig.DIR_GBC;
            break;
        case 15:
            filepath = ShareConfig.EMULATOR_ROMS_DIR + ShareConfig.DIR_NDS;
            break;
        case 16:
            filepath = ShareConfig.EMULATOR_ROMS_DIR + ShareConfig.DIR_NES;
            break;
        case 17:
            filepath = ShareConfig.EMULATOR_ROMS_DIR + ShareConfig.DIR_SFC;
            break;
        case 18:
            filepath = ShareConfig.EMULATOR_ROMS_DIR + ShareConfig.DIR_SMD;
            break;
        case 19:
            filepath = ShareConfig.EMULATOR_ROMS_DIR + ShareConfig.DIR_N64;
            break;
        case 20:
            filepath = ShareConfig.EMULATOR_ROMS_DIR + ShareConfig.DIR_NGP;
            break;
        case 21:
            filepath = ShareConfig.EMULATOR_ROMS_DIR + ShareConfig.DIR_MAME4ALL_ROMS;
            break;
        case 22:
            filepath = ShareConfig.EMULATOR_ROMS_DIR + ShareConfig.DIR_MAME4DROID_ROMS;
            break;
        case 23:
            filepath = ShareConfig.EMULATOR_ROMS_DIR + ShareConfig.DIR_ARCADE;
            break;

        default:
            break;

        }
        return filepath;
    }

    /**
     * Null is turned into "" and stored, so this getter, like the other three, never returns null.
     */
    public String getHotName() {
        if (hotName == null) {
            hotName = "";
        }
        return hotName;
    }

    /**
     * Stores null as given; getHotName turns it into "".
     */
    public void setHotName(String connect_hot_name) {
        this.hotName = connect_hot_name;
    }

    public String getJoinedId() {
        if (joinedId == null) {
            joinedId = "";
        }
        return joinedId;
    }

    public String getNickname() {
        if (nickname == null) {
            nickname = "";
        }
        return nickname;
    }

    public String getConnectId() {
        if (connectId == null) {
            connectId = "";
        }
        return connectId;
    }
}
