/*
 * Builds and posts a new topic in the category given by the "cat_id" extra, with a title, body
 * text, up to four photos and the text typed for the patcha image. The patcha request is sent
 * first and keeps the submit button disabled until it succeeds. A submit validates the form, then
 * uploads each photo in turn through submitImage and onSuccess, and finally sends the publish
 * request from submitContent. The activity listens to both the upload request and the publish
 * request, and onSuccess tells them apart by request type: 1 for a photo, 2 for the post.
 */
package com.briveno.ui.Topic;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.briveno.R;
import com.welvavan.data.HTUploadInfo;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.OnResponseListener;
import com.briveno.api.http.request.UploadImageRequest;
import com.briveno.api.http.request.topic.PatchatRequest;
import com.briveno.api.http.request.topic.PublicTopicRequest;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.briveno.ui.MainActivity.HTBaseActivity;
import com.briveno.utils.CameraUtils;
import com.briveno.utils.UIHelper;
import com.welvavan.widget.NetImageView;
import com.briveno.widget.PhotoWall;

import java.util.List;

public class PublishTopicActivity extends HTBaseActivity implements PhotoWall.OnAddPhotoClickListener {

	/**
	 * Category of the new topic, read from the "cat_id" extra. It is 0 when the extra is missing,
	 * and it is sent with the publish request.
	 */
	private long cat_id;

	/**
	 * These request objects are reused on every submit. The upload request's index carries the
	 * photo position from submitImage to onSuccess.
	 */
	private PublicTopicRequest publicTopicRequest = new PublicTopicRequest();
	private UploadImageRequest uploadImageRequest = new UploadImageRequest();
	private PatchatRequest patchatRequest = new PatchatRequest();

	private EditText tv_title;
	private EditText tv_detail;

	private RelativeLayout rl_patcha;
	private NetImageView iv_patch;
	private EditText tv_patch;

