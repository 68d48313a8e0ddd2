package com.briveno.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.briveno.api.data.article.Article;
import com.briveno.api.data.article.ArticleCategory;
import com.briveno.api.data.video.VideoBrief;
import com.briveno.api.data.video.VideoCategory;
import com.briveno.ui.MainActivity.MainActivity;
import com.briveno.ui.Profile.MessageHistoryActivity;
import com.briveno.ui.Profile.ProfileActivity;
import com.briveno.ui.Profile.ProfileCommentListActivity;
import com.briveno.ui.Profile.ProfileFavoriteArticleActivity;
import com.briveno.ui.Settings.SettingsActivity;
import com.briveno.ui.Topic.CommentTopicActivity;
import com.briveno.ui.Topic.PublishTopicActivity;
import com.briveno.ui.Topic.TopicListActivity;
import com.briveno.ui.Video.VideoDetailActivity;
import com.briveno.ui.Video.VideoHomeActivity;
import com.briveno.ui.Video.VideoListActivity;
import com.briveno.ui.Video.VideoSearchActivity;
import com.briveno.ui.article.ArticleCategoryActivity;
import com.briveno.ui.article.ArticlelDetailActivity;
import com.briveno.ui.article.ArticlelListActivity;
import com.briveno.ui.article.ArticlelMainActivity;
import com.briveno.ui.loginAndRegsiter.ForgetPasswordActivity;
import com.briveno.ui.loginAndRegsiter.LoginActivity;
import com.welvavan.ActivityLauncher;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.utils.ToastUtil;

import java.io.Serializable;

/**
 * The old version's toasts, sizes and screen starts. Screens it has no copy of (topic detail,
 * profile topics, favorites, edit, exchange, register) are the main program's.
 */
public class UIHelper {

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	public static void ToastMessage(Context context, String msg) {
		ToastUtil.showToast(context, msg);
	}

	public static void ToastGoodMessage(Context context, final String msg) {
		HANDLER.post(() -> ToastUtil.showSuccessToast(msg));
	}

	public static void ToastErrorMessage(Context context, final String msg) {
		HANDLER.post(() -> ToastUtil.showErrorToast(msg));
	}

	public static int dipToPx(Context context, int dip) {
		return DensityUtils.dipToPx(context, dip);
	}

	public static int getScreenPixWidth(Context context) {
		return DensityUtils.getScreenWidth(context);
	}

	public static void hideInputMethod(EditText editText) {
		DensityUtils.hideSoftInput(editText);
	}

	public static void openUrl(Context context, String url) {
		ActivityLauncher.openUrl(context, url);
	}

	private static void start(Context context, Class<?> screen, String key, Serializable value) {
		Intent intent = new Intent(context, screen);
		if (key != null) {
			intent.putExtra(key, value);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startMainActivity(Context context) {
		start(context, MainActivity.class, null, null);
	}

	public static void startSettings(Context context) {
		start(context, SettingsActivity.class, null, null);
	}

	public static void startLogin(Context context) {
		start(context, LoginActivity.class, null, null);
	}

	public static void startForgetPassword(Context context) {
		start(context, ForgetPasswordActivity.class, null, null);
	}

	/** Accounts are made on the main program's login screen. */
	public static void startRegister(Context context) {
		ActivityLauncher.openLogin(context);
	}

	public static void startMessageHistory(Context context) {
		start(context, MessageHistoryActivity.class, null, null);
	}

	/** A user's space; user 0 (not logged in) goes to the login. */
	public static void startProfile(Context context, long userid) {
		if (userid == 0) {
			startLogin(context);
		} else {
			start(context, ProfileActivity.class, "userid", userid);
		}
	}

	public static void startProfileComment(Context context, long userid) {
		start(context, ProfileCommentListActivity.class, "userid", userid);
	}

	public static void startProfileFavoriteArticle(Context context, long userid) {
		start(context, ProfileFavoriteArticleActivity.class, "userid", userid);
	}

	public static void startProfileTopic(Context context, long userid) {
		ActivityLauncher.openProfileTopicList(context, userid);
	}

	public static void startProfileFavorite(Context context, long userid) {
		ActivityLauncher.openProfileFavor(context, userid);
	}

	public static void startProfileEdit(Context context, ProfileInfo info) {
		ActivityLauncher.openProfileEdit(context);
	}

	public static void startExchangeCenter(Context context) {
		ActivityLauncher.openExchangeCenter(context, 0);
	}

	public static void startTopicCategory(Context context, TopicCategory category) {
		start(context, TopicListActivity.class, "category", category);
	}

	/** Publishing into the category; the list reloads on RESULT_OK. */
	public static void startPublishTopic(Activity activity, long cat_id) {
		activity.startActivityForResult(new Intent(activity, PublishTopicActivity.class).putExtra("cat_id", cat_id), 1);
	}

	public static void startTopicDetail(Context context, TopicItem topic) {
		ActivityLauncher.startTopicDetail(context, topic, 0);
	}

	/** Commenting on the topic, or replying to comment when it is not null. */
	public static void startCommentTopic(Context context, TopicItem topic, CommentItem comment) {
		Intent intent = new Intent(context, CommentTopicActivity.class);
		intent.putExtra("topic", (Serializable) topic);
		intent.putExtra("comment", (Serializable) comment);
		context.startActivity(intent);
	}

	public static void startArticleMain(Context context) {
		start(context, ArticlelMainActivity.class, null, null);
	}

	public static void startArticleCategory(Context context) {
		start(context, ArticleCategoryActivity.class, null, null);
	}

	public static void startArticleList(Context context, ArticleCategory category) {
		start(context, ArticlelListActivity.class, "articleCategory", category);
	}

	public static void startArticlelDetail(Context context, Article article) {
		start(context, ArticlelDetailActivity.class, "article", article);
	}

	public static void startVideoHome(Context context) {
		start(context, VideoHomeActivity.class, null, null);
	}

	public static void startVideoList(Context context, VideoCategory category) {
		start(context, VideoListActivity.class, "videoCategory", category);
	}

	public static void startVideoSearch(Context context) {
		start(context, VideoSearchActivity.class, null, null);
	}

	public static void startVideoDetail(Context context, VideoBrief video) {
		start(context, VideoDetailActivity.class, "video", video);
	}
}
