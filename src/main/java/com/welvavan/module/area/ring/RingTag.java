/*
 * Pairs an integer resource id with a tag string, both of which can be changed after construction
 * through setters.
 */
package com.welvavan.module.area.ring;

public class RingTag {

    private int resId;

    private String tag;

    public RingTag(int resId, String tag) {
        this.resId = resId;
        this.tag = tag;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Equality uses resId only, so two tags with the same resId but different text are equal;
     * hashCode returns resId to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        RingTag ringInfo = (RingTag) o;

        return this.resId == ringInfo.resId;
    }

    @Override
    public int hashCode() {
        return resId;
    }
}
