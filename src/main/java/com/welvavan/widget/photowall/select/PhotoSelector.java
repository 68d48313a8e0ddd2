/*
 * Abstract entry point for choosing, cropping and editing pictures kept in a caller-owned list. A
 * caller gets an instance from the factory, starts one of the picker, crop or edit flows, and then
 * forwards the host's activity results to onActivityResult so that the list and the callback can
 * be updated. The gif and edit flags are plain settings that affect those flows.
 */
package com.welvavan.widget.photowall.select;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.welvavan.module.picture.PictureUnit;

import java.util.ArrayList;
import java.util.List;

public abstract class PhotoSelector
{
    /**
     * Always returns the list-backed implementation, which keeps a reference to the given list
     * rather than a copy, so later results change the caller's PictureUnit objects directly.
     */
    public static PhotoSelector create(@NonNull Context context, @NonNull ArrayList<PictureUnit> photos,
        PhotoSelectCallback callback)
    {
        return new PhotoSelectorImpl(context, photos, callback);
    }

    public abstract void openPictureSelector(int clickImgIndex, int limit);

    public abstract void cropPicture(PictureUnit photo, int index);

    public abstract void editPicture(PictureUnit photo, int index);

    /**
     * Returns true only when the result matched one of this selector's requests and was applied.
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent dataIgnored);

    public abstract List<PictureUnit> getSelectedPhotos();

    public abstract void release();

    public abstract void setGifAllowed(boolean shouldAllow);

    public abstract boolean getGifAllowed();

    public abstract void setEditEnabled(boolean editEnabled);

    public abstract boolean getEditEnabled();
}
