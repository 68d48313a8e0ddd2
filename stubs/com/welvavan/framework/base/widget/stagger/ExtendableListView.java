// Stand-in for the renamed copy of a staggered grid library's list base (a list with header and
// footer views): Android's ListView does that work.
package com.welvavan.framework.base.widget.stagger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExtendableListView extends ListView {

    public ExtendableListView(Context context) {
        super(context);
    }

    public ExtendableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