	private PhotoWall photoWall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_publish_topic);
		titleView.setText("发布新话题");

		this.cat_id = getIntent().getLongExtra("cat_id", 0);
		Log.i("PublishTopicActivity", Long.toString(cat_id));

		photoWall = (PhotoWall) findViewById(R.id.photo_container);
		photoWall.setAddPhotoClickListener(this);
		photoWall.setMaxPhotoNum(4);

		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("提交");
		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});

		tv_title = (EditText) findViewById(R.id.title_Text);
		tv_detail = (EditText) findViewById(R.id.content_text);

		initPatcha();
	}

	private void initPatcha() {
		rl_patcha = (RelativeLayout) findViewById(R.id.rl_patcha);
		iv_patch = (NetImageView) findViewById(R.id.iv_patch);
		tv_patch = (EditText) findViewById(R.id.tv_patch);
		// Submit stays disabled until the patcha request returns status 1. This runs again
		// whenever the patcha is re-fetched.
		btnRight.setEnabled(false);

		patchatRequest.setOnResponseListener(new OnResponseListener() {

			@Override
			public void onStart(BaseResponse response) {

			}

			@Override
			public void onFailure(BaseResponse response) {
				// A failed patcha fetch closes the screen, because a post cannot be sent without
				// it.
				PatchaError();

			}

			@Override
			public void onSuccess(BaseResponse response) {
				if (response.getStatus() == 1) {
					PatchaInput((String) response.getData());
					btnRight.setEnabled(true);
				} else {
					PatchaError();
				}

			}
		});
		patchatRequest.execute();

		// Tapping the image re-runs initPatcha, which sends a new patcha request and disables
		// submit until it answers.
		iv_patch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initPatcha();
			}
		});
	}

	/**
	 * An empty URL leaves the panel's visibility as it was, and submit checks the patcha text only
	 * while the panel is visible.
	 */
	private void PatchaInput(String url) {
		if (url.length() > 0) {
			rl_patcha.setVisibility(View.VISIBLE);
			iv_patch.loadImage(url);
		}
	}

	private void PatchaError() {
		UIHelper.ToastErrorMessage(PublishTopicActivity.this, "网络问题\n验证失败，不能发贴\n请重试");
		finish();
	}

	private void submit() {

		String title = tv_title.getText().toString();
		String detail = tv_detail.getText().toString();

		// The length is checked after trimming. For example, "  abc  " counts as 3 characters and
		// is rejected.
		if (title.trim().length() < 5) {
			UIHelper.ToastErrorMessage(PublishTopicActivity.this, "标题不能少于5个字符");
			return;
		}
		if (detail.trim().length() < 5) {
			UIHelper.ToastErrorMessage(PublishTopicActivity.this, "内容不能少于5个字符");
			return;
		}
		if (rl_patcha.getVisibility() == View.VISIBLE) {
			// This text is not trimmed, and any length of 2 or more passes.
			if (tv_patch.getText().toString().length() <= 1) {
				UIHelper.ToastErrorMessage(PublishTopicActivity.this, "验证码不能为空");
				return;
			}
		}

		// The button is disabled to block a second submit. onFailure or a publish response turns
		// it back on.
		btnRight.setEnabled(false);
		progressDialog.setMsgText("正在提交");
		progressDialog.show();

		UIHelper.hideInputMethod(tv_detail);
		submitImage(0);
	}

	/**
	 * Storing the URL makes a later submitImage skip this photo, and the fid is what submitContent
	 * sends.
	 */
	private void setImageFid(int index, HTUploadInfo uploadInfo) {
		List<PhotoWall.Unit> pns = photoWall.getPhotos();
		pns.get(index).setUrl(uploadInfo.getUrl());
		pns.get(index).setFid(uploadInfo.getFid());
	}

	/**
	 * Uploads at most one photo per call. onSuccess asks for the next index. The list end or a unit
	 * with id -1 goes straight to submitContent; a unit that already has a URL is skipped.
	 */
	private void submitImage(int upload_index) {
		boolean uploadFinished = true;
		List<PhotoWall.Unit> pns = photoWall.getPhotos();
		if (upload_index < pns.size()) {
			PhotoWall.Unit pn = pns.get(upload_index);
			if (pn.getId() == -1) {
				uploadFinished = true;

			} else if (pn.getUrl() != null) {
				// The recursive call either starts an upload or ends in submitContent itself, so
				// this frame must not call submitContent again.
				submitImage(upload_index + 1);
				uploadFinished = false;
			} else {
				// Type 1 sends the response to the photo branch of onSuccess.
				uploadImageRequest.setRequestType(1);
				uploadImageRequest.setIndex(upload_index);
				uploadImageRequest.setFilename(pn.getLocalPath());
				uploadImageRequest.setOnResponseListener(this);
				uploadImageRequest.executePost();
				uploadFinished = false;
			}
		}

		if (uploadFinished) {
			submitContent();
		}
	}

	private void submitContent() {
		String title = tv_title.getText().toString();
		String detail = tv_detail.getText().toString();
		String patcha = tv_patch.getText().toString();

		// The list is rebuilt from the photos on each submit, so a retry does not add the same
		// fids twice. Only photos that have a fid are included.
		this.publicTopicRequest.getImages().clear();

		List<PhotoWall.Unit> pns = photoWall.getPhotos();
		for (PhotoWall.Unit pn : pns) {
			if (pn.getFid() != null)
				this.publicTopicRequest.getImages().add(pn.getFid());
		}

		this.publicTopicRequest.setRequestType(2);
		this.publicTopicRequest.setCat_id(cat_id);
		this.publicTopicRequest.setTitle(title);
		this.publicTopicRequest.setDetail(detail);
		this.publicTopicRequest.setPatcha(patcha);
		this.publicTopicRequest.setOnResponseListener(this);
		this.publicTopicRequest.executePost();
	}

	@Override
	public void onAddPhotoClick() {
		CameraUtils.showPhotoMenu(PublishTopicActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// The picked or captured image is turned into a local path. It is added only if that
			// file exists.
			String new_path = CameraUtils.onPickResultToCrop(resultCode, requestCode, data, this, null, false);
			if (FileUtils.isExist(new_path)) {
				PhotoWall.Unit pn = new PhotoWall.Unit();
				pn.setLocalPath(new_path);
				photoWall.addPhoto(pn);
			}
		}
	}

	/**
	 * This runs for each upload and for the publish request, but not for the patcha request, which
	 * has its own listener.
	 */
	@Override
	public void onStart(BaseResponse response) {
		progressDialog.setMsgText("提交内容");
		progressDialog.show();

	}

	/**
	 * Any failure stops the upload chain. Photos already uploaded keep their URL, so the next
	 * submit skips them.
	 */
	@Override
	public void onFailure(BaseResponse response) {
		progressDialog.dismiss();
		UIHelper.ToastErrorMessage(PublishTopicActivity.this, "提交失败，网络错误");
		btnRight.setEnabled(true);
	}

	@Override
	public void onSuccess(BaseResponse response) {
		if (response.getRequestType() == 1) {
			// getIndex still holds the position set before executePost. The result is stored there
			// and the chain moves to the next photo.
			setImageFid(uploadImageRequest.getIndex(), (HTUploadInfo) response.getData());
			submitImage(uploadImageRequest.getIndex() + 1);
		}
		if (response.getRequestType() == 2) {
			progressDialog.dismiss();
			btnRight.setEnabled(true);
			if (response.getStatus() == 1) {
				UIHelper.ToastGoodMessage(this, (String) response.getData());
				setResult(RESULT_OK);
				finish();
			} else {
				UIHelper.ToastErrorMessage(PublishTopicActivity.this, ErrorMessageUtils.getErrorMessage(response.getError_code(), response.getError_msg()));

				// Error 106 fetches a new patcha, which disables submit again until it arrives.
				// Other errors leave the form as it is so it can be sent again.
				if (response.getError_code() == 106) {
					initPatcha();
				}
			}
		}
	}

}
