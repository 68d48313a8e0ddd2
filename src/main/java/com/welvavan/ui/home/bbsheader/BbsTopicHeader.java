/*
 * Shows one recommended topic in a header, using either a text-only layout or a picture layout
 * inside the same parent. bind must run first, because it looks up and caches the child views that
 * every other method uses. setTopicData must then come before render. render picks a layout from
 * the topic's images, video string and rich detail, fills it, and installs a click handler that
 * records statistics and opens the topic detail. applyTheme also relies on the cached views; it
 * recolors text, sets the count icons and applies a brightness filter to the picture.
 */
package com.welvavan.ui.home.bbsheader;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.VideoInfo;
import com.welvavan.data.topic.ImageInfo;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.utils.DateUtils;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.RichTextUtils;
import com.welvavan.utils.TopicAdapterFactory;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;

/**
 * 单个话题模块
 */
public class BbsTopicHeader implements BbsHeaderView {

	private Context context;
	private View rootView;

	private View textLayout;
	private View picLayout;
	private EmojiTextView titleWide, contentWide;
	private TextView hitNumWide,commentNumWide;
	private EmojiTextView title, content, contentAlt;
	private TextView hitNum,commentNum;
	private PaintView picView;

	private TopicItem topicData;

	/**
	 * Pixel width that the measured title is compared with in bindPicTopic. This class never
	 * assigns it, so with 0 any title of positive width shows content rather than contentAlt.
	 */
	private int titleLimit = 0;

	public BbsTopicHeader(Context context) {
		this.context = context;
	}

	@Override
	public int getLayoutId() {
		return R.layout.header_bbs_topic;
	}

	@Override
	public void bind(@NonNull ViewGroup parent) {
		bindViews(parent);
	}

	private void bindViews(ViewGroup parentView) {
		// The parent itself is kept as the root, so later lookups (nickname, time, picture label,
		// video tag) search the same tree at render time and the click listener is set on the
		// whole parent.
		rootView = parentView;


		textLayout = parentView.findViewById(R.id.topic_w);
		picLayout = parentView.findViewById(R.id.topic_pic);
		titleWide = (EmojiTextView) parentView.findViewById(R.id.title_w);
		contentWide = (EmojiTextView) parentView.findViewById(R.id.tv_content_w);
		hitNumWide = (TextView) parentView.findViewById(R.id.hit_num_w);
		commentNumWide = (TextView) parentView.findViewById(R.id.comment_num_w);
		title = (EmojiTextView) parentView.findViewById(R.id.title);
		content = (EmojiTextView) parentView.findViewById(R.id.tv_content);
		contentAlt = (EmojiTextView) parentView.findViewById(R.id.tv_content2);
		hitNum = (TextView) parentView.findViewById(R.id.hit_num);
		commentNum = (TextView) parentView.findViewById(R.id.comment_num);
		picView = (PaintView) parentView.findViewById(R.id.iv_pic);
	}

	public void setTopicData(@NonNull TopicItem data) {
		topicData = data;
	}

