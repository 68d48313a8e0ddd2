/*
 * Screen for redeeming user credits for a product. It reads a ProductInfoList and the user's
 * credit balance from the launching Intent, reshapes one shared form for each cash type, validates
 * the input, and sends a real-name verification request after a captcha. The integer mType, taken
 * from productInfo.cashType and compared with Type values, picks the hints, the visible views, the
 * validation method and the ExchangeOrderBuilder call at every step. Amount radio buttons or a
 * clothes grid set selectedSubProduct and selectedCredits, and updateRepertoryTip enables or
 * disables the submit button from stock and balance. The server answer arrives later through
 * resultHandler, registered with EventNotifyCenter in onCreate and removed in onDestroy, which
 * clears the submitting state and shows a dialog that returns RESULT_OK and closes the screen.
 */
package com.welvavan.ui.profile.giftconversion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.profile.giftconversion.ExchangeOrderBuilder;
import com.welvavan.data.profile.giftconversion.ProductInfoList;
import com.welvavan.data.profile.giftconversion.SubProductInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.ExchangeTagAdapter;
import com.welvavan.utils.KeyboardResizeWorkaround;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.dialog.CaptchaDialog;
import com.welvavan.widget.dialog.message.SingleButtonDialog;
import com.welvavan.widget.listview.GridViewNotScroll;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * The activity is its own click listener for the submit view, and onClick dispatches the tap on
 * mType.
 */
public class ExchangeSubmitActivity extends HTBaseActivity implements View.OnClickListener {
    private static final String TAG = "ExchangeSubmitActivity";
    public static final String EXTRA_PRODUCT_INFO_KEY = "EXTRA_PRODUCT_INFO";
    public static final String EXTRA_USER_CREDITS_KEY = "EXTRA_USER_CREDITS";

    private Context mContext;
    /**
     * Starts as Type.QQ's value, but onCreate always replaces it with productInfo.cashType, so
     * this default only holds before onCreate runs.
     */
    private int mType = ExchangeSubmitActivity.Type.QQ.Value();

    private EditText idCardNameInput;
    private EditText idCardNumberInput;
    private EditText primaryInput;
    private EditText secondaryInput;
    private EditText tertiaryInput;

    private TextView productNameText;
    private PaintView coverImage;
    private TextView submitText;
    private RadioGroup amountRadioGroup;
    private TextView repertoryTipText;

    private RadioButton amountRadio0;
    private RadioButton amountRadio1;
    private RadioButton amountRadio2;
    private RadioButton amountRadio3;

    private GridViewNotScroll clothesGridView;
    private TextView consumeText;

    private View block0;
    private View extraBlock1;
    private View extraBlock2;

    private View splitInput1;
    private View splitInput2;

    private int checkedRadioId = -1;// id of the checked amount radio button, -1 when none

    /**
     * Convert label of the chosen clothes sub product; it stays empty when the clothes list is
     * empty, and submitShipping rejects that case for CLOTHES.
     */
    private String selectedClothesConvert = "";
    /**
     * Boxed and null until an amount radio is checked; for CLOTHES and OTHER, onAmountChecked
     * returns early, so it stays null and goes to the order builders as null.
     */
    private Long selectedCredits;
    /**
     * When null, the main productInfo.productId is sent instead of a sub product id.
     */
    private SubProductInfo selectedSubProduct = null;

    /**
     * Balance read from the Intent; a missing extra gives 0, so any product with a positive cost
     * is shown as unavailable.
     */
    private long userCredits;
    private ProductInfoList productInfo;
    private CaptchaDialog captchaDialog;
    /**
     * Set only inside the captcha success callback and cleared by the result handler or a captcha
     * load error; it stops a second request while one is pending.
     */
    private boolean submitting = false;
    /**
     * matches() needs the whole text to match: a 1 followed by exactly ten digits. So
     * "13800000000" passes, while a 10-digit number or one with a +86 prefix fails.
     */
    private final Pattern phonePattern = Pattern.compile("1[0-9]{10}");

