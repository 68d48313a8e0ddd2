/*
 * Holds a tab's position, title and type id; the class defines two type values, TYPE_DEFAULT and
 * TYPE_OTHER.
 */
package com.welvavan.module.area.ring;

public class RingTabInfo {
    public int position;
    public String title;
    public int typeId;

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_OTHER = 1;

    public RingTabInfo(int pos, String title, int typeId) {
        this.position = pos;
        this.title = title;
        this.typeId = typeId;
    }
}
