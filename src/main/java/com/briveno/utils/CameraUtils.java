package com.briveno.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.welvavan.FilePaths;
import com.welvavan.framework.base.utils.StringHelper;
import com.welvavan.logger.Logger;
import com.welvavan.widget.dialog.MenuDialog;
import com.welvavan.widget.dialog.MenuItem2;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

/**
 * Adding a photo: the camera (StringHelper's) or the gallery, and the picked photo's file.
 */
public class CameraUtils {

	private static final int REQUEST_PICK = 0x7B01;

	/**
	 * A menu of 拍照 and 从相册选择; the result comes back to the activity's onActivityResult.
	 */
	public static void showPhotoMenu(final Activity activity) {
		List<MenuItem2> items = new ArrayList<MenuItem2>();
		items.add(new MenuItem2(0, "拍照"));
		items.add(new MenuItem2(1, "从相册选择"));
		final MenuDialog dialog = new MenuDialog(activity, "添加图片");
		dialog.setMenuItems(items);
		dialog.setMenuItemClickListener(new MenuDialog.MenuItemClickListener() {
			@Override
			public void onMenuItemClick(MenuItem2 item) {
				dialog.dismiss();
				if (Integer.valueOf(0).equals(item.getTag())) {
					StringHelper.takePhoto(activity);
					return;
				}
				try {
					activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
				} catch (ActivityNotFoundException e) {
					Logger.e("CameraUtils", "no gallery app " + e);
				}
			}
		});
		dialog.show();
	}

	/**
	 * The file of the photo a showPhotoMenu result brings, or null. A gallery photo is copied to
	 * savePath (null: a new temp file). With crop, a camera photo first goes to the crop screen
	 * (null now) and the crop's result gives the cropped file.
	 */
	public static String onPickResultToCrop(int resultCode, int requestCode, Intent data, Activity activity,
			String savePath, boolean crop) {
		if (requestCode != REQUEST_PICK) {
			return crop ? StringHelper.handleCameraResult(resultCode, requestCode, data, activity, null, 1, 1)
					: StringHelper.getCameraResultPath(resultCode, requestCode, data, activity);
		}
		Uri uri = data == null ? null : data.getData();
		if (resultCode != Activity.RESULT_OK || uri == null) {
			return null;
		}
		File file = new File(savePath != null ? savePath : FilePaths.newTempFilePath());
		try (InputStream in = activity.getContentResolver().openInputStream(uri);
				BufferedSink sink = Okio.buffer(Okio.sink(file))) {
			sink.writeAll(Okio.source(in));
			return file.getAbsolutePath();
		} catch (Exception e) {
			Logger.e("CameraUtils", "cannot copy " + uri + " " + e);
			return null;
		}
	}
}
