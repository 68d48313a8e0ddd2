package com.welvavan.data;

import com.welvavan.module.BaseInfo;

/**
 * Reply naming the user's area: gkey is the location key sent with later requests.
 */
public class UserAreaResp extends BaseInfo {
    public String gkey;
}
