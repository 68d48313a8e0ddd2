/*
 * Runs the screen where a user spends points on a product: QQ credit, phone top-up, Alipay cash,
 * clothes or another physical item. initData reads the product and the user's points from the
 * launch intent, and the product's cash type picks the form: bindProductInfo sets hints and either
 * amount options or a size grid, and applyTypeVisibility shows or hides fields. Every choice of
 * amount or size goes through updateSubmitState, which enables or disables the submit button from
 * the remaining count and the cost. On tap, a type-specific validator calls submitExchange, which
 * sends the request through ProfileManager; the result comes back as message 565 to
 * submitCallback.
 */
package com.welvavan.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvavan.bbs.R;
import java.util.ArrayList;
import com.welvavan.data.profile.ClothesChoice;
import com.welvavan.data.profile.giftconversion.SubProductInfo;
import com.welvavan.data.profile.ExchangeRequestBuilder;
import com.welvavan.data.profile.ExchangeType;
import com.welvavan.data.profile.ProductItmInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.ExchangeTagAdapter;
import com.welvavan.utils.ActivityUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.dialog.message.SingleButtonDialog;
import com.welvavan.widget.listview.GridViewNotScroll;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 积分兑换提交
 */
public class ExchangeSubmitActivity extends HTBaseActivity implements View.OnClickListener
{
    private static final String TAG = "ExchangeSubmitActivity";

    /**
     * Required extra holding the parcelable ProductItmInfo; initData reads it with no fallback,
     * and every later step uses productInfo.
     */
    public static final String PRODUCT_INFO_KEY = "EXTRA_PRODUCT_INFO";
    /**
     * Read as a long with default 0 when the screen opens. On success the same key carries
     * totalCost, the cost of the chosen option, back to the caller.
     */
    public static final String USER_CREDITS_KEY = "EXTRA_USER_CREDITS";

    /**
     * The numeric codes are compared against productInfo.getCashType(); the instances are only
     * used for their Value() in comparisons, never stored.
     */
    public static enum Type {

        //兑换类型
        QQ(1),                                              //qq
        PHONE(2),                                           //话费
        ALIPAY(3),                                          //支付宝
        CLOTHES(4),                                         //服装
        OTHER(5);                                           //其他

        public int Value() {
            return mValue;
        }

        private int mValue;
        Type(int vv) {
            mValue = vv;
        }
    }

    /**
     * Starts as QQ but initData always replaces it with the product's cash type before any view is
     * bound.
     */
    private int mType = Type.QQ.Value();                    //兑换类型
    private PaintView coverView;                            //封面图位图控件
    private EditText idCardNameInput;                       //真实姓名输入框
    private EditText idCardNumberInput;                     //身份证号输入框
    private EditText accountInput;                          //输入框1
    private EditText secondaryInput;                        //输入框2
    private EditText colorInput;                            //输入框3
    private View splitInput1;                               //分割线1
    private View splitInput2;                               //分割线2
    private TextView productNameText;                       //商品名称控件
    private TextView consumeText;                           //消费积分
    private TextView leftCountText;                         //剩余次数
    private TextView submitButton;                          //确认兑换
    private RadioGroup optionGroup;                         //金额可选框
    private RadioButton optionButton0;                      //金额1
    private RadioButton optionButton1;                      //金额2
    private RadioButton optionButton2;                      //金额3
    private RadioButton optionButton3;                      //金额4
    private View block0;                                    //间隔布局1
    private View block1;                                    //间隔布局2
    private View block2;                                    //间隔布局3
    private GridViewNotScroll clothesGrid;                  //尺码列表
    private ProductItmInfo productInfo;                     //当前商品信息
    private Context mContext;                               //当前上下文
    /**
     * Holds the view id of the checked amount button, or -1 before any check; submitQq,
     * submitPhone and submitAlipay refuse to submit while it is -1.
     */
    private int checkedOptionId = -1;                       //当前所选的金额
    /**
     * Kept equal to the number in leftCountText by setLeftCount; the success handler lowers it by
     * one.
     */
    private int leftCount;                                  //剩余可兑换数量
    /**
     * Empty until selectClothes runs; submitGoods rejects clothes orders while it is empty.
     */
    private String selectedSize = "";                       //当前所选的尺码
    private ExchangeTagAdapter clothesAdapter;              //尺码适配器
    /**
     * With the default of 0, any positive cost leaves the submit button disabled in
     * updateSubmitState.
     */
    private long userCredits;                               //用户积分
    /**
     * Only onExchangeOptionChanged assigns it, so for clothes and other items it stays null when
     * passed to the builders and into the result intent.
     */
    private Long totalCost;                                 //兑换需要的金额
    /**
     * Used with matches(), so the whole input must be 11 digits starting with 1: "12345678901"
     * passes, while "1234567890" (10 digits) and "22345678901" fail.
     */
    private Pattern phonePattern = Pattern.compile("1[0-9]{10}");

