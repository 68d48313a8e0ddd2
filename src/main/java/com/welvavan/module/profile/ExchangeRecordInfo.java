package com.welvavan.module.profile;

import com.welvavan.data.profile.giftconversion.ExchangeRecord;
import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;

/**
 * 兑换记录列表，tips 为兑换详情页的说明
 */
public class ExchangeRecordInfo extends BaseMoreInfo
{
	public ArrayList<ExchangeRecord> userCashList = new ArrayList<>();
	public String tips;
}
