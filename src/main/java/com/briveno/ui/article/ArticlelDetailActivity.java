/*
 * Shows one article, passed in the intent as the serializable "article" extra, in a WebView, under
 * a header with a reload button and above a footer of back, praise, favorite and share icons.
 * onCreate configures the requests and the WebView, then initHeader, initFooter and initPopup
 * build the controls; initFooter also asks the server whether the article is already praised or
 * favorited and updates the icons from the replies. The praise and favorite requests report to
 * this activity's onStart, onFailure and onSuccess, which tell them apart by request type 2 and 3
 * and keep the praised and favorite fields in step with the icons. Share opens a popup grid that
 * posts ArticleUrl plus the article id through WeixinService or QzoneService.
 */
package com.briveno.ui.article;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.briveno.R;
import com.briveno.api.data.Session;
import com.briveno.api.data.article.Article;
import com.briveno.api.http.AsyncHttpClient;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.OnResponseListener;
import com.briveno.api.http.request.article.ArticleCounterRequest;
import com.briveno.api.http.request.article.CheckFavoriteArticleRequest;
import com.briveno.api.http.request.article.CheckPraiseArticleRequest;
import com.briveno.api.http.request.article.FavoriteArticleRequest;
import com.briveno.api.http.request.article.PraiseArticleRequest;
import com.welvavan.framework.base.utils.FileUtils;
import com.briveno.service.QzoneService;
import com.briveno.service.WeixinService;
import com.briveno.ui.MainActivity.HTBaseActivity;
import com.briveno.utils.UIHelper;
import com.welvavan.framework.base.utils.crypto.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Footer icon taps arrive through onClick; the activity is also given as response listener to the
 * praise and favorite requests, so its onStart, onFailure and onSuccess handle their replies.
 */
