/*
 * Defines report reason codes with Chinese labels and builds the selectable reason lists for
 * reporting a game or a user. A static block fills one code-to-label table and copies subsets of
 * it into a game table and a user table. getGameReportTypes and getUserReportTypes turn those
 * tables into fresh ReportInfo lists. Instances also carry the target id, target type and free
 * text of a submitted report.
 */
package com.welvavan.module;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class ReportInfo {

    /**
     * Annotation with no members, used only to label the report-type int parameters of the
     * constructors.
     */
    public @interface ReportType {

    }

    /**
     * Annotation with no members that labels the target-type parameter in the same way.
     */
    public @interface TargetType {

    }

    public static final int TYPE_ADS = 201;  //垃圾广告
    public static final int TYPE_PORN = 202; //色情信息
    public static final int TYPE_IRRELEVANT = 203; //无关内容
    public static final int TYPE_ATTACK = 204; //人身攻击
    public static final int TYPE_IMAGE = 205; //头像或背景
    public static final int TYPE_CUSTOM = 206; //自定义内容
    public static final int TYPE_POLITICAL = 215; //政治敏感
    public static final int TYPE_ID_2 = 2;
    public static final int TYPE_ID_3 = 3;
    public static final int TYPE_ID_4 = 4;
    public static final int TYPE_ID_5 = 5;
    public static final int TYPE_ID_6 = 6;
    public static final int TYPE_ID_7 = 7;
    public static final int TYPE_ID_8 = 8;
    public static final int TYPE_ID_9 = 9;
    public static final int TYPE_ID_10 = 10;
    public static final int TYPE_HARMFUL = 207; //有害信息
    public static final int TYPE_MALWARE = 208; //恶意软件
    public static final int TYPE_DISTURBING = 209;  //令人不适
    public static final int TYPE_UNUSABLE = 210;  //无法正常使用
    public static final int TYPE_NEED_UPDATE = 211;   //需要更新版本

    public static final int TYPE_INSULTING = 212;   //不友善内容
    public static final int TYPE_SCAM = 213;    // 存在诈骗信息
    public static final int TYPE_ID_214 = 214;

    /**
     * SparseArray keeps its keys sorted in ascending order, which fixes the order in which the
     * getters below walk them.
     */
    private static final SparseArray<String> DESCRIPTIONS = new SparseArray<>();
    private static final SparseArray<String> GAME_REPORT_TYPES = new SparseArray<>();
    private static final SparseArray<String> USER_REPORT_TYPES = new SparseArray<>();

    static {
        // DESCRIPTIONS must be filled before the two subset tables below, because they copy their
        // labels from it; codes 2 to 10 and 214 get no label.
        DESCRIPTIONS.put(TYPE_ADS,"垃圾广告");
        DESCRIPTIONS.put(TYPE_PORN,"色情信息");
        DESCRIPTIONS.put(TYPE_IRRELEVANT,"无关内容");
        DESCRIPTIONS.put(TYPE_ATTACK,"人身攻击");
        DESCRIPTIONS.put(TYPE_IMAGE,"头像或背景");
        DESCRIPTIONS.put(TYPE_CUSTOM,"自定义内容");
        DESCRIPTIONS.put(TYPE_POLITICAL,"政治敏感");
        DESCRIPTIONS.put(TYPE_HARMFUL,"有色情、暴力、反动等不良信息");
        DESCRIPTIONS.put(TYPE_MALWARE,"有恶意软件或非法窃取隐私");
        DESCRIPTIONS.put(TYPE_DISTURBING,"有让人不适的画面");
        DESCRIPTIONS.put(TYPE_UNUSABLE,"无法正常使用");
        DESCRIPTIONS.put(TYPE_NEED_UPDATE,"需要更新版本");
        DESCRIPTIONS.put(TYPE_INSULTING,"带有辱骂、歧视、挑衅等不友善内容");
        DESCRIPTIONS.put(TYPE_SCAM,"存在诈骗信息");

        GAME_REPORT_TYPES.put(TYPE_POLITICAL,DESCRIPTIONS.get(TYPE_POLITICAL));
        GAME_REPORT_TYPES.put(TYPE_HARMFUL,DESCRIPTIONS.get(TYPE_HARMFUL));
        GAME_REPORT_TYPES.put(TYPE_MALWARE,DESCRIPTIONS.get(TYPE_MALWARE));
        GAME_REPORT_TYPES.put(TYPE_DISTURBING,DESCRIPTIONS.get(TYPE_DISTURBING));
        GAME_REPORT_TYPES.put(TYPE_UNUSABLE,DESCRIPTIONS.get(TYPE_UNUSABLE));
        GAME_REPORT_TYPES.put(TYPE_NEED_UPDATE,DESCRIPTIONS.get(TYPE_NEED_UPDATE));

        USER_REPORT_TYPES.put(TYPE_POLITICAL,DESCRIPTIONS.get(TYPE_POLITICAL));
        USER_REPORT_TYPES.put(TYPE_HARMFUL,DESCRIPTIONS.get(TYPE_HARMFUL));
        USER_REPORT_TYPES.put(TYPE_DISTURBING,DESCRIPTIONS.get(TYPE_DISTURBING));
        USER_REPORT_TYPES.put(TYPE_INSULTING,DESCRIPTIONS.get(TYPE_INSULTING));
        USER_REPORT_TYPES.put(TYPE_SCAM,DESCRIPTIONS.get(TYPE_SCAM));

    }

    public int type;
    public String desc;
    public long targetId;
    public int targetType;
    public String content;

    public ReportInfo() {

    }

    /**
     * Stores the label as given and leaves targetId, targetType and content at 0, 0 and null.
     */
    public ReportInfo(@ReportType int type, String desc) {
        this.type = type;
        this.desc = desc;

    }

    public ReportInfo(@ReportType int type, @TargetType int targetType, long targetId, String content) {
        this.type = type;
        // desc is null when type has no entry in DESCRIPTIONS, for example TYPE_ID_2.
        this.desc = DESCRIPTIONS.get(type);
        this.targetId = targetId;
        this.targetType = targetType;
        this.content = content;
    }

    // The political type is always moved to the front of the list.
    public static List<ReportInfo> getGameReportTypes() {
        List<ReportInfo> list = new ArrayList<>();
        ReportInfo pZhengzhi = null;
        // Keys come out in ascending order, 207, 208, 209, 210, 211, 215, so the result is 215
        // followed by 207 to 211. Each call builds new ReportInfo objects, so callers may edit
        // them without touching the static tables.
        for (int i = 0, len = GAME_REPORT_TYPES.size(); i < len ; i++ ) {
            ReportInfo reportInfo = new ReportInfo(GAME_REPORT_TYPES.keyAt(i),GAME_REPORT_TYPES.valueAt(i));
            if (reportInfo.type == TYPE_POLITICAL) {
                pZhengzhi = reportInfo;
            } else {
                list.add(reportInfo);
            }
        }
        if (pZhengzhi!=null) {
            list.add(0,pZhengzhi);
        }
        return list;
    }

    public static List<ReportInfo> getUserReportTypes() {
        List<ReportInfo> list = new ArrayList<>();
        ReportInfo pZhengzhi = null;
        // Keys come out as 207, 209, 212, 213, 215, which gives the list 215, 207, 209, 212, 213.
        for (int i = 0, len = USER_REPORT_TYPES.size(); i < len ; i++ ) {
            ReportInfo reportInfo = new ReportInfo(USER_REPORT_TYPES.keyAt(i),USER_REPORT_TYPES.valueAt(i));
            if (reportInfo.type == TYPE_POLITICAL) {
                pZhengzhi = reportInfo;
            } else {
                list.add(reportInfo);
            }
        }
        if (pZhengzhi!=null) {
            list.add(0,pZhengzhi);
        }
        return list;
    }

}
