/*
 * Pager fragment that owns a status page for its lifetime: subclasses supply the provider, and the
 * page is created in onCreate, initialised once the view exists, restored on each resume and
 * dropped in onDestroy.
 */
package com.welvavan.framework.base.widget.status;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.welvavan.framework.base.utils.Provider;
import com.welvavan.framework.base.widget.pager.PagerFragment;

public abstract class StatusAbsFragment extends PagerFragment {
    StatusPage statusPage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusPage = createStatusProvider().get();
    }

    abstract Provider<StatusPage<?>> createStatusProvider();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusPage.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any status call after this point finds no page.
        statusPage = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        statusPage.restore();
    }
}
