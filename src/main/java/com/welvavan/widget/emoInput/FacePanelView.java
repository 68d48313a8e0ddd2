package com.welvavan.widget.emoInput;

/**
 * A face panel: tells its listener which face was picked.
 */
public interface FacePanelView
{
	void setFaceSelectListener(FaceSelectListener listener);

	interface FaceSelectListener
	{
		void onFaceSelected(FacePanelItem faceItem);
	}
}
