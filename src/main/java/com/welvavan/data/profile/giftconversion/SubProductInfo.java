package com.welvavan.data.profile.giftconversion;

/**
 * A choice of a product (an amount, a clothes size): its label (convert), price, stock, and
 * whether it can be chosen now.
 */
public class SubProductInfo {
    public long productId;
    public String convert;
    public Long credits;
    public int limitCount;
    public String reserveTitle;
    public String reserveTitleColor;
    public String isUse;

    /**
     * Only isUse "1" can be chosen, as with ClothesChoice.
     */
    public boolean isAvailable() {
        return "1".equals(isUse);
    }
}