public class ArticlelDetailActivity extends HTBaseActivity implements View.OnClickListener {
	/**
	 * Value praise() puts on the praise request before sending it.
	 */
	private final long PraisedFlag = 1;
	private final long DisparageFlag = -1;
	private Article article;
	private WebView webview;
	/**
	 * Prefix of the link sent when sharing; the article id is appended to it, while the WebView
	 * itself loads article.getUrl().
	 */
	private final String ArticleUrl = "http://f3.article-share.example/readart.php?id=";
	private ImageView imgPraised;
	private ImageView imgFavorite;
	private TextView txtPraised;
	private ArticleCounterRequest articleCounterRequest = new ArticleCounterRequest();
	private CheckPraiseArticleRequest checkPraiseArticleRequest = new CheckPraiseArticleRequest();
	private PraiseArticleRequest praiseArticleRequest = new PraiseArticleRequest();
	private CheckFavoriteArticleRequest checkFavoriteArticleRequest = new CheckFavoriteArticleRequest();
	private FavoriteArticleRequest favoriteArticleRequest = new FavoriteArticleRequest();
	/**
	 * Both start false and only become true after a check request or a praise or favorite request
	 * succeeds; the footer icons are drawn from them.
	 */
	private boolean praised = false;
	private boolean favorite = false;
	/**
	 * Written by makePic as the cache path for the share thumbnail.
	 */
	private File sharePicFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		// Callers must put an Article under "article"; if it is absent, article is null and the
		// next line throws a NullPointerException.
		article = (Article) getIntent().getSerializableExtra("article");
		Log.i("ArticlelDetailActivity", Long.toString(article.getID()));
		titleView.setText(article.getTitle());
		// Request types tag the replies: 1 for this counter, 2 for praise, 3 for favorite, which
		// onFailure and onSuccess switch on.
		articleCounterRequest.setRequestType(1);
		articleCounterRequest.setArtical_id(article.getID());
		// Sent once when the screen opens; no response listener is attached to it in this class.
		articleCounterRequest.execute();
		praiseArticleRequest.setRequestType(2);
		praiseArticleRequest.setOnResponseListener(this);
		praiseArticleRequest.setArtical_id(article.getID());
		favoriteArticleRequest.setRequestType(3);
		favoriteArticleRequest.setOnResponseListener(this);
		praiseArticleRequest.setArtical_id(article.getID());
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setSupportZoom(true);
		webview.setInitialScale(39);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);// 这个告诉WebView怎么显示html的排版信息，这里只是正常显示，也可以用来改变字号大小
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// The inner WebChromeClient shows the progress dialog while a page loads and closes it
		// when loading completes.
		webview.setWebChromeClient(new WebChromeClient());

		webview.loadUrl(article.getUrl());
		// Downloads are not handled inside the WebView; their url is passed to UIHelper.openUrl.
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		// initFooter needs article already set; initPopup runs here so the popup exists before the
		// share icon can be tapped.
		initHeader();
		initFooter();
		initPopup();
	}

	/**
	 * The right header button reloads the current page; the header back button is hidden because
	 * the footer has its own back icon.
	 */
	private void initHeader() {
		ImageButton imgBtn =(ImageButton) findViewById(R.id.sys_header_right_img);
		imgBtn.setImageResource(R.drawable.ic_header_refresh);
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webview.reload();
			}
		});
		ImageButton img = (ImageButton) findViewById(R.id.sys_header_back);
		img.setVisibility(View.GONE);
	}
	/**
	 * Back first steps through the WebView's history; only when there is no earlier page does the
	 * key reach the base activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// show() is called again on every progress step below 100, and the dialog is dismissed
			// only when progress reaches 100.
			if (newProgress == 100) {
				progressDialog.dismiss();
			} else {
				progressDialog.setMsgText("正在刷新");
				progressDialog.show();
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			UIHelper.openUrl(ArticlelDetailActivity.this, url);
		}
	}

	private int[] icons = { R.drawable.share_to_friends_circle, R.drawable.share_to_qzone };

	private String[] items = { "朋友圈", "QQ空间" };
	private PopupWindow mPopupWindow;

	/**
	 * Returns the share thumbnail. A null url gives the bundled app_start image. Otherwise it
	 * tries the cache file named by the Md5Utils hex of the url plus ".jpeg", and falls back to
	 * fetching the url when that file is missing or will not decode. This also sets sharePicFile.
	 */
	private Bitmap makePic(String url) {
		Bitmap bitmap = null;
		if (url == null) {
			try (InputStream in = getResources().openRawResource(R.drawable.app_start)) {
				BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), in);
				bitmap = bitmapDrawable.getBitmap();
			} catch (IOException ignored) {
				// nothing more to release
			}
		} else {
			// Cache name is the md5 of the url plus ".jpeg" under FileUtils.getImageCachePath(),
			// so one url always maps to the same file.
			sharePicFile = new File(FileUtils.getImageCachePath() + Md5Utils.md5(url) + ".jpeg");
			if (sharePicFile.exists()) {
				bitmap = BitmapFactory.decodeFile(sharePicFile.getAbsolutePath());
			}
			if (bitmap == null) {
				byte[] data = AsyncHttpClient.getNetFile(url);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
		return bitmap;
	}

	private void initFooter() {
		// Cell widths are set before the icons are wired.
		setFooterWidth();

		ImageView imgBack = (ImageView) findViewById(R.id.footer_back_icon);
		imgBack.setOnClickListener(this);
		imgPraised = (ImageView) findViewById(R.id.footer_praise_icon);
		imgPraised.setOnClickListener(this);
		txtPraised = (TextView) findViewById(R.id.footer_praise_title);
		// Starts from the count carried in the Article; onSuccess later shows that count plus one
		// after a successful praise.
		praisedTxt(article.getUpCount());
		imgFavorite = (ImageView) findViewById(R.id.footer_favorite_icon);
		imgFavorite.setOnClickListener(this);
		ImageView imgShare = (ImageView) findViewById(R.id.footer_share_icon);
		imgShare.setOnClickListener(this);

		checkPraiseArticleRequest.setOnResponseListener(this);
		checkPraiseArticleRequest.setArtical_id(article.getID());
		// This anonymous listener replaces the one set just above: on success it copies
		// isPraised() into praised and redraws the icon, and it shows no dialog or toast on start
		// or failure.
		checkPraiseArticleRequest.setOnResponseListener(new OnResponseListener() {
			@Override
			public void onStart(BaseResponse response) {
			}

			@Override
			public void onFailure(BaseResponse response) {
			}

			@Override
			public void onSuccess(BaseResponse response) {
				praised = checkPraiseArticleRequest.isPraised();
				praisedImg();
			}
		});
		// Runs as soon as the footer is built; until the reply arrives praised stays false and the
		// icon shows the unpraised state.
		checkPraiseArticleRequest.execute();

		checkFavoriteArticleRequest.setOnResponseListener(this);
		checkFavoriteArticleRequest.setArtical_id(article.getID());
		// Same pattern for favorites: only a successful reply changes favorite and the icon.
		checkFavoriteArticleRequest.setOnResponseListener(new OnResponseListener() {
			@Override
			public void onStart(BaseResponse response) {
			}

			@Override
			public void onFailure(BaseResponse response) {
			}

			@Override
			public void onSuccess(BaseResponse response) {
				favorite = checkFavoriteArticleRequest.isFavorite();
				favoriteUI();
			}
		});
		checkFavoriteArticleRequest.execute();
	}

	private void initPopup() {
		View popupView = getLayoutInflater().inflate(R.layout.gridview_share,null);
		// The last argument makes the popup focusable, and with outside touch enabled and a
		// background drawable set, a touch outside the window dismisses it.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);
		// 自定义gridview个item内容
		GridView gridview = (GridView) popupView.findViewById(R.id.gridView);
		// 生成动态数组，并且转载数据
		ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();

		// icons and items are parallel arrays: entry i of each forms grid cell i, so both must
		// keep the same length and the order that onItemClick's positions expect.
		for (int i = 0; i < icons.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", icons[i]);
			map.put("itemName", items[i]);
			item.add(map);
		}
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, item,
				R.layout.gridview_item, new String[] { "itemImage", "itemName" }, new int[] { R.id.itemImage, R.id.itemName });
		// 添加并且显示
		gridview.setAdapter(simpleAdapter);
		// 添加监听
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the first cell (share_to_friends_circle via WeixinService),
				// position 1 the second (Qzone).
				switch (position) {
				case 0:
					// 微信分享图文: the icon is fetched off the UI thread, and the share sent back on it.
					new Thread(() -> {
						Bitmap bitmap = makePic(article.getIcon());
						runOnUiThread(() -> WeixinService.getInstance(ArticlelDetailActivity.this).sendUrlBmp(article.getTitle(), article.getDesc(), ArticleUrl + article.getID(), bitmap, true));
					}).start();
					break;
				case 1:
					QzoneService.getInstance(ArticlelDetailActivity.this).shareArticle(article, ArticleUrl + article.getID());
					break;
				}
				// Dismissed at once, so for position 0 the popup closes before the worker thread
				// has built the thumbnail.
				mPopupWindow.dismiss();
			}
		});

		Button cancle = (Button) popupView.findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Splits the screen width into four equal footer cells by integer division, e.g. 1080 px gives
	 * 270 px each, and 1081 px also gives 270 with one pixel left over.
	 */
	private void setFooterWidth() {
		int scw = UIHelper.getScreenPixWidth(this);
		int nitemW = scw / 4;
		RelativeLayout ly1 = (RelativeLayout) findViewById(R.id.footer_back);
		RelativeLayout ly2 = (RelativeLayout) findViewById(R.id.footer_praise);
		RelativeLayout ly3 = (RelativeLayout) findViewById(R.id.footer_favorite);
		RelativeLayout ly4 = (RelativeLayout) findViewById(R.id.footer_share);

		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) ly1.getLayoutParams();
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) ly2.getLayoutParams();
		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) ly3.getLayoutParams();
		RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) ly4.getLayoutParams();

		lp1.width = nitemW;
		lp2.width = nitemW;
		lp3.width = nitemW;
		lp4.width = nitemW;

		ly1.setLayoutParams(lp1);
		ly2.setLayoutParams(lp2);
		ly3.setLayoutParams(lp3);
		ly4.setLayoutParams(lp4);
	}

	// 设置点赞背景
	private void praisedImg() {
		if (praised) {
			imgPraised.setImageResource(R.drawable.btn_footer_praise_ed_selector);
		} else {
			imgPraised.setImageResource(R.drawable.btn_footer_praise_selector);
		}
	}

	/**
	 * Label is the praise string followed by the count in brackets, e.g. a count of 12 gives the
	 * string plus "(12)".
	 */
	private void praisedTxt(long count) {
		String str_praise = getResources().getString(R.string.praise) + "(" + String.valueOf(count) + ")";
		txtPraised.setText(str_praise);
	}

	/**
	 * Not logged in opens the login screen; already praised only shows a toast; otherwise the
	 * request is sent, and onStart shows the dialog with its message text cleared.
	 */
	private void praise() {
		if (!Session.sharedSession().isLogin()) {
			UIHelper.startLogin(this);
		} else {
			if (praised) {
				UIHelper.ToastMessage(this, "已经赞过了！");
			} else {
				progressDialog.setMsgText("");
				praiseArticleRequest.setFlag(PraisedFlag);
				praiseArticleRequest.execute();
			}
		}
	}

	/**
	 * Sends the opposite of the current state, so one tap both adds and removes; favorite itself
	 * changes only in onSuccess.
	 */
	private void favorite() {
		if (!Session.sharedSession().isLogin()) {
			UIHelper.startLogin(this);
		} else {
			progressDialog.setMsgText("");
			favoriteArticleRequest.setArtical_id(article.getID());
			favoriteArticleRequest.setFavorite(!favorite);
			favoriteArticleRequest.execute();
		}
	}

	private void favoriteUI() {
		if (favorite) {
			imgFavorite.setImageResource(R.drawable.btn_footer_favorite_ed_selector);
		} else {
			imgFavorite.setImageResource(R.drawable.btn_footer_favorite_selector);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_back_icon:
			goBack();
			break;
		case R.id.footer_praise_icon:
			praise();
			break;
		case R.id.footer_favorite_icon:
			favorite();
			break;
		case R.id.footer_share_icon:
			// Opens only if the popup was built and is not already visible, pinned to the bottom
			// of the R.id.article view.
			if (mPopupWindow != null && !mPopupWindow.isShowing()) {
				mPopupWindow.showAtLocation((View) findViewById(R.id.article), Gravity.BOTTOM,0, 0);
				// 更新状态
				mPopupWindow.update();
			}
			break;
		}
	}

	@Override
	public void onStart(BaseResponse response) {
		progressDialog.show();
	}

	@Override
	public void onFailure(BaseResponse response) {
		progressDialog.dismiss();
		// The favorite request still holds the value just sent, so a failed add and a failed
		// removal get different messages; other request types are ignored here.
		switch (response.getRequestType()) {
		case 2:
			UIHelper.ToastErrorMessage(this, "点赞失败\n网络问题");
			break;
		case 3:
			if (favoriteArticleRequest.isFavorite()) {
				UIHelper.ToastErrorMessage(this, "收藏失败\n网络问题");
			} else {
				UIHelper.ToastErrorMessage(this, "取消收藏失败\n网络问题");
			}
			break;
		}
	}

	@Override
	public void onSuccess(BaseResponse response) {
		progressDialog.dismiss();
		// Any status other than 1 only closes the dialog, leaving praised, favorite and the icons
		// unchanged.
		if (response.getStatus() == 1) {
			switch (response.getRequestType()) {
			case 2:
				UIHelper.ToastGoodMessage(this, "点赞成功");
				// Adds one to the article's original count. The Article object is not updated; praised
				// is set, so a later tap only toasts.
				praised = true;
				praisedImg();
				praisedTxt(article.getUpCount() + 1);
				break;
			case 3:
				if (favoriteArticleRequest.isFavorite()) {
					UIHelper.ToastGoodMessage(this, "收藏成功");
				} else {
					UIHelper.ToastGoodMessage(this, "取消收藏成功");
				}
				// Takes the value that was sent: e.g. favorite false, tap sends true, success sets
				// favorite to true and shows the filled icon.
				favorite = favoriteArticleRequest.isFavorite();
				favoriteUI();
				break;
			}
		}
	}
}
