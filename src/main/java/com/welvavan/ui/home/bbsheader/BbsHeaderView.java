/*
 * Contract for a header module: give a layout id, bind its views from a parent, then reapply theme
 * styling.
 */
package com.welvavan.ui.home.bbsheader;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

/**
 * 社区广场顶部 View
 */
public interface BbsHeaderView {
	int getLayoutId();

	void bind(@NonNull ViewGroup parent);

	void applyTheme();
}
