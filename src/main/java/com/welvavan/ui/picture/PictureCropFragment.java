/*
 * Shows one picture, received through the fragment arguments, at full size in a PaintView. When
 * there is no picture or its file no longer exists on disk, a ViewSwitcher shows its second child
 * instead.
 */
package com.welvavan.ui.picture;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.welvavan.res.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.picture.PictureUnit;

import java.io.File;

public class PictureCropFragment extends Fragment {

	private static final String KEY_PHOTO = "ARG_PHOTO";

	/**
	 * The picture travels as a Parcelable in the arguments, so it is restored with the fragment.
	 */
	public static PictureCropFragment newInstance(PictureUnit photo) {
		PictureCropFragment fragment = new PictureCropFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY_PHOTO, photo);
		fragment.setArguments(args);
		return fragment;
	}

	private PictureUnit photo;

	private ViewSwitcher switcher;
	private PaintView photoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			photo = getArguments().getParcelable(KEY_PHOTO);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_picture_crop, container, false);

		switcher = (ViewSwitcher) view.findViewById(R.id.switcher);
		photoView = (PaintView) view.findViewById(R.id.image);

		// A null photo or a missing file switches to child 1, and the image is never loaded.
		if (photo == null || !FileUtils.exists(photo.localPath)) {
			switcher.setDisplayedChild(1);
		} else {
			// The placeholder fills the view until the file has loaded.
			photoView
				.setUri(UriUtils.fileUri(new File(photo.localPath)))
				.setPlaceHolderResId(R.drawable.place_holder_normal)
				.loadImage();
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
