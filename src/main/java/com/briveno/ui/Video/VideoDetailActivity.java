package com.briveno.ui.Video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.briveno.R;
import com.briveno.api.data.Session;
import com.briveno.api.data.video.VideoBrief;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.video.CommentVideoRequest;
import com.briveno.api.http.request.video.VideoCommentListRequest;
import com.briveno.api.http.request.video.VideoDetailRequest;
import com.briveno.ui.MainActivity.HTBaseTableActivity;
import com.briveno.ui.itemadapter.video.VideoCommentAdapter;
import com.briveno.utils.UIHelper;
import com.briveno.widget.pulltorefresh.PullToRefreshListView;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.widget.NetImageView;

/**
 * 影片详情: the video ("video") with its poster, and its comments; 评论 posts a new one.
 * Request types: 0 comments, 1 detail, 2 posting a comment.
 */
public class VideoDetailActivity extends HTBaseTableActivity {

	private VideoCommentListRequest commentListRequest = new VideoCommentListRequest();
	private VideoDetailRequest detailRequest = new VideoDetailRequest();
	private CommentVideoRequest commentVideoRequest = new CommentVideoRequest();
	private View header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ht_activity_list);
		VideoBrief video = (VideoBrief) getIntent().getSerializableExtra("video");
		header = getLayoutInflater().inflate(R.layout.include_video_item, null);
		showVideo(video);
		listView = (PullToRefreshListView) findViewById(R.id.listViewData);
		listView.addHeaderView(header);
		commentListRequest.setVideo_id(video.getID());
		commentListRequest.setOnResponseListener(this);
		super.bindPullListViewControl(R.id.listViewData, new VideoCommentAdapter(this, arrayList));
		detailRequest.setRequestType(1);
		detailRequest.setVideo_id(video.getID());
		detailRequest.setOnResponseListener(this);
		detailRequest.execute();
		commentVideoRequest.setRequestType(2);
		commentVideoRequest.setVideo_id(video.getID());
		commentVideoRequest.setOnResponseListener(this);
		btnRight.setText("评论");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comment();
			}
		});
		listView.manualRefresh();
	}

	private void showVideo(VideoBrief video) {
		titleView.setText(video.getName());
		((TextView) header.findViewById(R.id.title)).setText(video.getName());
		((TextView) header.findViewById(R.id.pubRelease)).setText(video.getPubRelease());
		((NetImageView) header.findViewById(R.id.imgVideo)).loadImage(video.getUrl());
	}

	private void comment() {
		if (!Session.sharedSession().isLogin()) {
			UIHelper.startLogin(this);
			return;
		}
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this).setTitle("评论").setView(input)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString().trim();
						if (text.length() < 5) {
							UIHelper.ToastErrorMessage(VideoDetailActivity.this, "内容不能少于5个字符");
							return;
						}
						commentVideoRequest.setText(text);
						commentVideoRequest.executePost();
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void reload() {
		commentListRequest.setStart("0");
		commentListRequest.setCount(20);
		commentListRequest.execute();
	}

	@Override
	public void loadmore() {
		commentListRequest.execute();
	}

	@Override
	public void onFailure(BaseResponse response) {
		super.onFailure(response);
		if (response.getRequestType() == 2) {
			UIHelper.ToastErrorMessage(this, "评论失败\n网络问题");
		}
	}

	@Override
	public void onSuccess(BaseResponse response) {
		switch (response.getRequestType()) {
		case 0:
			// A reply without rows (status other than 1) is a failure.
			if (response.getData() == null) {
				onFailure(response);
			} else {
				super.onSuccess(response);
			}
			break;
		case 1:
			if (response.getData() != null) {
				showVideo((VideoBrief) response.getData());
			}
			break;
		case 2:
			if (response.getStatus() == 1) {
				UIHelper.ToastGoodMessage(this, "评论成功");
				listView.manualRefresh();
			} else {
				UIHelper.ToastErrorMessage(this, ErrorMessageUtils.getErrorMessage(response.getError_code(), response.getError_msg()));
			}
			break;
		}
	}
}
