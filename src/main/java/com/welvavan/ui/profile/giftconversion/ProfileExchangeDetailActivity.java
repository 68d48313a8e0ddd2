package com.welvavan.ui.profile.giftconversion;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.data.profile.giftconversion.ExchangeRecord;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One exchange record (opened from the exchange record list): the gift, its status and time,
 * the account it goes to, and the tips of the list reply. Extras: EXTRA_RECORD (ExchangeRecord),
 * EXTRA_TIPS (String).
 */
public class ProfileExchangeDetailActivity extends HTBaseActivity
{
	public static final String EXTRA_RECORD = "EXTRA_RECORD";
	public static final String EXTRA_TIPS = "EXTRA_TIPS";

	/**
	 * Account label and ext key per cashType, as the record list shows them; index = cashType.
	 */
	private static final String[][] ACCOUNT_FIELDS = {
			null,
			{"QQ号：", "QQ"},
			{"手机号：", "phone"},
			{"支付宝帐号：", "alipayAccount"},
			{"收货人：", "recipient"},
			{"收货人：", "recipient"},
			{"礼包名称：", "gameGiftBagName"},
			{"绑定的手机号：", "phone"},
			{"绑定的手机号：", "phone"},
			{"绑定的手机号：", "phone"},
			{"绑定的手机号：", "phone"},
			{"QQ号：", "account"},
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_record_detail_page);
		setTitleText("兑换详情");
		ExchangeRecord record = (ExchangeRecord) getIntent().getSerializableExtra(EXTRA_RECORD);
		if (record == null)
		{
			finish();
			return;
		}
		bindRecord(record, getIntent().getStringExtra(EXTRA_TIPS));
	}

	private void bindRecord(ExchangeRecord record, String tips)
	{
		ActivityLauncher.loadImageRounded((PaintView) findViewById(R.id.img_gift), record.icon,
				(float) ActivityLauncher.dipToPx(this, 3));
		String giftName = record.ext == null ? null : record.ext.get("giftName");
		((TextView) findViewById(R.id.tv_gift_name)).setText(giftName);
		((TextView) findViewById(R.id.tv_status)).setText(record.statusDesc);

		TextView dateView = (TextView) findViewById(R.id.tv_record_date);
		try
		{
			dateView.setText("兑换时间：" + new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
					.format(new Date(Long.parseLong(record.createTime))));
		}
		catch (NumberFormatException e)
		{
			dateView.setVisibility(View.GONE);
		}

		TextView accountView = (TextView) findViewById(R.id.tv_user_info);
		String[] field = null;
		try
		{
			int type = Integer.parseInt(record.ext.get("cashType"));
			field = type > 0 && type < ACCOUNT_FIELDS.length ? ACCOUNT_FIELDS[type] : null;
		}
		catch (RuntimeException e)
		{
			// no or bad cashType: no account line
		}
		if (field != null && !TextUtils.isEmpty(record.ext.get(field[1])))
		{
			accountView.setText(field[0] + record.ext.get(field[1]));
		}
		else
		{
			accountView.setVisibility(View.GONE);
		}

		TextView tipsView = (TextView) findViewById(R.id.tv_tips);
		if (TextUtils.isEmpty(tips))
		{
			tipsView.setVisibility(View.GONE);
		}
		else
		{
			tipsView.setText(tips);
		}
	}
}
