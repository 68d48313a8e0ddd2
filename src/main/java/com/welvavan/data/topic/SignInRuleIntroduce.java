package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Where the sign-in (or expert) rules page is.
 */
public class SignInRuleIntroduce extends BaseInfo {
    public String htmlUrl;
}
