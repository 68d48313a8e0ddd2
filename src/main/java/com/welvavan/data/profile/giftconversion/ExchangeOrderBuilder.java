package com.welvavan.data.profile.giftconversion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the ext JSON of an exchange order: the product's cash type and name, the credits spent,
 * and what the user typed for that kind of product. The keys are the ones exchange records show
 * again (QQ, phone, alipayAccount, recipient, account...).
 */
public final class ExchangeOrderBuilder {

    private ExchangeOrderBuilder() {
    }

    /**
     * pairs holds keys and values in turn.
     */
    public static String build(int cashType, String giftName, Long credits, String... pairs)
            throws JSONException {
        JSONObject ext = new JSONObject();
        ext.put("cashType", String.valueOf(cashType));
        ext.put("giftName", giftName);
        ext.put("credits", String.valueOf(credits));
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            ext.put(pairs[i], pairs[i + 1]);
        }
        return ext.toString();
    }

    public static String buildQqExt(ProductInfoList product, String qq, Long credits) throws JSONException {
        return build(product.cashType, product.name, credits, "QQ", qq);
    }

    public static String buildPhoneExt(ProductInfoList product, String phone, Long credits) throws JSONException {
        return build(product.cashType, product.name, credits, "phone", phone);
    }

    public static String buildAlipayExt(ProductInfoList product, String account, String nick, String realName,
                                        Long credits) throws JSONException {
        return build(product.cashType, product.name, credits, "alipayAccount", account, "alipayNick", nick,
                "realName", realName);
    }

    public static String buildClothesExt(ProductInfoList product, String recipient, String phone, String address,
                                         String color, String size, Long credits) throws JSONException {
        return build(product.cashType, product.name, credits, "recipient", recipient, "phone", phone,
                "address", address, "color", color, "size", size);
    }

    public static String buildGoodsExt(ProductInfoList product, String recipient, String phone, String address,
                                       Long credits) throws JSONException {
        return build(product.cashType, product.name, credits, "recipient", recipient, "phone", phone,
                "address", address);
    }

    public static String buildMemberExt(ProductInfoList product, String phone, String nick, Long credits)
            throws JSONException {
        return build(product.cashType, product.name, credits, "phone", phone, "nick", nick);
    }

    public static String buildQqMusicExt(ProductInfoList product, String account, String nick, Long credits)
            throws JSONException {
        return build(product.cashType, product.name, credits, "account", account, "nick", nick);
    }
}
