/*
 * Shows text with emoji parsed into images and URL-like substrings turned into clickable spans,
 * and opens a tapped link in the browser after recording statistics and notifying an optional tap
 * listener. setText runs the emoji parser, then applyLinks and collectLinks rebuild the links list
 * with one LinkSpec per pattern match and attach a LinkSpan to each. Each span calls back through
 * linkListener, which every constructor points at the view itself. When links exist, the single
 * shared LinkTouchMethod handles touches: a tap on a link clicks it, and with copy support on,
 * holding it for one second copies the link text instead of clicking.
 */
package com.welvavan.widget.textview;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HyperlinkTextView extends TextView implements LinkClickListener
{
    // Matches links starting with a scheme, www or bbs; a link ends at CJK characters,
    // whitespace, '[' or emoji
    public static final Pattern URL_PATTERN = Pattern
            .compile(
                    "(http://|ftp://|https://|www|bbs)[^\u4e00-\u9fa5\\s]*?[^\u4e00-\u9fa5\\s\\[\uD83C\uDC00-\uD83C\uDFFF\uD83D\uDC00-\uD83D\uDFFF\u2600-\u27FF]*");
    /**
     * Cleared and refilled on every setText that allows links; whether it is empty decides if link
     * colours, clickability and the touch method are installed.
     */
    private ArrayList<LinkSpec> links;
    /**
     * Optional; when set, it is told about a tapped link before the browser opens.
     */
    private LinkTapListener tapListener;

    public HyperlinkTextView(Context context)
    {
        super(context);
        links = new ArrayList<LinkSpec>();
        setLinkListener(this);
    }

    public HyperlinkTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        links = new ArrayList<LinkSpec>();
        setLinkListener(this);

    }

    public HyperlinkTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        links = new ArrayList<LinkSpec>();
        setLinkListener(this);
    }

    @Override
    public void onLinkClicked(View textView, String clickedString)
    {
        try {
            StatisticsManager.getInstance().recordLinkClick(clickedString);
            StatisticsManager.getInstance().recordEvent("click_enter_link_page");
            if (tapListener != null) {
                tapListener.onLinkTap(clickedString);
            }
            String url = clickedString;
            if (StringUtils.isNotEmpty(clickedString) && clickedString.toLowerCase().startsWith("www.")) {
                url = "http://" + clickedString;
            }
            ActivityLauncher.openBrowser(textView.getContext(), url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setText(String text)
    {
        setText(text, true);
    }

    /**
     * 设置内容，从头查找链接添加属性
     */
    public void setText(String text, boolean allowHyperLink)
    {
        // A null text leaves both the shown content and the collected links as they were.
        if (text == null) {
            return;
        }

        float faceWidth = this.getTextSize();

        // One space is appended before parsing, so the displayed text always ends with a space;
        // emoji images are sized to the current text size in pixels.
        Spannable sp = com.welvavan.widget.emoInput.EmojiParser.getInstance().parse(this.getContext(), text + " ", (int) faceWidth);

        if (allowHyperLink) {
            sp = applyLinks(sp);
        }
        super.setText(sp);

        // 强制文本里面可点击
        if (!links.isEmpty() && allowHyperLink)
        {
            setLinkTextColor(0xFF0083CD);
            setHighlightColor(0xFF365DA1);
            setClickable(true);
            setMovementMethod(LinkTouchMethod.getInstance());
        }
    }

    public void setOnLinkTapListener(LinkTapListener tapListener)
    {
        this.tapListener = tapListener;
    }

    /**
     * 设置链接是否支持长按复制
     */
    public void setLinkLongPressSupport(boolean isSupport){
        // The touch method is a single static instance, so this setting applies to every
        // HyperlinkTextView at once, not only to this one.
        LinkTouchMethod.getInstance().setCopySupported(isSupport);
    }

    /**
     * Always reporting no focusable content means containers that check this do not treat the view
     * as holding focusable children.
     */
    @Override
    public boolean hasFocusable()
    {
        return false;
    }

    /**
     * Set by LinkTouchMethod while it handles an event that lands on a link; reset at the start of
     * each onTouchEvent.
     */
    boolean linkTouched;

    /**
     * The flag is cleared before super passes the event to the movement method, which sets it on a
     * link hit. With consumeTouchEvent on, touches that miss every link return false, so they can
     * reach parent views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        linkTouched = false;
        boolean res = super.onTouchEvent(event);
        if (consumeTouchEvent) {
            res = linkTouched;
        }
        return res;
    }

    boolean consumeTouchEvent = true;

    // ***********************************************
    // LINK PROCESSING
    // ***********************************************

    /**
     * LinkSpec class
     */
    class LinkSpec
    {
        CharSequence text;
        LinkSpan span;
        int start;
        int end;
    }

    /**
     * Finds the links in the spannable text and attaches a link span to each of them.
     */
    private Spannable applyLinks(Spannable linkableText)
    {
        // Matches are collected on the Spannable itself, so their offsets are directly usable as
        // span positions. Exclusive-exclusive spans do not grow when text is inserted at a link's
        // edges.
        collectLinks(links, linkableText, URL_PATTERN);

        for (int i = 0; i < links.size(); i++) {

            LinkSpec linkSpec = links.get(i);
            // The link text is used as the log tag as well as the message.
            Log.v("listOfLinks :: " + linkSpec.text, "'listOfLinks :: " + linkSpec.text);
            linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return linkableText;
    }

    /** Receives the clicks on the link spans. */
    LinkClickListener linkListener;

    public void setLinkListener(LinkClickListener newListener)
    {
        linkListener = newListener;
    }

    /**
     * Collects every match of the pattern into the list of links
     */
    private final void collectLinks(ArrayList<LinkSpec> links, Spannable s, Pattern pattern)
    {
        // Clearing first keeps links from earlier text out of the list.
        links.clear();
        Matcher m = pattern.matcher(s);
        while (m.find()) {
            int start = m.start();
            int end = m.end();

            LinkSpec spec = new LinkSpec();
            spec.text = s.subSequence(start, end);
            // The span captures the listener current at creation; a later setLinkListener only
            // affects spans made by later setText calls.
            spec.span = new LinkSpan(spec.text.toString(), linkListener);
            spec.start = start;
            spec.end = end;
            links.add(spec);
        }
    }

    /**
     * Listener notified when a link is tapped
     */
    public interface LinkTapListener
    {
        void onLinkTap(String url);
    }

    /**
     * Clickable span that passes the clicked link text to its listener
     */
    public static class LinkSpan extends ClickableSpan
    {
        private String text;
        private LinkClickListener listener;

        public LinkSpan(String clickedString, LinkClickListener listener)
        {
            this.text = clickedString;
            this.listener = listener;
        }

        @Override
        public void onClick(View textView)
        {
            if (listener != null) {
                listener.onLinkClicked(textView, text);
            }
        }

        /**
         * Link color, no background and no underline
         */
        @Override
        public void updateDrawState(TextPaint ds)
        {
            // linkColor is the colour given to setLinkTextColor, so links use the view's link
            // colour with no underline or background.
            ds.setColor(ds.linkColor);
            ds.bgColor = 0;
            ds.setUnderlineText(false);
        }

        public String getText()
        {
            return text;
        }
    }

    /**
     * This class set the movement of Text in textView on click/touch.
     * When enabled, a long press on a link copies it.
     */
    private static class LinkTouchMethod extends LinkMovementMethod {
        /**
         * Static singleton shared by all views, so the arming flag, pending copy and touch
         * coordinates are shared too.
         */
        static LinkTouchMethod instance;
        /**
         * True from each DOWN on a link; the long-press runnable clears it so the following UP
         * does not also click the link.
         */
        private boolean longPressArmed = true;
        private boolean copySupported = false;
        private CopyAction pendingCopyAction;

        public static LinkTouchMethod getInstance() {
            if (instance == null)
                instance = new LinkTouchMethod();
            return instance;
        }

        public void setCopySupported(boolean isSupport) {
            this.copySupported = isSupport;
        }

        /**
         * Posted 1000 ms after a DOWN on a link when copy is supported; if it runs, it performs
         * the pending copy once and disarms the click.
         */
        private Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {

                longPressArmed = false;
                if (pendingCopyAction != null) pendingCopyAction.execute();
                pendingCopyAction = null;
            }
        };

        interface CopyAction {

            void execute();
        }

        private float mTouchX;
        private float mTouchY;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {

            int action = event.getAction();
            boolean touched = false;

            // Only DOWN and UP are hit-tested against link spans; other actions go to the else
            // branch.
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point into layout coordinates: for example x 50 with 10 px
                // total left padding and scrollX 0 gives layout x 40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off,
                        ClickableSpan.class);

                if (link.length != 0){
                    if (action == MotionEvent.ACTION_UP){
                        if(longPressArmed){
                            // An UP before the one second passes cancels the pending copy and
                            // clicks the first span found at the offset.
                            if(copySupported)widget.removeCallbacks(longPressRunnable);
                            pendingCopyAction = null;
                            link[0].onClick(widget);
                        }
                    }else if(action == MotionEvent.ACTION_DOWN){
                        mTouchX = event.getRawX();
                        mTouchY = event.getRawY();
                        longPressArmed = true;
                        if(copySupported){
                            if(link[0] instanceof LinkSpan){
                                final LinkSpan span = (LinkSpan) link[0];
                                pendingCopyAction = new CopyAction() {
                                    @Override
                                    public void execute() {
                                        ClipboardUtils.copyText(span.getText());
                                        ToastUtil.showShortToastIn(widget.getContext(), "复制成功");
                                    }
                                };
                            }
                            // Posted even when the span is not a LinkSpan; then the runnable only
                            // disarms the click.
                            widget.postDelayed(longPressRunnable, 1000);
                        }
                        // Selecting the span's range shows it with the view's highlight colour
                        // while pressed.
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    touched = true;

                    // Lets the view's onTouchEvent report this event as consumed.
                    if (widget instanceof HyperlinkTextView) {
                        ((HyperlinkTextView) widget).linkTouched = true;
                    }
                } else{
                    // A touch off every link cancels any pending copy, clears the selection and
                    // hands the event to Touch for scrolling, but still reports it as not handled.
                    if(copySupported) widget.removeCallbacks(longPressRunnable);
                    pendingCopyAction = null;
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    touched = false;
                }
            }else{
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if(copySupported) widget.removeCallbacks(longPressRunnable);
                    pendingCopyAction = null;
                }else if(action == MotionEvent.ACTION_MOVE){
                    float newTouchX = event.getRawX();
                    float newTouchY = event.getRawY();

                    // Moving more than 15 raw pixels on either axis from the DOWN point cancels
                    // the long-press copy.
                    boolean darged = Math.abs(mTouchX - newTouchX) > 15 || Math.abs(mTouchY - newTouchY) > 15;
                    if(darged && copySupported){
                        widget.removeCallbacks(longPressRunnable);
                        pendingCopyAction = null;
                    }
                }
                // MOVE, CANCEL and other actions still reach Touch, and its result becomes the
                // return value.
                touched = Touch.onTouchEvent(widget, buffer, event);
            }

            return touched;
        }
    }
}
