/*
 * Game container activity for the first slot. It pushes itself with its class onto H5ActivityStack
 * after base creation and removes itself on destroy; GameH5Manager checks this class there when
 * looking for a free container.
 */
package com.welvavan.ui.game.h5.container;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.welvavan.ui.game.h5.H5BaseGameActivity;
import com.welvavan.ui.game.h5.stack.H5ActivityStack;

public final class H5GameContainerActivityOne extends H5BaseGameActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        H5ActivityStack.push(this, getClass());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        H5ActivityStack.remove(this);
    }

}
