/*
 * Builds a SpannableString whose styled ranges are drawn and clicked through one span type, in two
 * modes. BaseSpanBuilder joins the segments added with newSpan end to end and styles each one over
 * its own consecutive range. SpanBuilder keeps a fixed, optionally formatted text and styles
 * ranges found by index or by substring. Each style setter returns the SpanStyle so calls chain,
 * and applyTo or build on any span goes back to its builder, which turns every recorded style into
 * a StyledClickSpan. A builder is meant for one terminal call, since it releases its collected
 * spans afterwards.
 */
package com.welvavan.widget.photoView.preview.span;

import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本样式配置
 */
public class StyledText extends SpannableString {
    public StyledText(CharSequence source) {
        super(source);
    }

    /**
     * 文字点击回调
     */
    public interface SpanClickListener {
        /**
         * Receives the clicked view and the span's own text, which is the substring that was
         * styled.
         */
        void onSpanClick(@NonNull View widget, @NonNull String spanText);
    }

    /**
     * 按样式绘制并处理点击的span
     */
    static class StyledClickSpan extends ClickableSpan {
        private final SpanStyle style;

        StyledClickSpan(SpanStyle spanStyle) {
            style = spanStyle;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // A span reacts only when it has both the flag and a listener; every span is a
            // ClickableSpan, so the others still receive clicks but ignore them.
            if (style.clickable && style.listener != null) {
                style.listener.onSpanClick(widget, style.text);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // NONE (-1) means the paint keeps the size it already has.
            if (style.size != SpanStyle.NONE) {
                ds.setTextSize(style.size);
            }
            if (style.typeface != null) {
                ds.setTypeface(style.typeface);
            }
            // As an ARGB int, -1 is opaque white, but it equals NONE, so white is treated as unset
            // and the paint's color is kept.
            if (style.color != SpanStyle.NONE) {
                ds.setColor(style.color);
            }
            // Always set, so the underline that ClickableSpan draws by default appears only when
            // setUnderline(true) was called.
            ds.setUnderlineText(style.underline);
        }
    }

    /**
     * A style bound to a start and end in the SpanBuilder text; both are -1 when the range or
     * substring was rejected, and such a span is never recorded, so its setters have no effect on
     * the result.
     */
    public static class RangeSpan extends SpanStyle {
        /**
         * Keeps the builder typed as SpanBuilder so spanRange and spanText can chain; the
         * inherited field only knows BaseSpanBuilder.
         */
        final SpanBuilder builder2;
        final int start;
        final int end;

        /**
         * In range mode newSpan searches the builder text for s instead of appending it.
         */
        @Override
        public SpanStyle newSpan(String s) {
            return spanText(s);
        }

        RangeSpan(SpanBuilder builder, String spanStr, int start, int end) {
            super(builder, spanStr);
            this.builder2 = builder;
            this.start = start;
            this.end = end;
        }

        public RangeSpan spanRange(int start, int end) {
            return builder2.spanRange(start, end);
        }

        public RangeSpan spanText(String spanStr) {
            return builder2.spanText(spanStr);
        }
    }

    public static class SpanBuilder extends BaseSpanBuilder {
        private List<RangeSpan> spans;
        private String text;

        @Override
        public SpanStyle newSpan(String s) {
            return spanText(s);
        }

        private boolean hasText() {
            return !TextUtils.isEmpty(text);
        }

        /**
         * Leaves spans and text null; only the public constructor initialises them.
         */
        private SpanBuilder() {
        }

        public SpanBuilder(@NonNull String source, Object... args) {
            spans = new ArrayList<>();
            text = source;
            // Formatting runs only with at least one argument, so fromText("100%") keeps its lone
            // percent sign, while fromFormat("%d items", 3) yields "3 items".
            if (hasText() && (args != null && args.length > 0)) {
                text = String.format(text, args);
            }
        }

        /**
         * Returns the concatenation-mode builder, not a SpanBuilder.
         */
        public static BaseSpanBuilder createBuilder() {
            return new BaseSpanBuilder();
        }

        public static SpanBuilder fromText(@NonNull String source) {
            return new SpanBuilder(source);
        }

        public static SpanBuilder fromFormat(@NonNull String source, Object... args) {
            return new SpanBuilder(source, args);
        }

        public RangeSpan spanRange(int start, int end) {
            RangeSpan span;
            // Accepts 0 <= start <= end <= length, and start == end gives an empty range; for text
            // "hello", spanRange(1, 3) covers "el" while spanRange(3, 9) is rejected.
            if (!hasText() || start < 0 || start > end || end > text.length()) {
                span = new RangeSpan(this, null, -1, -1);
            } else {
                String spanStr = text.substring(start, end);
                span = new RangeSpan(this, spanStr, start, end);
                spans.add(span);
            }
            return span;
        }

        public RangeSpan spanText(String spanStr) {
            RangeSpan span;
            if (!hasText() || TextUtils.isEmpty(spanStr) || !text.contains(spanStr)) {
                span = new RangeSpan(this, null, -1, -1);
            } else {
                // Only the first occurrence is styled: in "a-b-a", spanText("a") covers 0 to 1,
                // never 4 to 5.
                int index = text.indexOf(spanStr);
                span = new RangeSpan(this, spanStr, index, index + spanStr.length());
                span.text = spanStr;
                spans.add(span);
            }
            return span;
        }

