/*
 * Lets the user comment on a topic, or reply to a comment when one is passed in, with up to four
 * photos and a verification image fetched by PatchatRequest. Submission runs as a chain: submit
 * validates the input, and submitImage walks the photo list, uploading each photo that has no url
 * one request at a time. onSuccess stores each returned url and fid and moves to the next index,
 * and once the list is exhausted submitContent posts the comment with the collected fids. Uploads
 * and the comment share this activity as listener and are told apart by request type 1 and 2. The
 * submit button stays disabled until a verification image url arrives.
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
import com.welvavan.data.topic.CommentItem;
import com.welvavan.data.topic.TopicItem;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.OnResponseListener;
import com.briveno.api.http.request.UploadImageRequest;
import com.briveno.api.http.request.topic.CommentRequest;
import com.briveno.api.http.request.topic.PatchatRequest;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.briveno.ui.MainActivity.HTBaseActivity;
import com.briveno.utils.CameraUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.briveno.utils.UIHelper;
import com.welvavan.widget.textview.EmojiTextView;
import com.welvavan.widget.NetImageView;
import com.briveno.widget.PhotoWall;

import java.util.List;

public class CommentTopicActivity extends HTBaseActivity implements PhotoWall.OnAddPhotoClickListener {
	private TopicItem topicItem;
	/**
	 * A null value means the comment targets the topic itself; otherwise it is a reply to this
	 * comment.
	 */
	private CommentItem commentItem;
	private EditText tv_detail;
	private PhotoWall photoWall;
	private CommentRequest commentRequest = new CommentRequest();
	private UploadImageRequest uploadImageRequest = new UploadImageRequest();
	
	/**
	 * Uses its own anonymous listener, so its responses never reach this activity's onSuccess.
	 */
	private PatchatRequest patchatRequest = new PatchatRequest();
	
	private RelativeLayout rl_patcha;
	
	private NetImageView iv_patch;
	
	private EditText tv_patch;
	
	private EmojiTextView quote_text;
	private EmojiTextView quote_nick_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_topic);
		topicItem = (TopicItem) getIntent().getSerializableExtra("topic");
		commentItem = (CommentItem) getIntent().getSerializableExtra("comment");
		// The "topic" extra is required, because it is dereferenced here and in later steps.
		Log.i("TopicContentActivity", Long.toString(topicItem.getPostID()) );
		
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

		initUI();
		// Runs after initUI and leaves the submit button disabled until a verification image url
		// arrives.
		initPatcha();
	}
	
	private void initUI() {
		findViewById(R.id.title_Text).setVisibility(View.GONE);
		quote_text = (EmojiTextView)findViewById(R.id.quote_text);
		quote_text.setVisibility(View.VISIBLE);
		quote_nick_text = (EmojiTextView)findViewById(R.id.quote_nick_text);
		quote_nick_text.setVisibility(View.VISIBLE);
		tv_detail = (EditText)findViewById(R.id.content_text);
		// In both branches the quoted text is clipped by getLimitString to 100.
		if(commentItem == null) {
			titleView.setText("评论话题");
			quote_nick_text.setText("评论 " + topicItem.getUserInfo().getNick());
			quote_text.setText(StringUtils.getLimitString(topicItem.getDetail(), 100));
		} else {
			titleView.setText("回复评论");
			quote_nick_text.setText("回复 " + commentItem.getUserInfo().getNick());
			quote_text.setText(StringUtils.getLimitString(commentItem.getText(), 100));
		}
	}

	private void initPatcha() {
		rl_patcha = (RelativeLayout)findViewById(R.id.rl_patcha);
		iv_patch = (NetImageView)findViewById(R.id.iv_patch);
		tv_patch = (EditText)findViewById(R.id.tv_patch);
		
		// Submission stays blocked until the listener below receives status 1.
		btnRight.setEnabled(false);
		
		patchatRequest.setOnResponseListener(new OnResponseListener() {
			@Override
			public void onStart(BaseResponse response) {
			}

			@Override
			public void onFailure(BaseResponse response) {
				// Any failure or non-1 status shows an error and closes the screen, so commenting
				// is only possible after a successful fetch.
				PatchaError();
			}

			@Override
			public void onSuccess(BaseResponse response) {
				if(response.getStatus() == 1) {
        			// The response data is treated as the image url string.
        			PatchaInput((String)response.getData());
        			btnRight.setEnabled(true);
        		}else {
        			PatchaError();
        		}
			}
		});
		patchatRequest.execute();
		// Tapping the image calls initPatcha again, which disables submit, fetches a new image and
		// re-registers both listeners.
		iv_patch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPatcha();
			}
		});
	}
	
	private void PatchaInput(String url) {
    	// An empty url keeps the verification row hidden, and submit then skips the
    	// verification-length check.
    	if(url.length() > 0) {
        	rl_patcha.setVisibility(View.VISIBLE);
        	iv_patch.loadImage(url);
    	}
    }
	private void PatchaError() {
		UIHelper.ToastErrorMessage(this, "网络问题\n验证失败，不能评论\n请重试");
		finish();
	}
	private void submit() {
		String detail = tv_detail.getText().toString();
		// Length is counted after trimming, so "  abcd " becomes 4 characters and is rejected.
		if (detail.trim().length() < 5) {
			String tip = "内容不能少于5个字符";
			UIHelper.ToastErrorMessage(this, tip);
			return;
		}else if(rl_patcha.getVisibility() == View.VISIBLE && tv_patch.getText().toString().length() <= 1) {
			String tip = "验证码不能为空";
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
	
	/**
	 * The index must be valid in the photo list. Storing the server url makes later submitImage
	 * passes skip this unit, and storing the fid makes submitContent include it.
	 */
	private void setImageFid(int index, HTUploadInfo fileInfo) {
		List<PhotoWall.Unit> photoList = photoWall.getPhotos();
		PhotoWall.Unit unit = photoList.get(index);
		unit.setUrl(fileInfo.getUrl());
		unit.setFid(fileInfo.getFid());
	}
	
	// Uploads the photos that have no url yet one at a time, then posts the comment.
	private void submitImage(int index) {
		boolean bOk = false;
		List<PhotoWall.Unit> photoList = photoWall.getPhotos();
		if(index < photoList.size()) {
			PhotoWall.Unit unit = photoList.get(index);
			// Units whose id is -1 and units that already have a url are skipped. For example,
			// with photos [uploaded, new, new], index 0 is skipped and index 1 is uploaded.
			// onSuccess then calls submitImage(2), which uploads that photo, and submitImage(3)
			// reaches the end of the list.
			if(unit.getId() == -1 || unit.getUrl() != null) {
				submitImage(index + 1);
			} else {
				uploadImageRequest.setRequestType(1);
				// The index travels with the request so onSuccess knows which unit gets the result
				// and where to resume.
				uploadImageRequest.setIndex(index);
				String path = unit.getLocalPath();
				uploadImageRequest.setFilename(path);
				uploadImageRequest.setOnResponseListener(this);
				uploadImageRequest.executePost();
			}
		} else {
			bOk = true;
		}
		// Only the call whose index passes the end of the list sets bOk, so submitContent runs
		// once per completed chain.
		if(bOk) {
			submitContent();
		}
	}
	
	private void submitContent() {
		String detail = tv_detail.getText().toString();
		String patcha = tv_patch.getText().toString();
		// The request object is reused across attempts, so the fids of an earlier attempt are
		// cleared before collecting again.
		commentRequest.getImages().clear();
		List<PhotoWall.Unit> photoList = photoWall.getPhotos();
		for(PhotoWall.Unit unit : photoList) {
			// Units without a fid are left out of the image list.
			if(unit.getFid() != null) {
				commentRequest.getImages().add(unit.getFid());
			}
		}
		commentRequest.setRequestType(2);
		commentRequest.setPost_id(topicItem.getPostID());
		commentRequest.setDetail(detail);
		// comment_id is set only when replying to a comment.
		if(commentItem != null) {
			commentRequest.setComment_id(commentItem.getCommentID());
		}
		commentRequest.setPatcha(patcha);
		commentRequest.executePost();
		commentRequest.setOnResponseListener(this);
		btnRight.setEnabled(false);
	}
	
	@Override
	public void onAddPhotoClick() {
		CameraUtils.showPhotoMenu(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			// Turns the picker or camera result into a local file path. Only a file that exists is
			// added, so a cancelled or failed pick adds nothing.
			String filename = CameraUtils.onPickResultToCrop(resultCode, requestCode, data, this, null, false);
			if(FileUtils.isExist(filename)) {
				
				// The new unit has no url, so submitImage will upload it.
				PhotoWall.Unit pn = new PhotoWall.Unit();
				pn.setLocalPath(filename);
				photoWall.addPhoto(pn);
			}
		}
	}
	
	@Override
	public void onStart(BaseResponse response) {
	}
	@Override
	public void onFailure(BaseResponse response) {
		// Uploads and the comment share this handler: a failure ends the chain and re-enables the
		// button. Photos already uploaded keep their url and are skipped on the next attempt.
		progressDialog.dismiss();
		UIHelper.ToastErrorMessage(this, "提交失败，网络错误");
		btnRight.setEnabled(true);
	}
	@Override
	public void onSuccess(BaseResponse response) {
		// Type 1 marks an upload result, so the chain continues from the next index.
		if(response.getRequestType() == 1) {
			setImageFid(uploadImageRequest.getIndex(), (HTUploadInfo)response.getData());
			submitImage(uploadImageRequest.getIndex() + 1);
		}
		if(response.getRequestType() == 2) {
			progressDialog.dismiss();
			// The button is re-enabled before the status check, so a rejected comment can be
			// resubmitted.
			btnRight.setEnabled(true);
			if(response.getStatus() == 1)
			{
				UIHelper.ToastGoodMessage(this, (String)response.getData());
				setResult(RESULT_OK);
				finish();
			} else {
				UIHelper.ToastErrorMessage(this, ErrorMessageUtils.getErrorMessage(response.getError_code(), response.getError_msg()));
				// Error code 106 fetches a fresh verification image through initPatcha.
				if(response.getError_code() == 106) {
					initPatcha();
				}
			}
		}
	}
}
