/*
 * Shows a blank screen titled for picking an app and opens an AppChooserDialog to choose a player
 * for the video given by the "path" and "type" extras. The VideoLauncher builds a view intent with
 * MIME type "video/" plus the type and caches it. Once an app is picked, it targets that app's
 * component, starts it from the cached context, and finishes this activity. The handler passed to
 * the dialog finishes the activity when it gets message code 1.
 */
package com.welvavan.ui.game;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.dialog.AppChooserDialog;
import com.welvavan.widget.dialog.AppChooserDialog.AppItem;
import com.welvavan.widget.dialog.AppChooserDialog.OnAppChooseListener;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class PlayVideoActivity extends HTBaseActivity {
	private String path;
	private String type;
	private Handler handler;

	public PlayVideoActivity() {
		AppMethodBeat.i(34828);
		// Only message code 1 closes the activity; any other code is ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AppMethodBeat.i(34825);
				switch (msg.what) {
				case 1:
					finish();
					break;
				default:
					break;
				}
				AppMethodBeat.o(34825);
			}
		};
		AppMethodBeat.o(34828);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppMethodBeat.i(34829);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);
		path = getIntent().getStringExtra("path");
		type = getIntent().getStringExtra("type");

		setTitleText("选择程序");
		bodyView.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);

		// The dialog is not kept in a field; the activity reaches it only through the launcher and
		// the handler.
		new AppChooserDialog(this, new VideoLauncher(path), handler);
		AppMethodBeat.o(34829);
	}

	// Builds the view intent for the video and opens it in the chosen app.
	private class VideoLauncher implements OnAppChooseListener {
		private Context mContext = null;
		private String videoPath = null;
		private Intent mIntent = null;

		public VideoLauncher(String videoPath) {
			this.videoPath = videoPath;
		}

		@Override
		public Intent createIntent(Context context) {
			AppMethodBeat.i(34826);
			// Later calls return the first intent, so mContext keeps the first context passed in.
			if (mIntent != null) {
				AppMethodBeat.o(34826);
				return mIntent;
			}

			mContext = context;
			mIntent = new Intent(Intent.ACTION_VIEW);
			// For a type of "mp4" the MIME type is "video/mp4"; a missing extra gives
			// "video/null".
			mIntent.setDataAndType(Uri.parse(videoPath), "video/" + type);
			mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			AppMethodBeat.o(34826);
			return mIntent;
		}

		@Override
		public void onAppSelected(AppItem target) {
			AppMethodBeat.i(34827);
			// Needs createIntent to have run first, since mIntent and mContext are only set there.
			mIntent.setComponent(new ComponentName(target.packageName, target.className));
			mIntent.setDataAndType(Uri.parse(videoPath), "video/" + type);
			mContext.startActivity(mIntent);
			finish();
			AppMethodBeat.o(34827);
		}

		@Override
		public boolean shouldShowPackage(String packageName) {
			return true;
		}

		@Override
		public void onCancel() {

		}

		@Override
		public boolean checkPackageInfo(PackageInfo pkgInfo) {
			return false;
		}
	}


}
