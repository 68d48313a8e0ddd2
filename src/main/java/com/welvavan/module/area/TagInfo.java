package com.welvavan.module.area;

/**
 * Section header row of the download task list; type is the label shown ("进行中", "已完成").
 */
public class TagInfo {
    private final String type;

    public TagInfo(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
