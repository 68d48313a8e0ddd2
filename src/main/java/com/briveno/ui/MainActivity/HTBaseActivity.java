/*
 * Base activity that wraps every subclass screen in a shared frame with a header holding back,
 * left and right buttons and a title. It also handles network callbacks with a progress dialog and
 * an error toast. onCreate loads the frame through super.setContentView and keeps its childPage
 * container. The overridden setContentView methods then put the subclass layout inside that
 * container instead of replacing the whole window. Subclasses must call setContentView only after
 * super.onCreate, because mRootView stays null until initFramework runs.
 */
package com.briveno.ui.MainActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.briveno.R;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.OnResponseListener;
import com.briveno.utils.UIHelper;
import com.welvavan.widget.textview.EmojiTextView;
import com.briveno.widget.dialog.HTProgressDialog;

/**
 * ui 基类
 * 
 * 主要功能包括 ： 对网络请求返回做基本处理
 * 
 * 
 */
public abstract class HTBaseActivity extends HTActivity implements OnResponseListener {
	protected ImageButton btnBack = null;
	protected Button btnLeft = null;
	protected Button btnRight = null;
	protected EmojiTextView titleView = null;
	protected HTProgressDialog progressDialog;

	private LayoutInflater mInflater = null;
	private ViewGroup mRootView = null;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new HTProgressDialog(this);
		mInflater = LayoutInflater.from(this);
		initFramework();
	};

	@Override
	public void setContentView(int layoutResID) {
		// The view is inflated with no parent, so the root's layout params from XML are not
		// applied and addView gives it the container's default params.
		View view = mInflater.inflate(layoutResID, null);
		setContentView(view);
	}

	@Override
	public void setContentView(android.view.View view) {
		// Any earlier child is removed, so a second call swaps the page instead of stacking it on
		// top.
		if (mRootView.getChildCount() > 0)
			mRootView.removeAllViews();
		mRootView.addView(view);
	}

	/**
	 * 完成基础框架的加载
	 */
	public void initFramework() {
		// This calls the superclass version directly, because this class's override would add the
		// frame to a container that does not exist yet.
		super.setContentView(R.layout.ht_activity_framework);
		mRootView = (ViewGroup) findViewById(R.id.childPage);
		btnBack = (ImageButton) findViewById(R.id.sys_header_back);
		btnLeft = (Button) findViewById(R.id.sys_header_left);
		btnRight = (Button) findViewById(R.id.sys_header_right);
		titleView = (EmojiTextView) findViewById(R.id.header_title);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				HTBaseActivity.this.finish();

			}
		});

	}

	/**
	 * 回退
	 */
	public void goBack() {
		progressDialog.dismiss();
		this.finish();
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	public void onStart(BaseResponse caller) {
		// The dialog is shown and dismissed only for requests that ask for progress, which keeps
		// show and dismiss paired.
		if (caller.isShowProgress())
			progressDialog.show();
	}

	@Override
	public void onFailure(BaseResponse caller) {
		if (caller.isShowProgress())
			progressDialog.dismiss();
		UIHelper.ToastErrorMessage(this,"访问错误");
	}

	@Override
	public void onSuccess(BaseResponse caller) {
		if (caller.isShowProgress())
			progressDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here so that one still open does not outlive the Activity
		// window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