    /**
     * Receives the submit outcome from EventNotifyCenter on the annotated message id; it is live
     * between the add in onCreate and the remove in onDestroy.
     */
    private final CallbackHandler resultHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 565)
        public void onRecvSubmitResult(boolean succ, SimpleBaseInfo info) {
            // Undoes everything the captcha success callback set, so the button is usable again
            // whether or not the request succeeded.
            setLoadingVisible(false);
            submitting = false;
            submitText.setEnabled(true);
            submitText.setText(getString(R.string.confirm_exchange));
            if (succ) {
                showResultDialog(getString(R.string.submit_succ));
            } else {
                // On failure the server message is preferred; a null info falls back to the
                // generic network text.
                showResultDialog((info != null) ? info.msg : getString(R.string.str_network_not_capable));
            }
        }
    };

    @Override
    protected void onCreate(Bundle scvStatus) {
        super.onCreate(scvStatus);
        setContentView(R.layout.activity_exchange_submits);
        // Registered before any request can be sent, so no result is missed.
        EventNotifyCenter.add(TopicEvents.class, resultHandler);
        setProgressText("提交中");
        mContext = this;
        Intent intent = getIntent();
        // productInfo is used without a null check from here on, so callers must pass this
        // parcelable extra.
        productInfo = intent.getParcelableExtra(EXTRA_PRODUCT_INFO_KEY);
        userCredits = intent.getLongExtra(EXTRA_USER_CREDITS_KEY, 0);
        mType = productInfo.cashType;

        // Order matters. initViews binds the views and the radio listener that setupByType
        // triggers through amountRadioGroup.check. updateViewVisibility runs last, so it can
        // finish the activity for an unknown type after setupByType matched no branch.
        initTitle();
        initViews();
        //data init
        setupByType();
        updateViewVisibility();

        KeyboardResizeWorkaround.assistActivity(this);
        setProgressText("提交中");
    }

    private void initTitle() {
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
    }

    private void initViews() {
        idCardNameInput = (EditText) findViewById(R.id.edt_idcard_name);
        idCardNumberInput = (EditText) findViewById(R.id.edt_idcard_number);
        primaryInput = (EditText) findViewById(R.id.edt_input_content_1);
        secondaryInput = (EditText) findViewById(R.id.edt_input_content_2);
        tertiaryInput = (EditText) findViewById(R.id.edt_input_content_3);
        splitInput1 = findViewById(R.id.split_input_content_1);
        splitInput2 = findViewById(R.id.split_input_content_2);

        productNameText = (TextView) findViewById(R.id.tv_product_name);
        coverImage = (PaintView) findViewById(R.id.paint_view);
        submitText = (TextView) findViewById(R.id.tv_submit);
        clothesGridView = (GridViewNotScroll) findViewById(R.id.grid_view_not_scroll);
        amountRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        consumeText = (TextView) findViewById(R.id.tv_consume);
        repertoryTipText = (TextView) findViewById(R.id.tv_repertory_tip);
        amountRadio0 = (RadioButton) findViewById(R.id.radio_button_0);
        amountRadio1 = (RadioButton) findViewById(R.id.radio_button_1);
        amountRadio2 = (RadioButton) findViewById(R.id.radio_button_2);
        amountRadio3 = (RadioButton) findViewById(R.id.radio_button_3);
        block0 = findViewById(R.id.block_0);
        extraBlock1 = findViewById(R.id.block_1);
        extraBlock2 = findViewById(R.id.block_2);

        coverImage.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        int screenWidth = DensityUtils.getScreenWidth(this);
        layoutParams.width = screenWidth;
        // cover image keeps a 16:9 ratio
        layoutParams.height = (int) (screenWidth / 1.77);

        submitText.setOnClickListener(this);
        // The listener is attached before setupByType calls check, so the first selection already
        // runs onAmountChecked and fills in the credits and the stock tip.
        amountRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                checkedRadioId = checkedId;
                onAmountChecked();
            }
        });
        ActivityLauncher.loadImage(coverImage, productInfo.originalImg);
    }

    /**
     * Sets the title, hints, input types and product label for each type; the amount-based types
     * also label the radio buttons and preselect the first one.
     */
    private void setupByType() {
        // Shows the product-level cost first; onAmountChecked overwrites it with the selected sub
        // product's credits once a radio is checked.
        consumeText.setText(String.valueOf(productInfo.credits));
        if (mType == ExchangeSubmitActivity.Type.QQ.Value()) {
            setTitleText("兑换Q币");
            primaryInput.setHint("请输入QQ号");
            primaryInput.setSingleLine();
            primaryInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            productNameText.setText("兑换金额");
            List<SubProductInfo> exchange = productInfo.subProductList;
            bindAmountButtons(exchange);
            // check fires the change listener because nothing was checked yet, which sets
            // selectedSubProduct and the stock tip for the first amount.
            amountRadioGroup.check(R.id.radio_button_0);
        } else if (mType == ExchangeSubmitActivity.Type.PHONE.Value()) {
            setTitleText("话费");
            primaryInput.setHint("请输入手机号");
            primaryInput.setSingleLine();
            primaryInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            productNameText.setText("兑换金额");
            List<SubProductInfo> exchange = productInfo.subProductList;
            bindAmountButtons(exchange);
            amountRadioGroup.check(R.id.radio_button_0);
        } else if (mType == ExchangeSubmitActivity.Type.ALIPAY.Value()) {
            setTitleText("兑换支付宝");
            primaryInput.setHint("请输入支付宝账号");
            primaryInput.setSingleLine();
            secondaryInput.setHint("请输入支付宝昵称,方便验证");
            secondaryInput.setSingleLine();
            productNameText.setText("兑换金额");
            List<SubProductInfo> exchange = productInfo.subProductList;
            bindAmountButtons(exchange);
            amountRadioGroup.check(R.id.radio_button_0);
        } else if (mType == ExchangeSubmitActivity.Type.CLOTHES.Value()) {
            setTitleText("兑换实物");
            primaryInput.setHint("请输入收件人手机号");
            primaryInput.setSingleLine();
            primaryInput.setInputType(InputType.TYPE_CLASS_PHONE);
            secondaryInput.setHint("请详细填写收件人地址");
            secondaryInput.setMaxLines(5);
            tertiaryInput.setHint("请填写衣服的颜色，不填写随机发货");
            tertiaryInput.setSingleLine();
            productNameText.setText((productInfo.name));
            // CLOTHES uses a grid of sub products instead of radio buttons.
            setupClothesGrid();
        } else if (mType == ExchangeSubmitActivity.Type.OTHER.Value()) {
            setTitleText("兑换实物");
            primaryInput.setHint("请输入收件人手机号");
            primaryInput.setSingleLine();
            primaryInput.setInputType(InputType.TYPE_CLASS_PHONE);
            secondaryInput.setHint("请详细填写收件人地址");
            secondaryInput.setMaxLines(5);
            productNameText.setText((productInfo.name));
            // OTHER has no sub product choice, so the stock tip and submit state come straight
            // from the product, with no clothes availability check.
            updateRepertoryTip(productInfo.reserveTitle, productInfo.reserveTitleColor, productInfo.limitCount, productInfo.credits, null);
        } else if (mType == ExchangeSubmitActivity.Type.IQIYI.Value()
                || mType == ExchangeSubmitActivity.Type.NETEASECLOUD.Value()
                || mType == ExchangeSubmitActivity.Type.TXVIDEO.Value()
                || mType == ExchangeSubmitActivity.Type.BILIBILIVIDEO.Value()) {

            setTitleText("兑换" + productInfo.name + "会员");
            primaryInput.setHint("请输入" + productInfo.name + "绑定手机号");
            primaryInput.setSingleLine();
            primaryInput.setInputType(InputType.TYPE_CLASS_PHONE);
            secondaryInput.setHint("请输入" + productInfo.name + "昵称，方便验证");
            primaryInput.setSingleLine();
            productNameText.setText((productInfo.name + "会员"));
            // Here check runs before bindAmountButtons; onAmountChecked reads subProductList
            // directly, so the selection does not depend on the button labels being set yet.
            amountRadioGroup.check(R.id.radio_button_0);
            List<SubProductInfo> exchange = productInfo.subProductList;
            bindAmountButtons(exchange);
        } else if (mType == ExchangeSubmitActivity.Type.QQMUSIC.Value()) {
            setTitleText("兑换QQ音乐会员");
            primaryInput.setHint("请输入QQ账号");
            primaryInput.setSingleLine();
            primaryInput.setInputType(InputType.TYPE_CLASS_PHONE);
            secondaryInput.setHint("请输入QQ音乐昵称，方便验证");
            primaryInput.setSingleLine();
            productNameText.setText(("QQ音乐会员"));
            amountRadioGroup.check(R.id.radio_button_0);
            List<SubProductInfo> exchange = productInfo.subProductList;
            bindAmountButtons(exchange);
        }
    }

    /**
     * Shows the extra inputs each type validates and hides what it does not use. Amount-based
     * types hide the fourth radio and the cover image, and the shipping types hide the radio
     * group.
     */
    private void updateViewVisibility() {
        if (mType == ExchangeSubmitActivity.Type.QQ.Value()
                || mType == ExchangeSubmitActivity.Type.PHONE.Value()) {
            extraBlock2.setVisibility(View.GONE);
            amountRadio3.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
        } else if (mType == ExchangeSubmitActivity.Type.ALIPAY.Value()) {
            secondaryInput.setVisibility(View.VISIBLE);
            splitInput1.setVisibility(View.VISIBLE);
            extraBlock2.setVisibility(View.GONE);
            amountRadio3.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
        } else if (mType == ExchangeSubmitActivity.Type.CLOTHES.Value()) {
            secondaryInput.setVisibility(View.VISIBLE);
            splitInput1.setVisibility(View.VISIBLE);
            tertiaryInput.setVisibility(View.VISIBLE);
            splitInput2.setVisibility(View.VISIBLE);
            amountRadioGroup.setVisibility(View.GONE);
        } else if (mType == ExchangeSubmitActivity.Type.OTHER.Value()) {
            secondaryInput.setVisibility(View.VISIBLE);
            splitInput1.setVisibility(View.VISIBLE);
            amountRadioGroup.setVisibility(View.GONE);
        } else if (mType == ExchangeSubmitActivity.Type.IQIYI.Value()
                || mType == ExchangeSubmitActivity.Type.NETEASECLOUD.Value()
                || mType == ExchangeSubmitActivity.Type.TXVIDEO.Value()
                || mType == ExchangeSubmitActivity.Type.BILIBILIVIDEO.Value()
                || mType == ExchangeSubmitActivity.Type.QQMUSIC.Value()) {
            secondaryInput.setVisibility(View.VISIBLE);
            splitInput1.setVisibility(View.VISIBLE);
            extraBlock2.setVisibility(View.GONE);
            amountRadio3.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
        } else {
            // Reached when cashType equals none of the Type values; the screen ends with a toast.
            ToastUtil.showShortToastIn(mContext, "不能兑换，请联系客服");
            finish();
        }
    }

    /**
     * Labels up to three radio buttons with convert texts. One item leaves only radio 0, two leave
     * radios 0 and 1, and three or more use radios 0 to 2, ignoring any item past the third.
     * INVISIBLE keeps the hidden buttons' space, so the remaining ones keep their positions. An
     * empty list changes nothing.
     */
    private void bindAmountButtons(List<SubProductInfo> exchange) {
        if (exchange.size() == 1) {
            amountRadio0.setText(exchange.get(0).convert);
            block0.setVisibility(View.INVISIBLE);
            amountRadio1.setVisibility(View.INVISIBLE);
            extraBlock1.setVisibility(View.INVISIBLE);
            amountRadio2.setVisibility(View.INVISIBLE);
        } else if (exchange.size() == 2) {
            amountRadio0.setText(exchange.get(0).convert);
            amountRadio1.setText(exchange.get(1).convert);
            extraBlock1.setVisibility(View.INVISIBLE);
            amountRadio2.setVisibility(View.INVISIBLE);
        } else if (exchange.size() > 2) {
            amountRadio0.setText(exchange.get(0).convert);
            amountRadio1.setText(exchange.get(1).convert);
            amountRadio2.setText(exchange.get(2).convert);
        }
    }

    /**
     * Preselects the first sub product before building the adapter, so the stock tip and submit
     * state match the highlighted tag; user taps go through the same selectSubProduct.
     */
    private void setupClothesGrid() {
        if (StringUtils.notEmpty(productInfo.subProductList)) {
            SubProductInfo defaultSubProductInfo = productInfo.subProductList.get(0);
            selectSubProduct(defaultSubProductInfo);
            ExchangeTagAdapter mAdapter = new ExchangeTagAdapter(this, productInfo.subProductList, defaultSubProductInfo.convert);
            mAdapter.setItemSelectListener(new ExchangeTagAdapter.ItemSelectListener() {
                @Override
                public void onItemSelected(SubProductInfo clothes) {
                    selectSubProduct(clothes);
                }
            });
            clothesGridView.setVisibility(View.VISIBLE);
            clothesGridView.setAdapter(mAdapter);
            // Only 3 or 4 items set the column count to the item count, so 4 items give 4 columns;
            // any other count keeps the grid's layout setting.
            if (StringUtils.size(productInfo.subProductList) < 5 && StringUtils.size(productInfo.subProductList) >= 3) {
                clothesGridView.setNumColumns(StringUtils.size(productInfo.subProductList));
            }
        }
    }

    /**
     * Records the chosen clothes and rechecks stock, using the product-level credits for the
     * balance test and the sub product for the availability test.
     */
    private void selectSubProduct(@NonNull SubProductInfo clothes) {
        Preconditions.checkNotNull(clothes);
        selectedClothesConvert = clothes.convert;
        selectedSubProduct = clothes;
        updateRepertoryTip(clothes.reserveTitle, clothes.reserveTitleColor, clothes.limitCount, productInfo.credits, clothes);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_submit) {
            if (mType == ExchangeSubmitActivity.Type.QQ.Value()) {
                submitQq();
            } else if (mType == ExchangeSubmitActivity.Type.PHONE.Value()) {
                submitPhone();
            } else if (mType == ExchangeSubmitActivity.Type.ALIPAY.Value()) {
                submitAlipay();
            } else if (mType == ExchangeSubmitActivity.Type.IQIYI.Value()
                    || mType == ExchangeSubmitActivity.Type.NETEASECLOUD.Value()
                    || mType == ExchangeSubmitActivity.Type.TXVIDEO.Value()
                    || mType == ExchangeSubmitActivity.Type.BILIBILIVIDEO.Value()) {
                submitVideoMember();
            } else if (mType == ExchangeSubmitActivity.Type.QQMUSIC.Value()) {
                submitQqMusic();
            } else if (mType == ExchangeSubmitActivity.Type.CLOTHES.Value()) {
                submitShipping();
            } else if (mType == ExchangeSubmitActivity.Type.OTHER.Value()) {
                submitShipping();
            }
        }
    }

    /**
     * Returns true when a field is missing, after a toast for the first empty one (name is checked
     * before number); false means both are filled. Callers return early on true.
     */
    private boolean checkIdCardEmpty() {
        if (StringUtils.isEmpty(idCardNameInput.getText().toString().trim())) {
            ToastUtil.showShortToastIn(mContext, "姓名不能为空");
        } else if (StringUtils.isEmpty(idCardNumberInput.getText().toString().trim())) {
            ToastUtil.showShortToastIn(mContext, "身份证号不能为空");
        } else {
            return false;
        }
        return true;
    }

    /**
     * Needs only a non-empty account and a checked amount; apart from the numeric input type set
     * in setupByType, the account text is not pattern-checked.
     */
    private void submitQq() {
        if (checkIdCardEmpty()) {
            return;
        }
        String name = primaryInput.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            primaryInput.requestFocus();
            ToastUtil.showShortToastIn(mContext, "QQ号不能为空");
        } else if (checkedRadioId == -1) {
            ToastUtil.showShortToastIn(mContext, "请选择金额");
        } else {
            submitExchange();
        }
    }

    /**
     * Checks run in order: empty number, then phonePattern, then amount. Only the first failure is
     * reported, and focus moves to the field at fault.
     */
    private void submitPhone() {
        if (checkIdCardEmpty()) {
            return;
        }
        String tel = primaryInput.getText().toString().trim();
        if (StringUtils.isEmpty(tel)) {
            primaryInput.requestFocus();
            ToastUtil.showShortToastIn(mContext, "手机号不能为空");
        } else if (!phonePattern.matcher(tel).matches()) {
            primaryInput.requestFocus();
            ToastUtil.showShortToastIn(mContext, "手机号码格式不对");
        } else if (checkedRadioId == -1) {
            ToastUtil.showShortToastIn(mContext, "请选择金额");
        } else {
            submitExchange();
        }
    }

    /**
     * Both the account and the nickname must be non-empty; neither is format-checked.
     */
    private void submitAlipay() {
        if (checkIdCardEmpty()) {
            return;
        }
        String alipay = primaryInput.getText().toString().trim();
        String nickName = secondaryInput.getText().toString().trim();
        if (StringUtils.isEmpty(alipay)) {
            primaryInput.requestFocus();
            ToastUtil.showShortToastIn(mContext, "支付宝帐号不能为空");
        } else if (StringUtils.isEmpty(nickName)) {
            secondaryInput.requestFocus();
            ToastUtil.showShortToastIn(mContext, "支付宝昵称不能为空");
        } else if (checkedRadioId == -1) {
            ToastUtil.showShortToastIn(mContext, "请选择金额");
        } else {
            submitExchange();
        }
    }


    /**
     * The phone must pass phonePattern, and the nickname message is built from productInfo.name.
     */
    private void submitVideoMember() {
        if (checkIdCardEmpty()) {
            return;
        }
        String tel = primaryInput.getText().toString().trim();
        String nickName = secondaryInput.getText().toString().trim();
        if (StringUtils.isEmpty(tel)) {
            primaryInput.requestFocus();
            ToastUtil.showShortToastIn(mContext, "手机号不能为空");
        } else if (!phonePattern.matcher(tel).matches()) {
            primaryInput.requestFocus();
            ToastUtil.showShortToastIn(mContext, "手机号码格式不对");
        } else if (StringUtils.isEmpty(nickName)) {
            secondaryInput.requestFocus();
            ToastUtil.showShortToastIn(mContext, productInfo.name + "昵称不能为空");
        } else if (checkedRadioId == -1) {
            ToastUtil.showShortToastIn(mContext, "请选择兑换类型");
        } else {
            submitExchange();
        }
    }

    /**
     * The QQ account is only checked for emptiness, not against phonePattern, even though its
     * input type is phone.
     */
    private void submitQqMusic() {
        if (checkIdCardEmpty()) {
            return;
        }
        String qq = primaryInput.getText().toString().trim();
        String nickName = secondaryInput.getText().toString().trim();
        if (StringUtils.isEmpty(qq)) {
            primaryInput.requestFocus();
            ToastUtil.showShortToastIn(mContext, "QQ账号不能为空");
        } else if (StringUtils.isEmpty(nickName)) {
            secondaryInput.requestFocus();
            ToastUtil.showShortToastIn(mContext, productInfo.name + "昵称不能为空");
        } else if (checkedRadioId == -1) {
            ToastUtil.showShortToastIn(mContext, "请选择兑换类型");
        } else {
            submitExchange();
        }
    }


    /**
     * Reads all inputs, including hidden ones, and builds the type-specific ext string with
     * ExchangeOrderBuilder, then shows a captcha whose success sends the actual request. The
     * inputs are captured as final locals here, so edits made while the captcha is open are not
     * sent.
     */
    private void submitExchange() {
        final String idCardName = idCardNameInput.getText().toString().trim();
        final String idCardNumber = idCardNumberInput.getText().toString().trim();
        final String content_1 = primaryInput.getText().toString().trim();
        final String content_2 = secondaryInput.getText().toString().trim();
        final String content_3 = tertiaryInput.getText().toString().trim();
        try {
            String ext = null;
            if (mType == Type.QQ.Value()) {
                ext = ExchangeOrderBuilder.buildQqExt(productInfo, content_1, selectedCredits);
            } else if (mType == Type.PHONE.Value()) {
                ext = ExchangeOrderBuilder.buildPhoneExt(productInfo, content_1, selectedCredits);
            } else if (mType == Type.ALIPAY.Value()) {
                ext = ExchangeOrderBuilder.buildAlipayExt(productInfo, content_1, content_2, idCardName, selectedCredits);
            } else if (mType == Type.CLOTHES.Value()) {
                ext = ExchangeOrderBuilder.buildClothesExt(productInfo, idCardName, content_1, content_2, content_3, selectedClothesConvert, selectedCredits);
            } else if (mType == Type.OTHER.Value()) {
                ext = ExchangeOrderBuilder.buildGoodsExt(productInfo, idCardName, content_1, content_2, selectedCredits);
            } else if (mType == Type.IQIYI.Value()
                    || mType == Type.NETEASECLOUD.Value()
                    || mType == Type.TXVIDEO.Value()
                    || mType == Type.BILIBILIVIDEO.Value()) {
                ext = ExchangeOrderBuilder.buildMemberExt(productInfo, content_1, content_2, selectedCredits);
            } else if (mType == Type.QQMUSIC.Value()) {
                ext = ExchangeOrderBuilder.buildQqMusicExt(productInfo, content_1, content_2, selectedCredits);
            }
            // Dismisses a captcha left from an earlier tap, so only one is open and captchaDialog
            // refers to that one.
            if (captchaDialog != null) {
                captchaDialog.dismiss();
            }
            final String finalExt = ext;
            captchaDialog = new CaptchaDialog(this, new CaptchaDialog.CaptchaCallback() {
                @Override
                public void onSuccess(String ticket, String randStr) {
                    // The guard drops a second success while a request is pending.
                    if (!submitting) {
                        submitting = true;
                        submitText.setEnabled(false);
                        submitText.setText("提交中");
                        setLoadingVisible(true);
                        // the chosen sub product wins over the main product
                        ProfileApi.getInstance().requestRealNameVerify(selectedSubProduct == null ? productInfo.productId : selectedSubProduct.productId, idCardName, idCardNumber, finalExt, ticket, randStr);
                        setLoadingVisible(true);
                        captchaDialog.dismiss();
                    }
                }

                @Override
                public void onFailure() {
                    // Only closes the dialog; submitting and the button are left as they were.
                    captchaDialog.dismiss();
                }

                @Override
                public void onError(String msg) {
                    // Resets the same fields as the result handler, so the user can retry.
                    submitting = false;
                    submitText.setEnabled(true);
                    submitText.setText(getString(R.string.confirm_exchange));
                    ToastUtil.show(R.string.login_captcha_load_failed);
                    Logger.e(TAG, "onVerifyError: " + msg);
                }
            });
            captchaDialog.show();
        } catch (JSONException e) {
            // A JSONException from any builder is only logged; no captcha is shown and the button
            // state is unchanged.
            Logger.e(TAG, "JSONException " + e);
        }
    }

    /**
     * Shared by CLOTHES and OTHER: the phone must pass phonePattern and the address must be
     * non-empty. The size check applies only to CLOTHES.
     */
    private void submitShipping() {
        if (checkIdCardEmpty()) {
            return;
        }
        String tel = primaryInput.getText().toString().trim();
        String addr = secondaryInput.getText().toString().trim();
        if (StringUtils.isEmpty(tel)) {
            primaryInput.requestFocus();
            ToastUtil.showShortToastIn(mContext, "手机号不能为空");
        } else if (!phonePattern.matcher(tel).matches()) {
            primaryInput.requestFocus();
            ToastUtil.showShortToastIn(mContext, "手机号码格式不对");
        } else if (StringUtils.isEmpty(addr)) {
            secondaryInput.requestFocus();
            ToastUtil.showShortToastIn(mContext, "收货地址不能为空");
        } else if (mType == ExchangeSubmitActivity.Type.CLOTHES.Value() && StringUtils.isEmpty(selectedClothesConvert)) {
            ToastUtil.showShortToastIn(mContext, "请选择衣服尺寸");
        } else {
            submitExchange();
        }
    }

    /**
     * Maps the checked radio id to index 0, 1 or 2 of subProductList; radio 3 and any other id
     * keep the previous selection.
     */
    public void onAmountChecked() {
        if (mType == Type.CLOTHES.Value() || mType == Type.OTHER.Value()) {
            return;
        }
        List<SubProductInfo> exchange = productInfo.subProductList;
        if (exchange == null || exchange.isEmpty()) {
            Logger.e(TAG, "exchange  should not  is null ");
            return;
        }
        if (checkedRadioId == R.id.radio_button_0) {
            selectedSubProduct = exchange.get(0);
        } else if (checkedRadioId == R.id.radio_button_1) {
            selectedSubProduct = exchange.get(1);
        } else if (checkedRadioId == R.id.radio_button_2) {
            selectedSubProduct = exchange.get(2);
        }
        if (selectedSubProduct != null) {
            // Copies the sub product's credits into selectedCredits, which the order builders and
            // the result Intent receive. For example, if radio 1's item costs 500, the view shows
            // 500 and 500 is compared with userCredits.
            selectedCredits = selectedSubProduct.credits;
            consumeText.setText(String.valueOf(selectedCredits));
            updateRepertoryTip(selectedSubProduct.reserveTitle, selectedSubProduct.reserveTitleColor, selectedSubProduct.limitCount, selectedCredits, null);
        }
    }

    /**
     * Shows the stock text in its color and decides the submit button: stock first, then balance,
     * then clothes availability. The button is enabled with the confirm text only when none of
     * them fails. Example: limitCount 3, userCredits 200 and credits 500 disable it with the
     * unavailable text, while limitCount 0 disables it with the empty-stock text whatever the
     * balance.
     */
    private void updateRepertoryTip(String repertoryTip, String repertoryTipColor, int limitCount, long credits, @Nullable SubProductInfo choiceCloth) {
        repertoryTipText.setText(repertoryTip);
        // Color.parseColor throws for a malformed or unknown color string, so the color field must
        // hold a valid value.
        repertoryTipText.setTextColor(Color.parseColor(repertoryTipColor));
        boolean canSubmit = true;
        //判断货源
        if (limitCount <= 0) {
            submitText.setEnabled(false);
            submitText.setText(getString(R.string.exchange_empty_left));
            canSubmit = false;
        } else if (userCredits < credits) {
            submitText.setEnabled(false);
            submitText.setText(getString(R.string.exchange_unavailable));
            canSubmit = false;
        }
        // An unavailable clothes item overrides the earlier text, so its message wins even when
        // stock or balance also failed.
        if (choiceCloth != null) {
            if (!choiceCloth.isAvailable()) {
                submitText.setEnabled(false);
                submitText.setText(getString(R.string.exchange_clothes_disabled));
                canSubmit = false;
            }
        }
        if (canSubmit) {
            submitText.setEnabled(true);
            submitText.setText(getString(R.string.confirm_exchange));
        }
    }

    /**
     * Integer codes compared with productInfo.cashType; every check goes through Value(), not the
     * enum constant itself.
     */
    public enum Type {
        QQ(1), PHONE(2), ALIPAY(3), CLOTHES(4), OTHER(5),
        IQIYI(7), NETEASECLOUD(8), TXVIDEO(9), BILIBILIVIDEO(10), QQMUSIC(11);
        private int mValue;

        private Type(int Value) {
            this.mValue = Value;
        }

        public int Value() {
            return mValue;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the captcha so its window does not outlive the activity, and unregisters
        // resultHandler so late results do not touch destroyed views.
        super.onDestroy();
        if (captchaDialog != null) {
            captchaDialog.dismiss();
            captchaDialog = null;
        }
        EventNotifyCenter.remove(resultHandler);
    }


    /**
     * The dialog cannot be cancelled, so confirming is the only way out. Confirm returns RESULT_OK
     * with selectedCredits under EXTRA_USER_CREDITS_KEY and closes the screen for success and
     * failure alike.
     */
    private void showResultDialog(String verifyResultTip) {
        final SingleButtonDialog dialog = new SingleButtonDialog(mContext);
        dialog.setMessage(verifyResultTip);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setConfirmText("确定");
        dialog.setCallback(new SingleButtonDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                final Intent intent = new Intent();
                setResult(RESULT_OK, intent.putExtra(EXTRA_USER_CREDITS_KEY, selectedCredits));
                finish();
            }
        });
        dialog.showDialog();
    }
}
