/*
 * Lets a photo selector hand back newly chosen pictures and report that existing entries changed.
 */
package com.welvavan.widget.photowall.select;

import com.welvavan.module.picture.PictureUnit;

import java.util.List;

public interface PhotoSelectCallback
{
    void onPhotosSelected(List<PictureUnit> photos, boolean addOrigin);

    void notifyDataSetChanged();
}
