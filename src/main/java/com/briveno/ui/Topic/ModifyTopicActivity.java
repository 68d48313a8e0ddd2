/*
 * Edits an existing topic passed under the "topic" extra. It pre-fills the title, text and current
 * photos, and lets the user add more. On submit it uploads new photos one at a time, then sends a
 * ModifyTopicRequest with the post id, title, text and the fid of each photo that has one. Upload
 * and modify responses both arrive here and are told apart by request type 1 and 2. Existing
 * images get their url set up front, so the upload chain skips them.
 */
package com.briveno.ui.Topic;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.briveno.R;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.data.topic.TopicItem;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.UploadImageRequest;
import com.briveno.api.http.request.topic.ModifyTopicRequest;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.briveno.ui.MainActivity.HTBaseActivity;
import com.briveno.utils.CameraUtils;
import com.briveno.utils.UIHelper;
import com.briveno.widget.PhotoWall;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ModifyTopicActivity extends HTBaseActivity implements PhotoWall.OnAddPhotoClickListener {
	private TopicItem topicItem;
	private EditText tv_title;
	private EditText tv_detail;
	private PhotoWall photoWall;
	private ModifyTopicRequest modifyTopicRequest = new ModifyTopicRequest();
	private UploadImageRequest uploadImageRequest = new UploadImageRequest();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_topic);
		titleView.setText("修改话题");
		topicItem = (TopicItem) getIntent().getSerializableExtra("topic");
		// The "topic" extra is required, because it is dereferenced here and in initUI and
		// submitContent.
		Log.i("ModifyTopicActivity", Long.toString(topicItem.getPostID()) );
		
		photoWall = (PhotoWall) findViewById(R.id.photo_container);
		photoWall.setAddPhotoClickListener(this);
		photoWall.setMaxPhotoNum(4);
		
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("提交");
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		tv_title = (EditText)findViewById(R.id.title_Text);
		tv_detail = (EditText)findViewById(R.id.content_text);
		initUI();
	}
	
	private void initUI() {
    	tv_title.setText(topicItem.getTitle());
    	tv_detail.setText(topicItem.getDetail());
    	// Each existing image gets its url, so submitImage treats it as already uploaded. Its fid
    	// becomes the path part of the URL, without host or query.
    	for(String szUrl : topicItem.getImages()) {
    		PhotoWall.Unit pn = new PhotoWall.Unit();
    		pn.setUrl(szUrl);
    		try {
				URL url = new URL(szUrl);
				pn.setFid(url.getPath());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
    		photoWall.addPhoto(pn);
    	}
	}
	
	private void submit() {
		String title = tv_title.getText().toString();
		String detail = tv_detail.getText().toString();
		// Both title and text need at least 5 characters after trimming.
		if (title.trim().length() < 5) {
			String tip = "标题不能少于4个字符";
			UIHelper.ToastErrorMessage(this, tip);
			return;
		}else if (detail.trim().length() < 5) {
			String tip = "内容不能少于5个字符";
			UIHelper.ToastErrorMessage(this, tip);
			return;
		}else {
			// The button is disabled so the upload chain cannot be started twice.
			btnRight.setEnabled(false);
			
			progressDialog.setMsgText("正在提交");
			progressDialog.show();
			UIHelper.hideInputMethod(tv_detail);
			submitImage(0);
		}
	}
	
	private void setImageFid(int index, HTUploadInfo fileInfo) {
		List<PhotoWall.Unit> photoList = photoWall.getPhotos();
		PhotoWall.Unit unit = photoList.get(index);
		unit.setUrl(fileInfo.getUrl());
		unit.setFid(fileInfo.getFid());
	}
	
	// Uploads the photos that have no url yet one at a time, then posts the topic.
	private void submitImage(int index) {
		boolean bOk = false;
		List<PhotoWall.Unit> photoList = photoWall.getPhotos();
		if(index < photoList.size()) {
			PhotoWall.Unit unit = photoList.get(index);
			// Units whose id is -1 and units that already have a url, including every pre-filled
			// image, are skipped. Only photos added through onActivityResult are uploaded.
			if(unit.getId() == -1 || unit.getUrl() != null) {
				submitImage(index + 1);
			} else {
				uploadImageRequest.setRequestType(1);
				uploadImageRequest.setIndex(index);
				String path = unit.getLocalPath();
				uploadImageRequest.setFilename(path);
				uploadImageRequest.setOnResponseListener(this);
				uploadImageRequest.executePost();
			}
		} else {
			// Reached only when the index passes the end of the list, so submitContent runs once
			// per completed chain.
			bOk = true;
		}
		if(bOk) {
			submitContent();
		}
	}
	
	private void submitContent() {
		String title = tv_title.getText().toString();
		String detail = tv_detail.getText().toString();
		// The request object is reused across attempts, so the previous image list is cleared
		// before collecting.
		modifyTopicRequest.getImages().clear();
		List<PhotoWall.Unit> photoList = photoWall.getPhotos();
		for(PhotoWall.Unit unit : photoList) {
			if(unit.getFid() != null) {
				modifyTopicRequest.getImages().add(unit.getFid());
			}
		}
		modifyTopicRequest.setRequestType(2);
		modifyTopicRequest.setPost_id(topicItem.getPostID());
		modifyTopicRequest.setTitle(title);
		modifyTopicRequest.setDetail(detail);
		// The listener is attached before executing, so the response comes back to onSuccess as
		// type 2.
		modifyTopicRequest.setOnResponseListener(this);
		modifyTopicRequest.executePost();
	}
	
	@Override
	public void onAddPhotoClick() {
		CameraUtils.showPhotoMenu(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			// Only a resulting file that exists is added, as a new unit with no url that will be
			// uploaded.
			String filename = CameraUtils.onPickResultToCrop(resultCode, requestCode, data, this, null, false);
			if(FileUtils.isExist(filename)) {
				PhotoWall.Unit pn = new PhotoWall.Unit();
				pn.setLocalPath(filename);
				photoWall.addPhoto(pn);
			}
		}
	}
	
	@Override
	public void onStart(BaseResponse response) {
		progressDialog.setMsgText("提交内容");
		progressDialog.show();
	}
	@Override
	public void onFailure(BaseResponse response) {
		// Any failure ends the upload chain. Photos already uploaded keep their url and are
		// skipped when the user retries.
		progressDialog.dismiss();
		UIHelper.ToastErrorMessage(this, "提交失败，网络错误");
		btnRight.setEnabled(true);
	}
	@Override
	public void onSuccess(BaseResponse response) {
		if(response.getRequestType() == 1) {
			// Type 1 marks an upload result, so the chain continues from the next index.
			setImageFid(uploadImageRequest.getIndex(), (HTUploadInfo)response.getData());
			submitImage(uploadImageRequest.getIndex() + 1);
		}
		if(response.getRequestType() == 2) {
			progressDialog.dismiss();
			// The button is re-enabled before the status check, so a rejected edit can be
			// resubmitted.
			btnRight.setEnabled(true);
			if(response.getStatus() == 1)
			{
				UIHelper.ToastGoodMessage(this, (String)response.getData());
				setResult(RESULT_OK);
				finish();
			} else {
				UIHelper.ToastErrorMessage(this, ErrorMessageUtils.getErrorMessage(response.getError_code(), response.getError_msg()));
			}
		}
	}
}
