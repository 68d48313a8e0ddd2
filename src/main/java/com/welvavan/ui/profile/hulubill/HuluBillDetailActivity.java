/*
 * Shows a user's hulu bill history as two tables, one of daily totals and one of per-day detail
 * rows, with date pickers and paging for the detail table. On create it registers a callback
 * handler and asks ProfileApi for a default bill. Results come back as EventNotifyCenter messages,
 * and only those tagged with this activity's requestTag are used. The default result fills both
 * tables and sets billDefault, which the date pickers then read for the current date and the day
 * limit. Later range, day and page queries refill one table each.
 */
package com.welvavan.ui.profile.hulubill;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.data.profile.hulubill.HuluBillDefault;
import com.welvavan.data.profile.hulubill.HuluDayBill;
import com.welvavan.data.profile.hulubill.HuluDayBillDetailItem;
import com.welvavan.data.profile.hulubill.HuluDayBillItem;
import com.welvavan.data.profile.hulubill.HuluDayDetailBill;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.image.core.common.util.HashCodeUtil;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.profile.ProfileScoreActivity;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.table.MapTableLayout;
import com.welvavan.widget.textview.spannable.SpannableUtils;
import com.welvavan.widget.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class HuluBillDetailActivity extends HTBaseLoadingActivity{

    /**
     * Intent extra key under which the caller passes the ProfileInfo; onCreate reads it, and the
     * role button hands it on.
     */
    public static final String HULU_INFO_PARAM = "PARAM_HULU_INFO";

    private ProfileInfo profileInfo;
    private ImageButton roleButton;
    private TextView everydayView;
    private TextView queryTimeLimitView;
    private TextView queryStartTimeView;
    private TextView queryEndTimeView;
    private TextView queryBillButton;
    private MapTableLayout billTable;

    private TextView dayBillDetailView;
    private TextView daydetailTimeView;
    private TextView queryDaydetailButton;
    private MapTableLayout daydetailBillTable;

    private Group pageContainer;
    private ImageButton priorPageButton;
    private ImageButton nextPageButton;
    private TextView pageText;

    @NonNull
    private HuluBillDefault billDefault;

    @NonNull
    private HuluDayDetailBill dayDetailBill;

    /**
     * The creation time in milliseconds as a string, sent with every request and compared in each
     * handler, so responses to requests made by another screen or instance are dropped.
     */
    private final String requestTag = String.valueOf(System.currentTimeMillis());

    /**
     * One shared listener for the date fields, the query buttons and the page buttons. Both date
     * pickers read billDefault, so they work only after the default bill has arrived and
     * showDefaultBill has set it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_query_start_time || id == R.id.tv_query_end_time) {
                // The start and end fields offer only past days (isContainCurDay false), while the
                // day-detail field below also offers the current day.
                showDatePicker((TextView) v, billDefault.creditsDetailInfo.currentDate, false, billDefault.creditsDayInfo.day);
            } else if (id == R.id.tv_query_bill) {
                queryBill();
            } else if (id == R.id.tv_choice_daydetail_time) {
                showDatePicker((TextView) v, billDefault.creditsDetailInfo.currentDate, true, billDefault.creditsDayInfo.day);
            } else if (id == R.id.tv_query_daydetail_bill) {
                queryDaydetailBill();
            } else if (id == R.id.imb_prior_page) {
                turnPage(false);
            } else if (id == R.id.imb_next_page) {
                turnPage(true);
            }
        }
    };

    /**
     * Each method is bound to a message id by its annotation and gets the request tag plus the
     * parsed result, which may be null or unsuccessful.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 4629)
        public void onRecvHuluBillDefault(String tag, HuluBillDefault huluBillDefault){
            // The tag check comes first, so a result for a different requester never moves this
            // screen into the error or content state.
            if (requestTag.equals(tag)) {
                // A failed default load is the only case that swaps the page into the error state;
                // onRetry then asks again.
                if (huluBillDefault == null || !huluBillDefault.isSucc()) {
                    showError();
                    return;
                }

                showDefaultBill(huluBillDefault);
                showContent();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4630)
        public void onRecvHuluDayBill(String tag, HuluDayBill huluDayBill){
            if (requestTag.equals(tag)) {
                if (huluDayBill == null || !huluDayBill.isSucc()) {
                    // Fallback text, used unless the response carries a non-empty msg of its own.
                    String msg = "查询失败了，请重试";
                    if (huluDayBill != null && StringUtils.hasText(huluDayBill.msg)) {
                        msg = huluDayBill.msg;
                    }
                    ToastUtil.showShortToast(msg);
                    return;
                }

                showDayBills(huluDayBill.credits);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4631)
        public void onRecvHuluDayDetailBill(String tag, HuluDayDetailBill huluDayDetailBill){
            if (requestTag.equals(tag)) {
                if (huluDayDetailBill == null || !huluDayDetailBill.isSucc()) {
                    String msg = "查询失败了，请重试";
                    if (huluDayDetailBill != null && StringUtils.hasText(huluDayDetailBill.msg)) {
                        msg = huluDayDetailBill.msg;
                    }
                    ToastUtil.showShortToast(msg);
                    return;
                }

                // init params
                dayDetailBill = huluDayDetailBill;
                // The page controls appear only when there is more than one page. For example,
                // totalPage 1 hides them and totalPage 3 shows them.
                pageContainer.setVisibility(dayDetailBill.totalPage > 1 ? View.VISIBLE : View.GONE);
                showDayDetailPage(1);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 4632)
        public void onRecvHuluDayDetailBillPage(String tag, int page, HuluDayDetailBill huluDayDetailBill){
            if (requestTag.equals(tag)) {
                // Re-enabled before the success check, so the buttons turnPage disabled come back
                // on failure too.
                priorPageButton.setEnabled(true);
                nextPageButton.setEnabled(true);

                if (huluDayDetailBill == null || !huluDayDetailBill.isSucc()) {
                    String msg = "查询失败了，请重试";
                    if (huluDayDetailBill != null && StringUtils.hasText(huluDayDetailBill.msg)) {
                        msg = huluDayDetailBill.msg;
                    }
                    ToastUtil.showShortToast(msg);
                    return;
                }

                // Only the items are swapped, in place. totalPage, currentDate and
                // totalUserCreditsInfo stay as the first-page response set them, and
                // showDayDetailPage then moves currentPage to the page asked for.
                dayDetailBill.userCreditsList.clear();
                dayDetailBill.userCreditsList.addAll(huluDayDetailBill.userCreditsList);
                showDayDetailPage(page);
            }
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept only so the header's role button can pass it to the profile score screen.
        profileInfo = getIntent().getParcelableExtra(HULU_INFO_PARAM);
        setContentView(R.layout.activity_hulu_bill_detail);
        // Registered before init sends the first request, so the handler is listening by the time
        // the default bill arrives. onDestroy removes it.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * Views must be found before listeners are bound and the theme is applied, since both use the
     * fields that findViews fills.
     */
    private void init() {
        initHeader();
        findViews();
        bindClickListeners();
        applyTheme();

        requestDefaultBill();
        showLoading();
    }

    private void initHeader() {
        setTitleText("葫芦流水");
        // Hides two views of the base activity's own layout before the loading state is shown.
        downloadLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        roleButton = (ImageButton) findViewById(R.id.sys_header_flright_img);
        roleButton.setVisibility(View.VISIBLE);
        roleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_hulu_role));
        roleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile score screen for the hulu flag and logs a click event for
                // statistics.
                ActivityLauncher.openProfileScore(HuluBillDetailActivity.this, profileInfo, ProfileScoreActivity.FLAG_HULU);
                StatisticsManager.getInstance().sendEvent("click_profile_detail_hulu");
            }
        });
    }

    private void findViews() {
        everydayView = (TextView) findViewById(R.id.tv_hulu_bill_everyday);
        queryTimeLimitView = (TextView) findViewById(R.id.tv_query_time_limit);
        queryBillButton = (TextView) findViewById(R.id.tv_query_bill);
        queryStartTimeView = (TextView) findViewById(R.id.tv_query_start_time);
        queryEndTimeView = (TextView) findViewById(R.id.tv_query_end_time);
        billTable = (MapTableLayout) findViewById(R.id.ll_bill_table);
        dayBillDetailView = (TextView) findViewById(R.id.tv_hulu_day_bill_detail);
        daydetailTimeView = (TextView) findViewById(R.id.tv_choice_daydetail_time);
        queryDaydetailButton = (TextView) findViewById(R.id.tv_query_daydetail_bill);
        daydetailBillTable = (MapTableLayout) findViewById(R.id.ll_daydetail_bill_table);

        pageContainer = (Group) findViewById(R.id.group_page_container);
        priorPageButton = (ImageButton) findViewById(R.id.imb_prior_page);
        nextPageButton = (ImageButton) findViewById(R.id.imb_next_page);
        pageText = (TextView) findViewById(R.id.tv_page);
    }

    private void bindClickListeners() {
        queryStartTimeView.setOnClickListener(mOnClickListener);
        queryEndTimeView.setOnClickListener(mOnClickListener);
        queryBillButton.setOnClickListener(mOnClickListener);
        daydetailTimeView.setOnClickListener(mOnClickListener);
        queryDaydetailButton.setOnClickListener(mOnClickListener);
        priorPageButton.setOnClickListener(mOnClickListener);
        nextPageButton.setOnClickListener(mOnClickListener);
    }

    /**
     * Sends a day-total query for the chosen range. Each date field's tag holds the millisecond
     * value set by the picker's confirm button, and a null tag means no date has been picked yet.
     */
    private void queryBill() {
        if (queryStartTimeView.getTag() == null || queryEndTimeView.getTag() == null) {
            ToastUtil.showShortToastIn(this, "请选择时间");
            return;
        }

        long startTime = (long) queryStartTimeView.getTag();
        long endTime = (long) queryEndTimeView.getTag();
        // Equal start and end pass this check, so a single-day range is allowed.
        if (endTime < startTime) {
            ToastUtil.showShortToastIn(this, "结束时间不能小于开始时间");
            return;
        }

        ProfileApi.getInstance().requestHuluDayBill(requestTag, startTime, endTime);
    }

    /**
     * Asks for the first page of detail rows for one day. The answer arrives as message 4631 and
     * resets the paging state.
     */
    private void queryDaydetailBill() {
        if (daydetailTimeView.getTag() == null) {
            ToastUtil.showShortToastIn(this, "请选择时间");
            return;
        }

        long queryTime = (long) daydetailTimeView.getTag();
        ProfileApi.getInstance().requestHuluDayDetailBill(requestTag, queryTime);
    }

    /**
     * Requests the neighbouring page of the day-detail list, using an item id from the current
     * page as the anchor. It relies on dayDetailBill having been set by a day-detail response.
     */
    private void turnPage(boolean isNextPage) {
        int page;
        long startId;
        if (isNextPage) {
            // Bounds come from the last full response. For example, with currentPage 2 and
            // totalPage 2 the next request is refused with a toast.
            if (dayDetailBill.currentPage >= dayDetailBill.totalPage) {
                ToastUtil.showShortToastIn(this, "当前已是最后一页");
                return;
            }

            page = dayDetailBill.currentPage + 1;
            // Going forward anchors on the last item shown. Going back anchors on the first item,
            // so the server can page relative to what is on screen.
            startId = dayDetailBill.userCreditsList.get(StringUtils.sizeOf(dayDetailBill.userCreditsList) - 1).id;
        } else {
            if (dayDetailBill.currentPage <= 1) {
                ToastUtil.showShortToastIn(this, "当前已是第一页");
                return;
            }

            page = dayDetailBill.currentPage - 1;
            startId = dayDetailBill.userCreditsList.get(0).id;
        }

        // Both buttons stay disabled until the page response handler turns them back on, which
        // stops a second page request being sent while one is in flight.
        priorPageButton.setEnabled(false);
        nextPageButton.setEnabled(false);
        ProfileApi.getInstance().requestHuluDayDetailBillPage(requestTag, page, dayDetailBill.currentDate, startId, isNextPage);
    }

    /**
     * Gives the two query buttons and the three date fields rounded outline backgrounds with a
     * transparent fill, a 0.5dp stroke and a 2dp radius. Text colours then follow the day or night
     * theme.
     */
    private void applyTheme() {
        Resources resources = getResources();

        // 绿色按钮
        int bgColor = resources.getColor(R.color.transparent);
        int strokeWidth = DensityUtils.dipToPxF(this, 0.5f);
        int radius = DensityUtils.dipToPx(this, 2);
        int strokeColor = resources.getColor(R.color.color_text_green);
        queryBillButton.setTextColor(resources.getColor(R.color.color_text_green));
        queryDaydetailButton.setTextColor(resources.getColor(R.color.color_text_green));
        queryBillButton.setBackgroundDrawable(DrawableUtils.createStrokeRoundRectPx(strokeColor, strokeWidth, bgColor, radius));
        queryDaydetailButton.setBackgroundDrawable(DrawableUtils.createStrokeRoundRectPx(strokeColor, strokeWidth, bgColor, radius));
        // 选择时间按钮
        strokeColor = resources.getColor(R.color.text_color_tertiary_new);
        queryStartTimeView.setBackgroundDrawable(DrawableUtils.createStrokeRoundRectPx(strokeColor, strokeWidth, bgColor, radius));
        queryEndTimeView.setBackgroundDrawable(DrawableUtils.createStrokeRoundRectPx(strokeColor, strokeWidth, bgColor, radius));
        daydetailTimeView.setBackgroundDrawable(DrawableUtils.createStrokeRoundRectPx(strokeColor, strokeWidth, bgColor, radius));

        if (ThemeUtils.isDayMode()) {
            everydayView.setTextColor(resources.getColor(R.color.text_color_primary_new));
            dayBillDetailView.setTextColor(resources.getColor(R.color.text_color_primary_new));
            queryStartTimeView.setTextColor(resources.getColor(R.color.text_color_secondary_new));
            queryEndTimeView.setTextColor(resources.getColor(R.color.text_color_secondary_new));
            daydetailTimeView.setTextColor(resources.getColor(R.color.text_color_secondary_new));
        } else {
            everydayView.setTextColor(resources.getColor(R.color.white));
            dayBillDetailView.setTextColor(resources.getColor(R.color.white));
            queryStartTimeView.setTextColor(resources.getColor(R.color.white));
            queryEndTimeView.setTextColor(resources.getColor(R.color.white));
            daydetailTimeView.setTextColor(resources.getColor(R.color.white));
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        requestDefaultBill();
    }

    private void requestDefaultBill() {
        ProfileApi.getInstance().requestHuluBillDefault(requestTag);
    }

    private void showDefaultBill(@NonNull HuluBillDefault huluBillDefault) {
        billDefault = huluBillDefault;
        // The day limit from the default bill is shown here and also caps how many past days each
        // date picker offers.
        queryTimeLimitView.setText("最多可查询近" + billDefault.creditsDayInfo.day + "天的流水量");
        showDayBills(billDefault.creditsDayInfo.creditsDayLogInfos);
        // The detail rows from the default response are drawn unpaged. dayDetailBill and the page
        // controls are set only by a day-detail query.
        showDayDetailBills(huluBillDefault.creditsDetailInfo.userCreditsInfos);
    }

    /**
     * Rebuilds the daily-total table: the header row first, then one row per item. A null or empty
     * list leaves just the header.
     */
    private void showDayBills(List<HuluDayBillItem> credits) {
        billTable.removeAllViews();
        billTable.addView(createBillRow(true, null));
        if (StringUtils.isNotEmpty(credits)) {
            for (HuluDayBillItem item : credits) {
                billTable.addView(createBillRow(false, item));
            }
        }
    }

    /**
     * Same rebuild for the detail table. It is used both for the default rows and for each page of
     * a day-detail result.
     */
    private void showDayDetailBills(List<HuluDayBillDetailItem> list) {
        daydetailBillTable.removeAllViews();
        daydetailBillTable.addView(createBillDetailRow(true, null));
        if (StringUtils.isNotEmpty(list)) {
            for (HuluDayBillDetailItem item : list) {
                daydetailBillTable.addView(createBillDetailRow(false, item));
            }
        }
    }

    /**
     * Draws one page of the detail table and records it as the current page, which turnPage reads
     * for its bounds and anchors.
     */
    private void showDayDetailPage(int showPage) {
        dayDetailBill.currentPage = showPage;
        List<HuluDayBillDetailItem> list = new ArrayList<>();
        showPageIndicator(dayDetailBill.currentPage, dayDetailBill.totalPage);
        if (StringUtils.isNotEmpty(dayDetailBill.userCreditsList)) {
            list.addAll(dayDetailBill.userCreditsList);
        }

        // The total row is added only on the last page. For example, with totalPage 3 it appears
        // on page 3 but not on pages 1 or 2.
        if (dayDetailBill.totalUserCreditsInfo != null && dayDetailBill.currentPage == dayDetailBill.totalPage) {
            list.add(dayDetailBill.totalUserCreditsInfo);
        }

        showDayDetailBills(list);
    }

    /**
     * Writes "current/total", for example "2/5", and highlights the current page number in the
     * green text colour.
     */
    private void showPageIndicator(int currentPage, int totalPage) {
        String text = currentPage + "/" + totalPage;

        int highlightColor = getResources().getColor(R.color.color_text_green);
        Spannable spannable = SpannableUtils.highlight(text, String.valueOf(currentPage), highlightColor);
        pageText.setText(spannable);
    }

    /**
     * Opens a year/month/day wheel dialog limited to the days offered, and on confirm stores the
     * chosen millisecond value as the field's tag and a formatted date as its text. limitDay must
     * be positive.
     */
    private void showDatePicker(final TextView tvTimeQuery, long currentTime, boolean isContainCurDay, int limitDay) {
        Preconditions.checkArgument(limitDay > 0);
        // Maps each offered date back to the exact millisecond value it came from. DateChoice's
        // equals and hashCode make a date rebuilt from the wheels find its value here.
        final Map<DateChoice, Long> map = new HashMap<>();
        final List<DateChoice> list = new ArrayList<>();
        if (isContainCurDay) {
            DateChoice dataChoice = new DateChoice(currentTime);
            map.put(dataChoice, currentTime);
            list.add(dataChoice);
        }

        // Offsets are whole days from currentTime, so every choice keeps currentTime's time of
        // day. The int i is widened to long before the multiply, so large limits do not overflow,
        // and i = 1 gives currentTime - 86400000.
        final long oneDayMillisecond = 86400000;
        // Offers the limitDay days before currentTime. For example, if currentTime falls on the
        // 2nd of a month and limitDay is 3, the choices are the 1st and the last two days of the
        // month before, so the month wheel gets two entries.
        for (int i = 1; i <= limitDay; i++) {
            long previousTime = currentTime - i * oneDayMillisecond;
            DateChoice dataChoice = new DateChoice(previousTime);
            map.put(dataChoice, previousTime);
            list.add(dataChoice);
        }

        View dialogRegisterView = LayoutInflater.from(this).inflate(R.layout.profile_edit_time_choose, null);
        TextView confirm = (TextView) dialogRegisterView.findViewById(R.id.tv_confirm);
        final WheelPicker wheelYear = (WheelPicker) dialogRegisterView.findViewById(R.id.wheel_picker_year);
        final WheelPicker wheelMonth = (WheelPicker) dialogRegisterView.findViewById(R.id.wheel_picker_month);
        final WheelPicker wheelDay = (WheelPicker) dialogRegisterView.findViewById(R.id.wheel_picker_day);
        wheelYear.setCyclic(false);
        wheelMonth.setCyclic(false);
        wheelDay.setCyclic(false);

        // A field that already holds a picked value reopens on that date. Otherwise each wheel
        // starts at index 0, the earliest entry.
        DateChoice defaultTime = null;
        if (tvTimeQuery.getTag() != null && tvTimeQuery.getTag() instanceof Long) {
            defaultTime = new DateChoice((Long) tvTimeQuery.getTag());
        }

        // Each wheel's list depends on the one before it: months only for the selected year, and
        // days only for that year and month.
        List<Integer> yearList = collectYears(list);
        int yearIndex = defaultTime != null ? yearList.indexOf(defaultTime.year) : 0;
        List<Integer> monthList = collectMonths(list, yearList.get(yearIndex));
        int monthIndex = defaultTime != null ? monthList.indexOf(defaultTime.month) : 0;
        List<Integer> dayList = collectDays(list, yearList.get(yearIndex), monthList.get(monthIndex));
        int dayIndex = defaultTime != null ? dayList.indexOf(defaultTime.day) : 0;

        wheelYear.setData(yearList);
        wheelYear.setSelectedItemPosition(yearIndex);
        wheelMonth.setData(monthList);
        wheelMonth.setSelectedItemPosition(monthIndex);
        wheelDay.setData(dayList);
        wheelDay.setSelectedItemPosition(dayIndex);

        // Keeps the wheels consistent. A year change reloads the month list and then the days for
        // whichever month is now current, and a month change reloads only the days. A day change
        // needs no update.
        WheelPicker.OnItemSelectedListener itemSelectedListener = new WheelPicker.OnItemSelectedListener() {

            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                int id = picker.getId();
                if (id == R.id.wheel_picker_year) {
                    int selectedYear = (int) data;
                    List<Integer> tempMonthList = collectMonths(list, selectedYear);
                    wheelMonth.setData(tempMonthList);
                    int selectedMonth = (int) wheelMonth.getCurrentItem();
                    wheelDay.setData(collectDays(list, selectedYear, selectedMonth));
                } else if (id == R.id.wheel_picker_month) {
                    int selectedMonth = (int) data;
                    int selectedYear = (int) wheelYear.getCurrentItem();
                    wheelDay.setData(collectDays(list, selectedYear, selectedMonth));
                } else if (id == R.id.wheel_picker_day) {

                }
            }
        };

        wheelYear.setOnItemSelectedListener(itemSelectedListener);
        wheelMonth.setOnItemSelectedListener(itemSelectedListener);
        wheelDay.setOnItemSelectedListener(itemSelectedListener);

        // The dialog is created before the confirm listener is set, since that listener has to
        // dismiss it.
        final Dialog dialog = DialogHelper.showCustomView(dialogRegisterView);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the date from the three wheels. Because every wheel only lists values
                // present in the offered dates, the key matches a map entry built above.
                DateChoice selectedTime = new DateChoice((int) wheelYear.getCurrentItem(),
                            (int) wheelMonth.getCurrentItem(), (int) wheelDay.getCurrentItem());

                Long choiceMillisecond = map.get(selectedTime);
                tvTimeQuery.setTag(choiceMillisecond);
                tvTimeQuery.setText(formatDate(selectedTime));
                dialog.dismiss();
            }
        });
    }

    /**
     * Writes year.month.day with month and day padded to two digits. For example, month 7 and day
     * 12 come out as the year followed by ".07.12".
     */
    private String formatDate(@NonNull DateChoice dataChoice) {
        Preconditions.checkNotNull(dataChoice);
        StringBuilder stringBuilder= new StringBuilder(dataChoice.year + ".");
        stringBuilder.append(dataChoice.month >= 10 ? dataChoice.month : "0" + dataChoice.month).append(".");
        stringBuilder.append(dataChoice.day >= 10? dataChoice.day : "0" + dataChoice.day);
        return stringBuilder.toString();
    }

    /**
     * A TreeSet removes duplicate years and sorts them in ascending order, so the year wheel lists
     * each year once, earliest first.
     */
    private List<Integer> collectYears(List<DateChoice> list) {
        Set<Integer> monthList = new TreeSet<>(); // 升序
        for (DateChoice item : list) {
            monthList.add(item.year);
        }

        return new ArrayList<>(monthList);
    }

    /**
     * Collects the distinct months of the given year in ascending order. The local name says
     * month, but in collectYears the same set holds years.
     */
    private List<Integer> collectMonths(List<DateChoice> list, int choiceYear) {
        Set<Integer> monthList = new TreeSet<>(); // 升序
        for (DateChoice item : list) {
            if (item.year == choiceYear) {
                monthList.add(item.month);
            }
        }

        return new ArrayList<>(monthList);
    }

    /**
     * Collects the distinct days of one year and month in ascending order, which is the day
     * wheel's content.
     */
    private List<Integer> collectDays(List<DateChoice> list, int choiceYear, int choiceMonth) {
        Set<Integer> dayList = new TreeSet<>(); // 升序
        for (DateChoice item : list) {
            if (item.year == choiceYear && item.month == choiceMonth) {
                dayList.add(item.day);
            }
        }

        return new ArrayList<>(dayList);
    }

    /**
     * Inflates one row of the daily-total table. A title row is left as the inflated header, and a
     * data row needs a non-null item.
     */
    private TableRow createBillRow(boolean isTitle, @Nullable HuluDayBillItem item) {
        TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.item_hulu_bill, null);
        if (!isTitle) {
            Preconditions.checkNotNull(item);
            TextView tvData = (TextView) tableRow.findViewById(R.id.tv_data);
            TextView tvTotalExpenditure = (TextView) tableRow.findViewById(R.id.tv_total_expenditure);
            TextView tvHuluLeft = (TextView) tableRow.findViewById(R.id.tv_hulu_left);
            tvData.setText(item.date);
            // Non-negative totals get a leading "+", so zero shows as "+0". Negative values
            // already carry their minus sign.
            tvTotalExpenditure.setText((item.totalOperateCount >= 0 ? "+" : "") + item.totalOperateCount);
            tvHuluLeft.setText(String.valueOf(item.creditsAfter));

            // Entries with isBill true colour only the amount, with separate colours for gains and
            // losses. Any other entry colours the whole row in a single third colour.
            if (item.isBill()) {
                tvTotalExpenditure.setTextColor(Color.parseColor(item.totalOperateCount >= 0 ? "#0CC85C" : "#F4384E"));
            } else {
                int textColor = Color.parseColor("#FB9644");
                tvData.setTextColor(textColor);
                tvTotalExpenditure.setTextColor(textColor);
                tvHuluLeft.setTextColor(textColor);
            }
        }

        return tableRow;
    }

    /**
     * Detail-table counterpart of createBillRow. It shows type, time and amount, with the same
     * sign prefix and colouring rules.
     */
    private TableRow createBillDetailRow(boolean isTitle, @Nullable HuluDayBillDetailItem item) {
        TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.item_hulu_bill_detail, null);
        if (!isTitle) {
            Preconditions.checkNotNull(item);
            TextView tvType = (TextView) tableRow.findViewById(R.id.tv_type);
            TextView tvTime = (TextView) tableRow.findViewById(R.id.tv_time);
            TextView tvExpenditureDetail = (TextView) tableRow.findViewById(R.id.tv_expenditure_detail);
            tvType.setText(item.actionType);
            tvTime.setText(item.time);
            tvExpenditureDetail.setText((item.operateCount >= 0 ? "+" : "") + item.operateCount);

            if (item.isBill()) {
                tvExpenditureDetail.setTextColor(Color.parseColor(item.operateCount >= 0 ? "#0CC85C" : "#F4384E"));
            } else {
                int textColor = Color.parseColor("#FB9644");
                tvType.setTextColor(textColor);
                tvTime.setTextColor(textColor);
                tvExpenditureDetail.setTextColor(textColor);
            }
        }

        return tableRow;
    }


    /**
     * One calendar date as year, month and day, taken from DateUtils for a millisecond value or
     * built from wheel selections. It serves as the key of the picker's lookup map.
     */
    private static class DateChoice {

        public int year;

        public int month;

        public int day;

        public DateChoice(long millisecond) {
            year = DateUtils.getYear(millisecond);
            month = DateUtils.getMonth(millisecond);
            day = DateUtils.getDay(millisecond);
        }

        public DateChoice(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * Equality uses only year, month and day, so two instants on the same date are the same
         * key. That is what lets a date read from the wheels find the millisecond value it was
         * built from.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DateChoice that = (DateChoice) o;

            if (year != that.year) return false;
            if (month != that.month) return false;
            return day == that.day;

        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, as HashMap lookup needs equal
            // keys to share a hash.
            return HashCodeUtil.hashCode(year, month, day);
        }
    }
}
