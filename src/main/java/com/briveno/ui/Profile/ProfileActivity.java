/*
 * Shows a user's profile space: a header filled from a ProfileRequest, above a fixed menu of rows
 * from ProfileAdapter. The userid extra decides whether the page belongs to the signed-in user,
 * which changes the title, the row labels, the edit button and the logout row. Pulling down, or
 * the initial manualRefresh, calls reload, and both the success and failure callbacks end the
 * refresh.
 */
package com.briveno.ui.Profile;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.briveno.R;
import com.briveno.api.data.Session;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.ui.bbs.ProfileHeaderLayout;
import com.briveno.api.http.BaseResponse;
import com.briveno.api.http.request.profile.ProfileRequest;
import com.briveno.ui.MainActivity.HTBaseActivity;
import com.briveno.utils.UIHelper;
import com.briveno.widget.pulltorefresh.PullToRefreshListView;

public class ProfileActivity extends HTBaseActivity implements
		AdapterView.OnItemClickListener {
	private long userid = 0;
	private ProfileHeaderLayout mProfileHeaderLayout = null;
	private PullToRefreshListView listView = null;
	private ProfileAdapter mProfileAdapter = null;
	private ProfileInfo mProfileInfo = null;
	private ProfileRequest mProfileRequest = new ProfileRequest();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ht_activity_list);
		// A missing extra leaves the id at 0, which is then compared with the session's id like
		// any other value.
		userid = getIntent().getLongExtra("userid", 0);
		Log.i("TopicContentActivity", Long.toString(userid));
		boolean isOther = (userid != Session.sharedSession().getUserid());
		mProfileHeaderLayout = new ProfileHeaderLayout(this, isOther, false);
		listView = (PullToRefreshListView) findViewById(R.id.listViewData);
		listView.setHeaderView(mProfileHeaderLayout);
		mProfileAdapter = new ProfileAdapter(this, isOther);
		listView.setAdapter(mProfileAdapter);
		listView.setMode(PullToRefreshListView.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});

		if (!isOther) {
			titleView.setText(R.string.my_space);
			initSpace();
		} else {
			titleView.setText(R.string.his_space);
		}
		listView.manualRefresh();
		listView.setOnItemClickListener(this);
	}

	private void reload() {
		mProfileRequest.setUser_id(userid);
		mProfileRequest.setOnResponseListener(this);
		mProfileRequest.execute();
	}

	@Override
	public void onStart(BaseResponse response) {

	}

	@Override
	public void onFailure(BaseResponse response) {
		UIHelper.ToastErrorMessage(this, "访问错误");
		listView.onRefreshComplete();
	}

	@Override
	public void onSuccess(BaseResponse response) {
		// Only status 1 updates mProfileInfo and the header; any other status keeps the previous
		// profile, and the refresh still ends below.
		if (response.getStatus() == 1) {
			mProfileInfo = (ProfileInfo) response.getData();
			mProfileHeaderLayout.setProfileInfo(mProfileInfo);
		}
		listView.onRefreshComplete();
	}

	private void initSpace() {
		btnRight.setText("编辑");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Editing waits for a loaded profile, so taps before the first successful response
				// do nothing.
				if (mProfileInfo != null) {
					UIHelper.startProfileEdit(ProfileActivity.this,
							mProfileInfo);
				}
			}
		});
	}

	private void logOut() {
		Session.sharedSession().logoutAndClearKey();
		ProfileActivity.this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The cases run one ahead of ProfileAdapter's row indices, matching the header set in
		// onCreate at position 0. Position 1 opens message history (row 0) and 8 logs out (row 7).
		// Position 7, the blank row 6, and position 0 fall through with no action.
		switch (position) {
		case 1:
			UIHelper.startMessageHistory(ProfileActivity.this);
			break;
		case 2:
			UIHelper.startProfileTopic(ProfileActivity.this, userid);
			break;
		case 3:
			UIHelper.startProfileComment(ProfileActivity.this, userid);
			break;
		case 4:
			UIHelper.startProfileFavorite(ProfileActivity.this, userid);
			break;
		case 5:
			UIHelper.startProfileFavoriteArticle(ProfileActivity.this, userid);
			break;
		case 6:
			UIHelper.startExchangeCenter(this);
			break;
		case 8:
			logOut();
			break;
		}
	}
}
