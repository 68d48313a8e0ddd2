package com.welvavan.data.profile.giftconversion;

/**
 * A row of the all-products page: a game's gift group (structType 1) or a single product.
 */
public class AllProductInfoList {
    public int structType;
    public ProductGameInfoList gameInfo;
    public ProductInfoList productInfo;
}