    /**
     * Registered in onCreate and removed in onDestroy, so it receives submit results only while
     * this screen exists.
     */
    private CallbackHandler submitCallback = new CallbackHandler() {
        // Before branching, the handler undoes what submitExchange did on send: it hides loading
        // and restores the button text and enabled state.
        @EventNotifyCenter.MessageHandler(message = 565)
        public void onRecvSubmitResult(boolean success, SimpleBaseInfo info) {
            setLoadingVisible(false);
            submitButton.setEnabled(true);
            submitButton.setText(getString(R.string.confirm_exchange));

            if (success) {
                // Only the displayed remaining count drops; the success dialog then closes the
                // screen.
                setLeftCount(leftCount - 1);
                showSuccessDialog();
            } else {
                // Shows the server's message when one came back, otherwise a generic network
                // error.
                ToastUtil.show(mContext, info != null? info.msg :getString(R.string.str_network_not_capable));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_submits);

        // Registered before any request can be sent, so no result can arrive unheard.
        EventNotifyCenter.add(TopicEvents.class, submitCallback);
        setProgressText("提交中");

        // Order matters: initData must come first because every later step reads productInfo and
        // mType. initViews attaches the radio listener before bindProductInfo checks the first
        // option, so that check already computes totalCost and the button state.
        initData();
        initTitle();
        initViews();
        bindProductInfo();
        applyTypeVisibility();
        ActivityUtils.initStatusTheme(this);
        setProgressText("提交中");
    }

    private void initData() {
        mContext = this;
        Intent intent = getIntent();
        productInfo = intent.getParcelableExtra(PRODUCT_INFO_KEY);
        userCredits = intent.getLongExtra(USER_CREDITS_KEY, 0);
        // Decides every branch below; a code outside 1 to 5 makes applyTypeVisibility finish the
        // screen.
        mType = productInfo.getCashType();
    }

    /**
     * Hides inherited views from HTBaseActivity that this form does not use.
     */
    private void initTitle() {
        bodyView.setVisibility(View.GONE);

        downloadLayout.setVisibility(View.GONE);
    }

    private void initViews() {
        idCardNameInput = findViewById(R.id.edt_idcard_name);
        idCardNumberInput = findViewById(R.id.edt_idcard_number);
        accountInput = findViewById(R.id.edt_input_content_1);
        secondaryInput = findViewById(R.id.edt_input_content_2);
        colorInput = findViewById(R.id.edt_input_content_3);
        splitInput1 = findViewById(R.id.split_input_content_1);
        splitInput2 = findViewById(R.id.split_input_content_2);
        productNameText = findViewById(R.id.tv_product_name);
        coverView = findViewById(R.id.paint_view);
        submitButton = findViewById(R.id.tv_submit);
        clothesGrid = findViewById(R.id.grid_view_not_scroll);
        optionGroup = findViewById(R.id.radio_group);
        consumeText = findViewById(R.id.tv_consume);
        leftCountText = findViewById(R.id.tv_left_count);
        optionButton0 = findViewById(R.id.radio_button_0);
        optionButton1 = findViewById(R.id.radio_button_1);
        optionButton2 = findViewById(R.id.radio_button_2);
        optionButton3 = findViewById(R.id.radio_button_3);
        block0 = findViewById(R.id.block_0);
        block1 = findViewById(R.id.block_1);
        block2 = findViewById(R.id.block_2);

        coverView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = coverView.getLayoutParams();
        lp.width = DensityUtils.getScreenWidth(this);
        // Keeps the cover at a 1.77:1 ratio of screen width; a 1080-pixel-wide screen gives a
        // height of 1080 / 1.77 = 610 after truncation.
        lp.height = (int) ((lp.width) / 1.77);

        submitButton.setOnClickListener(this);
        // Every check, including the programmatic one in bindProductInfo, updates checkedOptionId
        // and recomputes cost and button state.
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                checkedOptionId = checkedId;
                onExchangeOptionChanged();
            }
        });

        //设置图片
        ActivityLauncher.loadImage(coverView, productInfo.getIcon());
    }

    /**
     * consumeText first shows the product's base credits; for the amount types, checking button 0
     * right away replaces it with the first option's total.
     */
    private void bindProductInfo() {

        consumeText.setText(String.valueOf(productInfo.getCredits()));

        if (mType == Type.QQ.Value())
        {
            setTitleText("兑换Q币");
            accountInput.setHint("请输入QQ号");
            accountInput.setSingleLine();
            accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);

            productNameText.setText("兑换金额");
            showExchangeOptions(productInfo.getExchange());
            // Fires the listener above, so the first amount is preselected and priced with no user
            // action.
            optionGroup.check(R.id.radio_button_0);
        }
        else if (mType == Type.PHONE.Value())
        {
            setTitleText("话费");
            accountInput.setHint("请输入手机号");
            accountInput.setSingleLine();
            accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);

            productNameText.setText("兑换金额");
            showExchangeOptions(productInfo.getExchange());
            optionGroup.check(R.id.radio_button_0);
        }
        else if (mType == Type.ALIPAY.Value())
        {
            setTitleText("兑换支付宝");
            accountInput.setHint("请输入支付宝账号");
            accountInput.setSingleLine();

            secondaryInput.setHint("请输入支付宝昵称,方便验证");
            secondaryInput.setSingleLine();

            productNameText.setText("兑换金额");
            showExchangeOptions(productInfo.getExchange());
            optionGroup.check(R.id.radio_button_0);
        }
        else if (mType == Type.CLOTHES.Value())
        {
            setTitleText("兑换实物");
            accountInput.setHint("请输入收件人手机号");
            accountInput.setSingleLine();
            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);

            secondaryInput.setHint("请详细填写收件人地址");
            secondaryInput.setMaxLines(5);

            colorInput.setHint("请填写衣服的颜色，不填写随机发货");
            colorInput.setSingleLine();

            productNameText.setText(productInfo.getName());
            setupClothesGrid();
        }
        else if(mType == Type.OTHER.Value())
        {
            setTitleText("兑换实物");
            accountInput.setHint("请输入收件人手机号");
            accountInput.setSingleLine();
            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);

            secondaryInput.setHint("请详细填写收件人地址");
            secondaryInput.setMaxLines(5);

            productNameText.setText(productInfo.getName());

            // Other items have neither amounts nor sizes, so the button state comes straight from
            // the product's own limit and credits.
            updateSubmitState(productInfo.limitCount, productInfo.getCredits(), null);
        }
    }

    /**
     * 根据兑换类型刷新控件显示与隐藏
     */
    private void applyTypeVisibility() {
        // Amount types keep the radio group and hide the fourth button, the last spacer and the
        // cover image; goods types hide the radio group instead.
        if (mType == Type.QQ.Value() || mType == Type.PHONE.Value())
        {
            block2.setVisibility(View.GONE);
            optionButton3.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }
        else if (mType == Type.ALIPAY.Value())
        {
            secondaryInput.setVisibility(View.VISIBLE);
            splitInput1.setVisibility(View.VISIBLE);

            block2.setVisibility(View.GONE);
            optionButton3.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }
        else if (mType == Type.CLOTHES.Value())
        {
            secondaryInput.setVisibility(View.VISIBLE);
            splitInput1.setVisibility(View.VISIBLE);

            colorInput.setVisibility(View.VISIBLE);
            splitInput2.setVisibility(View.VISIBLE);

            optionGroup.setVisibility(View.GONE);
        }
        else if (mType == Type.OTHER.Value())
        {
            secondaryInput.setVisibility(View.VISIBLE);
            splitInput1.setVisibility(View.VISIBLE);

            optionGroup.setVisibility(View.GONE);
        }
        else
        {
            // Any unknown cash type ends the screen after the toast.
            ToastUtil.show(mContext, "不能兑换，请联系客服");
            finish();
        }
    }

    /**
     * 设置积分兑换的金额选择
     * @param exchangeTypes 可兑换金额列表
     */
    private void showExchangeOptions(List<ExchangeType> exchangeTypes) {

        // Only the first three entries are ever shown. Unused slots become INVISIBLE, not GONE, so
        // the row keeps its spacing and the hidden buttons can't be tapped. An empty list leaves
        // the buttons as laid out.
        if (exchangeTypes.size() == 1)
        {
            //显示一项
            optionButton0.setText(String.format(Locale.getDefault(), getString(R.string.exchange_money), exchangeTypes.get(0).getType()));
            // With one option only button 0 stays; the spacers and buttons 1 and 2 are hidden.
            block0.setVisibility(View.INVISIBLE);

            optionButton1.setVisibility(View.INVISIBLE);
            block1.setVisibility(View.INVISIBLE);

            optionButton2.setVisibility(View.INVISIBLE);
        }
        else if (exchangeTypes.size() == 2)
        {
            //显示两项
            optionButton0.setText(String.format(Locale.getDefault(), getString(R.string.exchange_money), exchangeTypes.get(0).getType()));
            optionButton1.setText(String.format(Locale.getDefault(), getString(R.string.exchange_money), exchangeTypes.get(1).getType()));

            // With two options block0 stays visible between buttons 0 and 1.
            block1.setVisibility(View.INVISIBLE);
            optionButton2.setVisibility(View.INVISIBLE);
        }
        else if (exchangeTypes.size() > 2)
        {
            //显示三项
            optionButton0.setText(String.format(Locale.getDefault(), getString(R.string.exchange_money), exchangeTypes.get(0).getType()));
            optionButton1.setText(String.format(Locale.getDefault(), getString(R.string.exchange_money), exchangeTypes.get(1).getType()));
            optionButton2.setText(String.format(Locale.getDefault(), getString(R.string.exchange_money), exchangeTypes.get(2).getType()));
        }

    }

    /**
     * 尺码列表
     */
    private void setupClothesGrid() {
        // When there are no sizes nothing is preselected, selectedSize stays empty, and
        // submitGoods later asks for a size.
        if (!StringUtils.isNotEmpty(productInfo.clothes))
            return;

        // The first size is preselected so the button state reflects a real choice from the start.
        ClothesChoice selected = productInfo.clothes.get(0);
        selectClothes(selected);
        // The size grid shows each size as a tag named by its title.
        List<SubProductInfo> sizeTags = new ArrayList<>();
        // Each size becomes a SubProductInfo whose convert field holds the size title, so the
        // adapter can show and report it.
        for (ClothesChoice option : productInfo.clothes) {
            SubProductInfo tag = new SubProductInfo();
            tag.convert = option.title;
            tag.isUse = option.isUse;
            tag.limitCount = option.limitCount;
            sizeTags.add(tag);
        }
        clothesAdapter = new ExchangeTagAdapter(this, sizeTags, selected.title);
        clothesAdapter.setItemSelectListener(
                new ExchangeTagAdapter.ItemSelectListener() {
                    @Override
                    public void onItemSelected(SubProductInfo tag) {
                        // Maps the tapped tag back to its size by title; with duplicate titles the
                        // first match wins.
                        for (ClothesChoice option : productInfo.clothes) {
                            if (option.title != null && option.title.equals(tag.convert)) {
                                selectClothes(option);
                                break;
                            }
                        }
                    }
                }
        );

        clothesGrid.setVisibility(View.VISIBLE);
        clothesGrid.setAdapter(clothesAdapter);

        // Three or four sizes get one column each, e.g. 4 sizes give 4 columns; other counts keep
        // the layout's column setting.
        if (StringUtils.size(productInfo.clothes) < 5 && StringUtils.size(productInfo.clothes) >= 3)
            clothesGrid.setNumColumns(StringUtils.size(productInfo.clothes));

    }

    /**
     * 选择尺码
     */
    private void selectClothes(@NonNull ClothesChoice choice) {
        // The chosen size's own limitCount becomes the remaining count, while the cost stays the
        // product's credits.
        Preconditions.checkNotNull(choice);
        selectedSize = choice.title;
        updateSubmitState(choice.limitCount, productInfo.getCredits(), choice);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clothes and other items share one validator, which adds the size check only for clothes.
        if (id == R.id.tv_submit)
        {
            if (mType == Type.QQ.Value())
                submitQq();
            else if (mType == Type.PHONE.Value())
                submitPhone();
            else if (mType == Type.ALIPAY.Value())
                submitAlipay();
            else if (mType == Type.CLOTHES.Value())
                submitGoods();
            else if (mType == Type.OTHER.Value())
                submitGoods();
        }
    }

    /*************************** 提交方法 ***************************/

    /**
     * 检查身份信息是否输入正确
     */
    private boolean checkIdentityInput()
    {
        //检验姓名
        if (StringUtils.isEmpty(idCardNameInput.getText().toString().trim()))
        {
            // Only emptiness after trimming is checked; the format of the ID number is not
            // checked. Every submit path runs this check first.
            ToastUtil.show(mContext, "姓名不能为空");
            return false;
        }

        //检验身份证
        if (StringUtils.isEmpty(idCardNumberInput.getText().toString().trim()))
        {
            ToastUtil.show(mContext, "身份证号不能为空");
            return false;
        }

        return true;
    }

    /**
     * QQ提交
     */
    private void submitQq()
    {
        //检验身份信息
        if (!checkIdentityInput()) return;

        // The QQ number is only checked for emptiness; its digit-only keyboard comes from
        // bindProductInfo.
        if (StringUtils.isEmpty(accountInput.getText().toString().trim()))
        {
            accountInput.requestFocus();
            ToastUtil.show(mContext, "QQ号不能为空");
        }
        else if (checkedOptionId == -1)
        {
            ToastUtil.show(mContext, "请选择金额");
        }
        else
        {
            submitExchange();
        }
    }

    /**
     * 话费提交
     */
    private void submitPhone()
    {
        //检验身份信息
        if (!checkIdentityInput()) return;

        String phoneNumber = accountInput.getText().toString().trim();
        // Checks run in order and stop at the first failure, which takes focus and shows a toast.
        if (StringUtils.isEmpty(phoneNumber))
        {
            accountInput.requestFocus();
            ToastUtil.show(mContext, "手机号不能为空");
        }
        else if (!phonePattern.matcher(phoneNumber).matches())
        {
            accountInput.requestFocus();
            ToastUtil.show(mContext, "手机号码格式不对");
        }
        else if (checkedOptionId == -1)
        {
            ToastUtil.show(mContext, "请选择金额");
        }
        else
        {
            submitExchange();
        }
    }

    /**
     * 支付宝提交
     */
    private void submitAlipay()
    {
        //检验身份信息
        if (!checkIdentityInput()) return;

        // The secondary field holds the Alipay nickname here and an address for goods.
        String account = accountInput.getText().toString().trim();
        String name = secondaryInput.getText().toString().trim();
        if (StringUtils.isEmpty(account))
        {
            accountInput.requestFocus();
            ToastUtil.show(this, "支付宝帐号不能为空");
        }
        else if (StringUtils.isEmpty(name))
        {
            secondaryInput.requestFocus();
            ToastUtil.show(this, "支付宝昵称不能为空");
        }
        else if (checkedOptionId == -1)
        {
            ToastUtil.show(this, "请选择金额");
        }
        else
        {
            submitExchange();
        }
    }

    /**
     * 提交兑换
     */
    private void submitExchange() {
        // Reads every field for all types; each builder takes only the ones its type needs, and
        // the ID number goes to ProfileManager instead.
        String name = idCardNameInput.getText().toString().trim();
        String number = idCardNumberInput.getText().toString().trim();
        String account = accountInput.getText().toString().trim();
        String secondary = secondaryInput.getText().toString().trim();
        String color = colorInput.getText().toString().trim();

        String extraData = null;
        try
        {
            // Clothes add the color and size; QQ and phone send only the account.
            if (mType == Type.QQ.Value())
                extraData = ExchangeRequestBuilder.buildQq(productInfo, account, totalCost);
            else if (mType == Type.PHONE.Value())
                extraData = ExchangeRequestBuilder.buildPhone(productInfo, account, totalCost);
            else if (mType == Type.ALIPAY.Value())
                extraData = ExchangeRequestBuilder.buildAlipay(productInfo, account, secondary, name, totalCost);
            else if (mType == Type.CLOTHES.Value())
                extraData = ExchangeRequestBuilder.buildClothes(productInfo, name, account, secondary, color, selectedSize, totalCost);
            else if (mType == Type.OTHER.Value())
                extraData = ExchangeRequestBuilder.buildOther(productInfo, name, account, secondary, totalCost);


            // Runs only after the payload was built, so a JSONException leaves the button usable
            // and sends nothing.
            submitButton.setEnabled(false);
            submitButton.setText("提交中");
            setLoadingVisible(true);
            // Works by message: the result arrives later in submitCallback, which restores the
            // button.
            ProfileManager.getInstance().submitExchange(productInfo.getGUID(), name, number, extraData);
            setLoadingVisible(true);
        }
        catch (JSONException e)
        {
            // Build failures are only logged, with no message to the user.
            Logger.e(TAG, "JSONException " + e);
        }
    }

    /**
     * 提交实物兑换
     */
    private void submitGoods()
    {
        //检验身份信息
        if (!checkIdentityInput()) return;

        // Checks stop at the first failure: phone empty, phone format, address empty, then size
        // for clothes only. Color is optional.
        String phoneNumber = accountInput.getText().toString().trim();
        String address = secondaryInput.getText().toString().trim();
        if (StringUtils.isEmpty(phoneNumber))
        {
            accountInput.requestFocus();
            ToastUtil.show(mContext, "手机号不能为空");
        }
        else if (!phonePattern.matcher(phoneNumber).matches())
        {
            accountInput.requestFocus();
            ToastUtil.show(mContext, "手机号码格式不对");
        }
        else if (StringUtils.isEmpty(address))
        {
            secondaryInput.requestFocus();
            ToastUtil.show(mContext, "收货地址不能为空");
        }
        else if (mType == Type.CLOTHES.Value() && StringUtils.isEmpty(selectedSize))
        {
            ToastUtil.show(mContext, "请选择衣服尺寸");
        }
        else
        {
            submitExchange();
        }
    }

    /**
     * 金额选择改变
     */
    public void onExchangeOptionChanged() {

        // Goods types have no amount options and return at once.
        if (mType == Type.CLOTHES.Value() || mType == Type.OTHER.Value())
            return;
        //非衣服兑换，金额为可选类型（QQ，支付宝，电话）

        List<ExchangeType> exchangeType = productInfo.getExchange();
        if (exchangeType == null)
        {
            Logger.e(TAG, "exchange  should not  is null ");
            return;
        }

        // Radio button ids map to list positions 0 to 2; any other id, such as -1, leaves selected
        // null and changes nothing.
        ExchangeType selected = null;
        if (checkedOptionId == R.id.radio_button_0)
            selected = exchangeType.get(0);
        else if (checkedOptionId == R.id.radio_button_1)
            selected = exchangeType.get(1);
        else if (checkedOptionId == R.id.radio_button_2)
            selected = exchangeType.get(2);

        if (selected == null)
            return;

        // The option's total replaces the base credits shown and becomes the value sent and
        // returned on success.
        totalCost = selected.getTotal();
        consumeText.setText(String.valueOf(totalCost));
        updateSubmitState(selected.limitCount, totalCost, null);

    }

    /**
     * 设置剩余兑换个数
     */
    private void setLeftCount(int count) {
        leftCountText.setText(String.valueOf(count));
        leftCount = count;
    }

    /**
     * 检测提交按钮状态
     */
    private void updateSubmitState(int remainCount, long credits, @Nullable ClothesChoice clothes) {
        // The count is shown before the checks so the screen matches it even when the button gets
        // disabled.
        setLeftCount(remainCount);

        boolean enable = false;
        // Checks go in order: no remaining count, then not enough points. For example, remaining
        // 2, 500 points and a cost of 800 gives the unavailable text.
        if (remainCount <= 0)
        {
            submitButton.setEnabled(false);
            submitButton.setText(getString(R.string.exchange_empty_left));
        }
        else if (userCredits >= credits)
        {
            enable = true;
        }
        else
        {
            submitButton.setEnabled(false);
            submitButton.setText(getString(R.string.exchange_unavailable));
        }

        // An unavailable size overrides both earlier outcomes, even when count and points would
        // allow the exchange.
        if (clothes != null && !clothes.isAvailable()) {
            submitButton.setEnabled(false);
            submitButton.setText(getString(R.string.exchange_clothes_disabled));
            enable = false;
        }

        // The button is enabled in one place only, after every check passed.
        if (enable) {
            submitButton.setEnabled(true);
            submitButton.setText(getString(R.string.confirm_exchange));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the add in onCreate so results no longer reach this screen's views after it
        // is gone.
        EventNotifyCenter.remove(submitCallback);
    }

    private void showSuccessDialog() {
        final SingleButtonDialog dialog = new SingleButtonDialog(ExchangeSubmitActivity.this);
        dialog.setMessage(getString(R.string.submit_succ));
        // The dialog can't be dismissed any other way, so confirm is the only exit; it sets the
        // result and closes the screen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setConfirmText("确定");
        dialog.setCallback(new SingleButtonDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                Intent intent = new Intent();
                // The extra holds totalCost, not the user's points, despite the key's name.
                setResult(Activity.RESULT_OK, intent.putExtra(USER_CREDITS_KEY, totalCost));
                finish();
            }
        });
        dialog.showDialog();
    }
}
