/*
 * Shows an order's subject and amount, lets the user pick a payment channel, and starts the
 * payment through PayManager. payWayLayout switches the ViewSwitcher to child 1 to list the
 * channels, and choosing one calls setChannel, which marks the choice and returns to child 0. A
 * CallbackHandler is registered in onCreate and removed in onDestroy; it receives the payment
 * result as message 256 and ends the flow. Exits from this class go through finishPayWithResult,
 * which broadcasts message 257 with the respCode, shows a toast, sets the activity result and
 * finishes the host activity.
 */
package com.welvavan.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.welvavan.logger.Logger;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.ProgressDialog;
import com.briveno.R;
import com.welvavan.ipaynow.OrderInfo;
import com.welvavan.ipaynow.PayCode;
import com.welvavan.ipaynow.PayEvent;
import com.welvavan.ipaynow.PayManager;

public class PayFragment extends Fragment {

    private final static String TAG = "PayFragment";
    View payContentView;

    ViewSwitcher viewSwitcher;
    private View payWayLayout;
    ProgressDialog progressDialog;

    private TextView subjectText;
    private TextView amountText;
    private TextView payWayText;
    private TextView aliPayView;

    private TextView wechatPayView;
    private TextView qqPayView;
    private TextView bankPayView;

    private View payButton;
    private View backView;
    private View cancelView;

    /**
     * Read from the arguments in onCreateView; setChannel writes the chosen channel into this
     * object, so the order later passed to PayManager.pay carries the selection.
     */
    private OrderInfo orderInfo;

    /**
     * startPay needs both: a null token or a length of 0 shows a login prompt instead of paying.
     */
    private String mToken;
    private int tokenLength;