	public void render() {
		// The picture layout is chosen if the first image entry is non-null, the voice (video)
		// string is non-empty, or the rich detail yields any image infos. Example: no images,
		// empty voice and a detail with no images gives the text layout.
		if ((!StringUtils.isEmptyList(topicData.getImages())
				&& topicData.getImages().get(0) != null)
				|| !StringUtils.isEmpty(topicData.getVoice()) || !StringUtils
				.isEmptyList(RichTextUtils.getImageInfosFromDetail(topicData.getDetail()))) {
			bindPicTopic(topicData);
		} else {
			bindTextTopic(topicData);
		}

		// A new listener replaces the old one on each render. It reads topicData when clicked, so
		// a later setTopicData changes what a click opens, even before render runs again.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsManager.getInstance().recordClick();
				StatisticsManager.getInstance().sendEvent("click_bbs_recommend_topic");
				// Same non-empty voice test that bindPicTopic uses to show the video tag, so the
				// detail screen opens in video mode exactly for topics shown as video.
				boolean isVideo = false;
				if (!StringUtils.isEmpty(topicData.getVoice())) {
					isVideo = true;
				}
				ActivityLauncher.openTopicDetail(context, topicData.getPostID(), isVideo);
				// Category id 0 is tracked when the topic has no category, so every click records
				// some category.
				if (topicData.getCategory() != null) {
					StatisticsManager.getInstance().trackCategory(topicData.getCategory().getCategoryID());
				} else {
					StatisticsManager.getInstance().trackCategory(0L);
				}
			}
		});

	}

	/**
	 * Text layout: shows the wide views and hides the picture layout. Each field is overwritten,
	 * so no value from an earlier topic remains.
	 */
	private void bindTextTopic(TopicItem data) {
		textLayout.setVisibility(View.VISIBLE);
		picLayout.setVisibility(View.GONE);

		EmojiTextView nick = (EmojiTextView) rootView.findViewById(R.id.nick_w);
		String formatName = FormatUtils.ellipsize(data.getUserInfo().nick, 4);
		nick.setText(formatName);

		TextView publish_time = (TextView) rootView.findViewById(R.id.publish_time_w);
		publish_time.setText(DateUtils.formatTime(data.getActiveTime()));

		hitNumWide.setText(Long.toString(data.getHit()));

		commentNumWide.setText(Long.toString(data.getCommentCount()));
		titleWide.setText(TopicAdapterFactory
				.getTopicTitle(context, data));

		// getRich() of 0 shows the detail as stored. Any other value has its plain text extracted
		// by RichTextUtils first.
		contentWide.setText(data.getRich() == 0 ? data.getDetail() : RichTextUtils
				.extractTextFromDetail(data.getDetail()));

	}

	private void bindPicTopic(TopicItem data) {
		picLayout.setVisibility(View.VISIBLE);
		textLayout.setVisibility(View.GONE);

		TextView tv_pic = (TextView) rootView.findViewById(R.id.tv_pic);
		ImageView iv_video_tag = (ImageView) rootView.findViewById(R.id.iv_video_tag);

		// Video topic: the count label is hidden, the video tag is shown, and the cover comes from
		// the parsed VideoInfo. If parsing returns null, picView is cleared to its placeholder.
		if (!StringUtils.isEmpty(data.getVoice())) {
			tv_pic.setVisibility(View.GONE);
			iv_video_tag.setVisibility(View.VISIBLE);
			VideoInfo videoInfo = VideoInfo.convertFromString(data.getVoice());
			if (videoInfo != null) {
				ActivityLauncher
						.loadImageRounded(picView, videoInfo.imgurl, DensityUtils.dipToPx(context, 3));
			} else {
				picView.setImageURI((Uri) null);
			}
		} else {
			// Non-video: both labels start hidden, and the count label is shown again below only
			// when there is more than one image.
			tv_pic.setVisibility(View.GONE);
			iv_video_tag.setVisibility(View.GONE);
			int imgCount = 0;

			// The topic's own image list takes precedence over images embedded in rich detail, and
			// its size becomes the count.
			if (!StringUtils.isEmptyList(data.getImages())) {
				imgCount = data.getImages().size();
				ActivityLauncher.loadImageRounded(picView, data.getImages().get(0), DensityUtils.dipToPx(context, 3));
			} else if (data.getRich() == 1) {
				ArrayList<ImageInfo> richImages = RichTextUtils.getImageInfosFromDetail(data.getDetail());
				// The placeholder drawable follows day or night mode at the time of binding.
				picView.setPlaceHolderResId(ThemeUtils
							.isDayMode() ? R.drawable.place_holder_normal
								: R.drawable.place_holder_night_normal)
						.applyScaleType(ImageView.ScaleType.CENTER_CROP)
						.setUri(UriUtils.parseUrl(richImages.get(0).url))
						.loadImage();
				imgCount = richImages.size();
			} else {
				picView.setImageURI((Uri) null);
			}

			// Example: 3 images gives the label "3图". A single image, or none, leaves the label
			// hidden.
			if(imgCount > 1){
				tv_pic.setVisibility(View.VISIBLE);
				tv_pic.setText(String.valueOf(imgCount)+"图");
			}
		}

		EmojiTextView nick = (EmojiTextView) rootView.findViewById(R.id.nick);
		String formatName = FormatUtils.ellipsize(data.getUserInfo().nick, 4);
		nick.setText(formatName);

		TextView publish_time = (TextView) rootView.findViewById(R.id.publish_time);
		publish_time.setText(DateUtils.formatTime(data.getActiveTime()));

		hitNum.setText(Long.toString(data.getHit()));

		commentNum.setText(Long.toString(data.getCommentCount()));

		title.setText(TopicAdapterFactory.getTopicTitle(context, data));

		// Both content views get the same text; the title width check below decides which one is
		// visible.
		String txt = data.getRich() == 0 ? data.getDetail() : RichTextUtils.extractTextFromDetail(data.getDetail());
		content.setText(txt);
		contentAlt.setText(txt);

		// The title is measured in pixels with its own paint. A width above titleLimit shows
		// content and hides contentAlt, otherwise the reverse.
		final TextPaint textPaint = title.getPaint();
		final int titleWidth = (int) textPaint.measureText(title.getText().toString());

		if (titleWidth > titleLimit) {
			content.setVisibility(View.VISIBLE);
			contentAlt.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.GONE);
			contentAlt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void applyTheme() {
		// Both layouts are styled whichever one is visible, so switching layouts on a later render
		// needs no new theme pass. Calling this before bind fails on the null views.
		textLayout.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.attr.listSelector));
		picLayout.setBackgroundDrawable(ThemeUtils.getDrawable(context, R.attr.listSelector));

		titleWide.setTextColor(ThemeUtils.getColor(context, R.attr.topicListTitleNormalColor));
		contentWide.setTextColor(ThemeUtils.getColor(context, R.attr.topicListDescNormalColor));
		hitNumWide.setTextColor(ThemeUtils.getColor(context, R.attr.topicListHitNormalColor));
		commentNumWide.setTextColor(ThemeUtils.getColor(context,R.attr.topicListHitNormalColor));
		hitNumWide.setCompoundDrawablesWithIntrinsicBounds(
				ThemeUtils.getDrawable(context, R.attr.drawableViewCount), null, null, null);
		commentNumWide.setCompoundDrawablesWithIntrinsicBounds(
				ThemeUtils.getDrawable(context, R.attr.drawableCommentCount), null, null, null);

		title.setTextColor(ThemeUtils.getColor(context, R.attr.topicListTitleNormalColor));
		content.setTextColor(ThemeUtils.getColor(context, R.attr.topicListDescNormalColor));
		contentAlt.setTextColor(ThemeUtils.getColor(context, R.attr.topicListDescNormalColor));
		hitNum.setTextColor(ThemeUtils.getColor(context, R.attr.topicListHitNormalColor));
		commentNum.setTextColor(ThemeUtils.getColor(context, R.attr.topicListHitNormalColor));
		hitNum.setCompoundDrawablesWithIntrinsicBounds(
				ThemeUtils.getDrawable(context, R.attr.drawableViewCount), null, null, null);
		commentNum.setCompoundDrawablesWithIntrinsicBounds(
				ThemeUtils.getDrawable(context, R.attr.drawableCommentCount), null, null, null);


		// Brightness is added to the red, green and blue offsets of the color matrix, and alpha
		// stays unchanged. On the 0–255 scale, with results clamped, a value of 20 turns a pixel
		// (100,100,100) into (120,120,120).
		final int brightness = ThemeUtils.getInteger(context, R.attr.valBrightness);
		final float[] array = new float[]{
				1, 0, 0, 0, brightness,
				0, 1, 0, 0, brightness,
				0, 0, 1, 0, brightness,
				0, 0, 0, 1, 0};
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.set(array);
		picView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}

}