        @Override
        public <T extends TextView> void applyTo(T textView) {
            if (textView == null) {
                return;
            }
            // With no recorded spans the view is cleared instead of showing the plain text.
            if (!hasText() || spans.size() == 0) {
                textView.setText(null);
            } else {
                StyledText ss = new StyledText(text);
                boolean needClick = false;
                for (RangeSpan span : spans) {
                    if (span.clickable) {
                        needClick = true;
                    }
                    // With INCLUSIVE_EXCLUSIVE, text later inserted at a range's start takes its
                    // style and text inserted at its end does not; overlapping ranges each add
                    // their own span.
                    ss.setSpan(new StyledClickSpan(span), span.start, span.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // LinkMovementMethod is what delivers touches to ClickableSpans, so it is
                // installed only when some span asked for clicks.
                if (needClick) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                textView.setText(ss);

                // Releasing text makes hasText false, so a later applyTo clears the view and a
                // later build returns an empty StyledText.
                spans.clear();
                spans = null;
                text = null;
            }
        }

        @Override
        public StyledText build() {
            StyledText ss;
            if (!hasText()) {
                ss = new StyledText("");
            } else {
                ss = new StyledText(text);
                for (RangeSpan span : spans) {
                    ss.setSpan(new StyledClickSpan(span), span.start, span.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                spans.clear();
                spans = null;
                text = null;
            }
            return ss;
        }
    }

    public static class SpanStyle {
        /**
         * Sentinel for an unset size or color.
         */
        public static final int NONE = -1;
        protected int size = NONE;
        protected Typeface typeface;
        protected int color = NONE;
        protected boolean clickable;
        protected boolean underline;
        protected SpanClickListener listener;
        protected String text;

        /**
         * The builder that created this style; newSpan, applyTo and build all forward to it.
         */
        protected final BaseSpanBuilder builder;

        SpanStyle(BaseSpanBuilder builder, String spanStr) {
            this.builder = builder;
            this.text = spanStr;
        }

        public SpanStyle setSize(int size) {
            this.size = size;

            return this;
        }

        public SpanStyle setTypeface(Typeface typeface) {
            this.typeface = typeface;

            return this;
        }

        public SpanStyle setColor(@ColorInt int color) {
            this.color = color;

            return this;
        }

        public SpanStyle setClickable(boolean clickable) {
            this.clickable = clickable;

            return this;
        }

        public SpanStyle setUnderline(boolean underline) {
            this.underline = underline;

            return this;
        }

        public SpanStyle setListener(SpanClickListener listener) {
            this.listener = listener;

            return this;
        }

        public SpanStyle newSpan(String spanStr) {
            return builder.newSpan(spanStr);
        }

        public <T extends TextView> void applyTo(@NonNull T textView) {
            builder.applyTo(textView);
        }

        public StyledText build() {
            return builder.build();
        }
    }

    public static class BaseSpanBuilder {
        private List<SpanStyle> spans = new ArrayList<>();

        public SpanStyle newSpan(String spanStr) {
            SpanStyle span;
            // Empty or null segments get a detached style that is not added, so nothing is
            // appended and its setters change nothing.
            if (TextUtils.isEmpty(spanStr)) {
                span = new SpanStyle(this, null);
            } else {
                span = new SpanStyle(this, spanStr);
                spans.add(span);
            }
            return span;
        }

        /**
         * 终端调用
         * 
         * @param textView
         */
        public <T extends TextView> void applyTo(T textView) {
            if (textView == null) {
                return;
            }
            if (spans.size() == 0) {
                textView.setText(null);
            } else {
                StringBuilder builder = new StringBuilder();
                // Segments are joined in the order newSpan was called.
                for (SpanStyle span : spans) {
                    builder.append(span.text);
                }
                StyledText ss = new StyledText(builder.toString());

                // set style
                boolean needClick = false;
                // start walks along the joined text: segments "ab" and "cde" get ranges 0 to 2 and
                // 2 to 5.
                for (int i = 0, N = spans.size(), start = 0; i < N; i++) {
                    SpanStyle span = spans.get(i);
                    if (span.clickable) {
                        needClick = true;
                    }
                    int end = start + span.text.length();
                    ss.setSpan(new StyledClickSpan(span), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    start = end;
                }

                if (needClick) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                textView.setText(ss);

                // The segment list is released here, which ends this builder's use.
                spans.clear();
                spans = null;
            }
        }

        /**
         * Lays out segments exactly as applyTo does but touches no view or movement method; with
         * no segments it returns an empty StyledText.
         */
        public StyledText build() {
            StyledText ss;
            if (spans.size() == 0) {
                ss = new StyledText("");
            } else {
                StringBuilder builder = new StringBuilder();
                for (SpanStyle span : spans) {
                    builder.append(span.text);
                }
                ss = new StyledText(builder.toString());

                // set style
                for (int i = 0, N = spans.size(), start = 0; i < N; i++) {
                    SpanStyle span = spans.get(i);
                    int end = start + span.text.length();
                    ss.setSpan(new StyledClickSpan(span), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    start = end;
                }

                spans.clear();
                spans = null;
            }
            return ss;
        }
    }
}
