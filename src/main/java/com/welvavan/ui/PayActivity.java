/*
 * Hosts PayFragment for a single payment. onCreate copies the order, token and token length from
 * the launching intent into the fragment's arguments under the same keys, then places the fragment
 * in R.id.content. Pressing back and results returning from another activity both end this
 * activity through PayFragment's static finish helpers, which set the result and call finish.
 */
package com.welvavan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.briveno.R;
import com.welvavan.ipaynow.OrderInfo;

public class PayActivity extends FragmentActivity {

    private PayFragment payFragment;
    public static final int PAY_RESULT_CODE = 0x100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrderInfo orderInfo = getIntent().getParcelableExtra("order_info");
        String token = getIntent().getStringExtra("token");
        // token_len falls back to 0 when the extra is absent, and PayFragment.startPay refuses to
        // pay with a length of 0.
        int len = getIntent().getIntExtra("token_len" ,0);
        //1.设置布局
        setContentView(R.layout.ipay_activity_no_title_bar);
        //2.设置数据展示
        Bundle args = new Bundle();
        args.putParcelable("order_info" ,orderInfo);
        args.putString("token" ,token);
        args.putInt("token_len" ,len);
        payFragment = PayFragment.newInstance();
        payFragment.setArguments(args);
        // commitAllowingStateLoss lets the transaction run even after state has been saved,
        // accepting that it may be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, payFragment)
                .commitAllowingStateLoss();
    }

    @Override public void onBackPressed() {
        // finishPay reports "04", sets the result and finishes the activity before the default
        // back handling runs.
        PayFragment.finishPay(this ,"04");
        super.onBackPressed();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry data are handled: the loading state is cleared, and the
        // respCode, errorCode and respMsg extras are passed on unchanged.
        if (data != null) {
            if (payFragment != null) {
                payFragment.setProcessing(false);
            }
            PayFragment.finishPayWithResult(this, data.getExtras().getString("respCode")
                    , data.getExtras().getString("errorCode"), data.getExtras().getString("respMsg"));
        }
    }
}
