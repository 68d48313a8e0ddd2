/*
 * Sends picture selection, cropping and editing to other activities and writes their results back
 * into the caller's list of PictureUnit objects. Each launch uses its own request code. Crop and
 * edit also remember a new temporary output path together with the index of the source photo, so
 * onActivityResult can match the returned path and update only that entry. The host must forward
 * its activity results here, and the context must be an Activity because every launch casts it.
 * After any change the callback is told to refresh.
 */
package com.welvavan.widget.photowall.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.welvavan.ActivityLauncher;
import com.welvavan.FilePaths;
import com.welvavan.resources.R;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.picture.PictureUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorImpl extends PhotoSelector
{
    /**
     * Request codes passed to the launched activities; onActivityResult tells results apart by
     * these values.
     */
    protected final static int REQUEST_SELECT = 1;
    protected final static int REQUEST_SAVE = 2;
    protected final static int REQUEST_CROP = 3;
    protected final static int REQUEST_EDIT = 4;
    private final ArrayList<PictureUnit> photos;
    private final PhotoSelectCallback callback;
    private final Context mContext;
    private boolean gifAllowed = false;
    private boolean editEnabled = false;

    /**
     * Temporary output path and list index of the photo being cropped. It is replaced on each
     * cropPicture call and never cleared, so only the latest crop can be matched.
     */
    private Pair<String, Integer> cropTarget;

    /**
     * Same as cropTarget, but for the edit flow; only the latest edit request can be matched.
     */
    private Pair<String, Integer> editTarget;

    public PhotoSelectorImpl(Context context, ArrayList<PictureUnit> photos, PhotoSelectCallback callback)
    {
        this.mContext = context;
        this.photos = photos;
        this.callback = callback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Selection and save results count only on RESULT_OK, while crop and edit below are
        // checked whatever the result code is and rely on the returned path matching the
        // remembered target.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT) {
                // The picker's returned list is passed on unchanged, with addOrigin set to true.
                List<PictureUnit> selectedPhotos = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
                callback.onPhotosSelected(selectedPhotos, true);
                return true;
            } else if (requestCode == REQUEST_SAVE) {
                ArrayList<String> paths = data.getStringArrayListExtra("EXTRA_SAVED_PATHS");
                // Saved paths are paired with photos by position, and the loop stops at the
                // shorter list: with 3 photos and 2 paths, the third photo keeps its old
                // localPath.
                for (int i = 0; i < photos.size() && i < paths.size(); ++i) {
                    PictureUnit unit = photos.get(i);
                    unit.localPath = paths.get(i);
                    if (!StringUtils.isEmpty(unit.fid) && !StringUtils.isEmpty(unit.localPath)) {
                        unit.fid = null;
                    }
                }
                callback.notifyDataSetChanged();
                return true;
            }
        }

        if (requestCode == REQUEST_CROP && data != null) {
            String cropTargetPath = data.getStringExtra("EXTRA_OUTPUT_PATH");
            // A missing path, or a path from an earlier crop request, falls through and the method
            // returns false.
            if (!StringUtils.isEmpty(cropTargetPath) && cropTarget != null
                && cropTargetPath.equals(cropTarget.first)) {
                // The stored index is used as is, so the list must not be reordered or shortened
                // between starting the crop and receiving its result.
                PictureUnit unit = photos.get(cropTarget.second);
                // Crop replaces localPath itself, while edit below writes editedLocalPath and
                // leaves the source path alone.
                unit.localPath = cropTarget.first;
                if (!StringUtils.isEmpty(unit.fid) && !StringUtils.isEmpty(unit.localPath)) {
                    unit.fid = null;
                }
                callback.notifyDataSetChanged();
                return true;
            }
        }

        if (requestCode == REQUEST_EDIT && data != null) {
            String editTargetPath = data.getStringExtra("EXTRA_PARAM_PATH");
            // Unlike crop, edit requires the output file to exist on disk, not just a non-empty
            // path.
            if (FileUtils.exists(editTargetPath) && editTarget != null
                && editTargetPath.equals(editTarget.first)) {
                PictureUnit unit = photos.get(editTarget.second);
                unit.editedLocalPath = editTarget.first;
                if (!StringUtils.isEmpty(unit.fid) && !StringUtils.isEmpty(unit.editedLocalPath)) {
                    unit.fid = null;
                }
                callback.notifyDataSetChanged();
                return true;
            }
        }

        // Unknown codes, select or save results that are not OK, and unmatched crop or edit
        // results return false so the host can handle them.
        return false;
    }

    @Override
    public List<PictureUnit> getSelectedPhotos()
    {
        // Keeps only photos backed by a file: either localPath exists, or editing is enabled and
        // editedLocalPath exists. A photo known only by url or fid is left out.
        List<PictureUnit> photos = new ArrayList<PictureUnit>();
        for (PictureUnit photo : this.photos) {
            if ((!StringUtils.isEmpty(photo.localPath) && FileUtils.exists(photo.localPath)) || 
            		(editEnabled && FileUtils.exists(photo.editedLocalPath))) {
                photos.add(photo);
            }
        }
        return photos;
    }

    @Override
    public void openPictureSelector(int clickImgIndex, int limit)
    {

        // Passes the whole list, the tapped index and both flags to the chooser; its result comes
        // back under REQUEST_SELECT.
        ActivityLauncher.startPictureChooser((Activity) mContext, REQUEST_SELECT, limit, photos, clickImgIndex, gifAllowed, editEnabled);
    }

    @Override
    public void cropPicture(PictureUnit photo, int index)
    {
        // Needs an existing local file or a non-empty url; otherwise a toast is shown and nothing
        // is launched.
        if (!FileUtils.exists(photo.localPath) && StringUtils.isEmpty(photo.url)) {
            ActivityLauncher.showToast(mContext, mContext.getString(R.string.image_no_exist));
            return;
        }

        Uri inputUri;
        // When both are present, the local file takes priority over the url.
        if (FileUtils.exists(photo.localPath)) {
            inputUri = UriUtils.fileUri(new File(photo.localPath));
        } else {
            inputUri = UriUtils.parseUrl(photo.url);
        }

        String cropTargetPath = FilePaths.newTempFilePath();
        // Stored before launching so that the crop output can later be matched to this index.
        cropTarget = new Pair<>(cropTargetPath, index);

        ActivityLauncher.startPictureCrop((Activity) mContext, REQUEST_CROP, true, inputUri,
                UriUtils.fileUri(new File(cropTargetPath)), 0, 0);
    }

    @Override
    public void editPicture(PictureUnit photo, int index)
    {
        // This check looks only at localPath and url, so a photo whose only file is its edited
        // copy is still refused.
        if (!FileUtils.exists(photo.localPath) && StringUtils.isEmpty(photo.url)) {
            ActivityLauncher.showToast(mContext, mContext.getString(R.string.image_no_exist));
            return;
        }

        Uri inputUri;
        // Source order: first the edited copy, when editing is enabled and the file exists, so
        // repeated edits build on the last one; then the local file; then the url.
        if (editEnabled && FileUtils.exists(photo.editedLocalPath)) {
        	inputUri = UriUtils.fileUri(new File(photo.editedLocalPath));
        } else if (FileUtils.exists(photo.localPath)) {
            inputUri = UriUtils.fileUri(new File(photo.localPath));
        } else {
            inputUri = UriUtils.parseUrl(photo.url);
        }

        String editTargetPath = FilePaths.newTempFilePath();
        editTarget = new Pair<>(editTargetPath, index);

        ActivityLauncher.startPictureEdit((Activity) mContext, REQUEST_EDIT, inputUri, editTargetPath);
    }

    @Override
    public void release()
    {
    }

    @Override
    public boolean getGifAllowed()
    {
        return gifAllowed;
    }

    @Override
    public void setGifAllowed(boolean allowContainsGif)
    {
        this.gifAllowed = allowContainsGif;
    }

	@Override
	public boolean getEditEnabled() {
		return editEnabled;
	}

	@Override
	public void setEditEnabled(boolean allowPictureEdit) {
		this.editEnabled = allowPictureEdit;
	}
}