    private CallbackHandler payCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 256)
        public void onPay(PayCode code ,String orderNo) {
            // Clears the loading state, toasts the code's message, and then finishes with "00" for
            // OK and "05" for every other code.
            setProcessing(false);
            Logger.info(this ,"pay result %d, orderNo(%s)" ,code.getCode().Value() ,orderNo);
            Toast.makeText(getContext() ,code.getMessage() ,Toast.LENGTH_SHORT).show();
            if (code.getCode() == PayCode.Code.OK) {
                finishPay(getActivity() ,"00");
            } else {
                finishPay(getActivity() ,"05");
            }

        }
    };

    public static PayFragment newInstance() {
        return new PayFragment();
    }


    @Override public void onCreate(Bundle savedInstanceState) {
        // The subscription lasts from onCreate to onDestroy, longer than the view's lifetime,
        // which is why setProcessing checks each view for null.
        super.onCreate(savedInstanceState);
        //3.订阅支付事件
        EventNotifyCenter.add(PayEvent.class ,payCallback);
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before the views are bound so setProcessing can use it; onDestroyView dismisses
        // it and clears the field.
        progressDialog = new ProgressDialog(getActivity());

        View root = inflater.inflate(R.layout.ipay_fragment_pay, container, false);
        viewSwitcher = (ViewSwitcher) root.findViewById(R.id.sw_pay);
        payContentView = root.findViewById(R.id.ly_view1);
        subjectText = (TextView) root.findViewById(R.id.tv_subject);
        amountText = (TextView) root.findViewById(R.id.tv_amount);
        payWayText = (TextView) root.findViewById(R.id.tv_pay_way);
        backView = root.findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // While payContentView is visible, back ends the payment with "04", whose message
                // reports a cancellation; in either case the switcher then shows child 0.
                if (payContentView.getVisibility() == View.VISIBLE) {
                    finishPay(getActivity() ,"04");
                }
                viewSwitcher.setDisplayedChild(0);
            }
        });
        cancelView = root.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finishPay(getActivity() ,"04");
            }
        });
        payWayLayout = root.findViewById(R.id.ly_pay_way);
        payWayLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewSwitcher.setDisplayedChild(1);
            }
        });
        payButton = root.findViewById(R.id.tv_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startPay();
            }
        });

        aliPayView = (TextView) root.findViewById(R.id.tv_ali);
        // Each channel view stores its channel code as its tag, and its click handler reads the
        // code back from there, so the tag is the only link between a view and its code.
        aliPayView.setTag("12");
        aliPayView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String channel = String.valueOf(v.getTag());
                setChannel(channel);
            }
        });
        wechatPayView = (TextView) root.findViewById(R.id.tv_wechat);
        wechatPayView.setTag("13");
        wechatPayView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String channel = String.valueOf(v.getTag());
                setChannel(channel);
            }
        });
        qqPayView = (TextView) root.findViewById(R.id.tv_qq);
        qqPayView.setTag("25");
        qqPayView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String channel = String.valueOf(v.getTag());
                setChannel(channel);
            }
        });
        bankPayView = (TextView) root.findViewById(R.id.tv_bank);
        bankPayView.setTag("11");

        bankPayView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String channel = String.valueOf(v.getTag());
                setChannel(channel);
            }
        });

        // getArguments must not be null here; PayActivity sets these keys before adding the
        // fragment.
        Bundle args = getArguments();
        orderInfo = args.getParcelable("order_info");
        mToken = args.getString("token");
        tokenLength = args.getInt("token_len");
        // Without an order there is nothing to show, so the flow ends with "06" and setChannel is
        // skipped, because it would dereference orderInfo.
        if (orderInfo == null) {
            finishPay(getActivity() ,"06");
            return root;
        }
        subjectText.setText(orderInfo.subject);
        amountText.setText("¥" + orderInfo.amount);
        // A null or empty channel defaults to "12", the tag of aliPayView, before setChannel marks
        // the matching view and label.
        if (StringUtils.isEmpty(orderInfo.channel)) {
            orderInfo.channel = "12";
        }
        setChannel(orderInfo.channel);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field makes later setProcessing calls skip the dialog, since the result
        // callback can still fire after the view is gone.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Unsubscribes so the handler stops receiving payment results once the fragment is
        // destroyed.
        EventNotifyCenter.remove(payCallback);
    }

    /**
     * With true, the four channel views are disabled and the loading dialog is shown; with false,
     * the dialog is dismissed and the views are enabled again. Each reference is null-checked
     * because this can run before onCreateView or after onDestroyView.
     */
    public void setProcessing(boolean processing) {
        if (processing) {
            if (aliPayView != null) {
                aliPayView.setEnabled(false);
            }
            if (wechatPayView != null) {
                wechatPayView.setEnabled(false);
            }
            if (qqPayView != null) {
                qqPayView.setEnabled(false);
            }
            if (bankPayView != null) {
                bankPayView.setEnabled(false);
            }
            if (progressDialog != null) {
                progressDialog.showLoading(getActivity() ,"正在处理..." ,false);
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (aliPayView != null) {
                aliPayView.setEnabled(true);
            }
            if (wechatPayView != null) {
                wechatPayView.setEnabled(true);
            }
            if (qqPayView != null) {
                qqPayView.setEnabled(true);
            }
            if (bankPayView != null) {
                bankPayView.setEnabled(true);
            }
        }
    }

    public void startPay() {
        // The processing state set here is cleared either by the result handler or by
        // PayActivity.onActivityResult.
        if(mToken != null && tokenLength != 0){
            //4.发起支付请求
            setProcessing(true);
            PayManager.getInstance().pay(getActivity(), orderInfo, mToken ,tokenLength);
        }else{
            Toast.makeText(getContext() ,"请先登录" ,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs orderInfo and every channel view, so it can only run after onCreateView has bound
     * them. All right-hand drawables are cleared, and the marker is placed only on the matching
     * view. "13", "25" and "11" select their views; any other value, such as "12" or an unknown
     * code, falls to aliPayView and its label, while orderInfo.channel keeps the value exactly as
     * given.
     */
    final void setChannel(String channel) {
        orderInfo.channel = channel;
        aliPayView.setCompoundDrawables(null, null, null, null);
        wechatPayView.setCompoundDrawables(null, null, null, null);
        qqPayView.setCompoundDrawables(null, null, null, null);
        bankPayView.setCompoundDrawables(null, null, null, null);
        Drawable right = getResources().getDrawable(R.drawable.ipay_ic_cross);
        // setCompoundDrawables draws with the bounds already set on the drawable, so they are set
        // here to its minimum size; without bounds it would draw at zero size.
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        if (orderInfo.channel.equals("13")) {
            payWayText.setText("微信");
            wechatPayView.setCompoundDrawables(null, null, right, null);
        } else if (orderInfo.channel.equals("25")) {
            payWayText.setText("QQ钱包");
            qqPayView.setCompoundDrawables(null, null, right, null);
        } else if (orderInfo.channel.equals("11")) {
            payWayText.setText("银联");
            bankPayView.setCompoundDrawables(null, null, right, null);
        } else {
            payWayText.setText("支付宝");
            aliPayView.setCompoundDrawables(null, null, right, null);
        }
        // Showing child 0 after every selection closes the channel list.
        viewSwitcher.setDisplayedChild(0);
    }


    /**
     * Used for outcomes decided here, which have no SDK errorCode or respMsg to report.
     */
    public static void finishPay(Activity activity ,String errorCode) {
        finishPayWithResult(activity ,errorCode ,null ,null);
    }

    public static void finishPayWithResult(Activity activity ,String respCode,String errorCode ,String respMsg) {
        // Listeners are notified before the activity finishes, so they receive the respCode even
        // if the result intent is never read.
        EventNotifyCenter.notifyEvent(PayEvent.class ,257 ,respCode);
        String showMsg = buildResultMessage(respCode ,errorCode ,respMsg);
        Toast toast = Toast.makeText(activity, showMsg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        Intent intent = new Intent();
        // The caller receives result code 261 with succ set true only for "00", along with the raw
        // respCode.
        intent.putExtra("succ", "00".equals(respCode));
        intent.putExtra("respCode", respCode);
        activity.setResult(261, intent);
        activity.finish();
    }

    /**
     * respCode must not be null, since equals is called on it. For "01" and "03", errorCode and
     * respMsg are appended with no separator, and a null value prints as the text null. Example:
     * "01" with errorCode "E1" and a null respMsg gives the status line, a newline, then
     * 错误码:E1原因:null. A code not listed here, such as "07", yields an empty string, so the toast is
     * blank.
     */
    public static String buildResultMessage(String respCode,String errorCode ,String respMsg) {
        StringBuilder accResultBuilder = new StringBuilder();
        if (respCode.equals("00")) {
            accResultBuilder.append("交易状态:成功");
        } else if (respCode.equals("02")) {
            accResultBuilder.append("交易状态:取消[sdk]");
        } else if (respCode.equals("01")) {
            accResultBuilder.append("交易状态:失败[sdk]").append("\n").append("错误码:" + errorCode).append("原因:" + respMsg);
        } else if (respCode.equals("03")) {
            accResultBuilder.append("交易状态:未知[sdk]").append("\n").append("错误码:" + errorCode).append("原因:" + respMsg);
        } else if (respCode.equals("04")) {
            accResultBuilder.append("交易状态:支付取消");
        } else if (respCode.equals("05")) {
            accResultBuilder.append("交易状态:支付失败").append("\n").append("原因:连接或网络错误");
        } else if (respCode.equals("06")) {
            accResultBuilder.append("交易状态:调用参数非法");
        }
        return accResultBuilder.toString();
    }
}
