package com.welvavan.data.profile;

import com.welvavan.data.profile.giftconversion.ExchangeOrderBuilder;

import org.json.JSONException;

/**
 * Builds the extra data of an exchange of the older product list, with the same keys as
 * ExchangeOrderBuilder.
 */
public final class ExchangeRequestBuilder {

    private ExchangeRequestBuilder() {
    }

    public static String buildQq(ProductItmInfo product, String qq, Long total) throws JSONException {
        return ExchangeOrderBuilder.build(product.getCashType(), product.getName(), total, "QQ", qq);
    }

    public static String buildPhone(ProductItmInfo product, String phone, Long total) throws JSONException {
        return ExchangeOrderBuilder.build(product.getCashType(), product.getName(), total, "phone", phone);
    }

    public static String buildAlipay(ProductItmInfo product, String account, String nick, String realName,
                                     Long total) throws JSONException {
        return ExchangeOrderBuilder.build(product.getCashType(), product.getName(), total, "alipayAccount", account,
                "alipayNick", nick, "realName", realName);
    }

    public static String buildClothes(ProductItmInfo product, String recipient, String phone, String address,
                                      String color, String size, Long total) throws JSONException {
        return ExchangeOrderBuilder.build(product.getCashType(), product.getName(), total, "recipient", recipient,
                "phone", phone, "address", address, "color", color, "size", size);
    }

    public static String buildOther(ProductItmInfo product, String recipient, String phone, String address,
                                    Long total) throws JSONException {
        return ExchangeOrderBuilder.build(product.getCashType(), product.getName(), total, "recipient", recipient,
                "phone", phone, "address", address);
    }
}
