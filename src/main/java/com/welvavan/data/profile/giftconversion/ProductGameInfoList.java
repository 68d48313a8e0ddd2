package com.welvavan.data.profile.giftconversion;

/**
 * A game that has gifts to exchange: id, name, image and number of gifts.
 */
public class ProductGameInfoList {
    public int gameId;
    public String gameName;
    public String gameImg;
    public int giftTotal;
}
