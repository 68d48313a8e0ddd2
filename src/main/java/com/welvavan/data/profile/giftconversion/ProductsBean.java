package com.welvavan.data.profile.giftconversion;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply with the exchange center's product banners (tabs).
 */
public class ProductsBean extends BaseInfo {
    public List<ProductsInfo> products = new ArrayList<>();
}
