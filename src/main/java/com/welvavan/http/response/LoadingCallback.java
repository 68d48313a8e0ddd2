package com.welvavan.http.response;

import android.content.Context;

import com.welvavan.widget.dialog.LoadingDialog;

/**
 * Hears a request: onStart when it is sent, onSuccess with any answer that parses (the caller
 * checks its status), onError when no answer comes or it does not parse. Called on the main
 * thread.
 */
public interface LoadingCallback {
	void onStart(ResponseData response);

	void onSuccess(ResponseData response);

	void onError(ResponseData response);

	/**
	 * Shows a loading dialog on start when the response asks for progress. It dismisses the dialog
	 * on success or error, even if the dialog was never shown.
	 */
	class DialogLoadingCallback implements LoadingCallback {

		protected LoadingDialog dialog;

		public DialogLoadingCallback(Context context) {
			dialog = new LoadingDialog(context);
			// The dialog is non-cancelable, so closing it depends on onSuccess or onError being
			// called.
			dialog.setCancelable(false);
		}

		@Override
		public void onStart(ResponseData response) {
			if (response.isShowProgress()) {
				dialog.show();
			}
		}

		@Override
		public void onSuccess(ResponseData response) {
			dialog.dismiss();
		}

		@Override
		public void onError(ResponseData response) {
			dialog.dismiss();
		}
	}
}
