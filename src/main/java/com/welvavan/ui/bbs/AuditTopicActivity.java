package com.welvavan.ui.bbs;

import android.os.Bundle;
import android.view.View;

import com.skin.theme.ThemeDelegate.ThemeBuilder;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * Moderators' audit of posts waiting for review; AuditTopicLayout loads a post at a time and
 * passes, denies or skips it.
 */
public class AuditTopicActivity extends HTBaseActivity {
    private AuditTopicLayout auditLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auditLayout = new AuditTopicLayout(this);
        setContentView(auditLayout);
        setTitleText("帖子审核");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
    }

    /** The small overlay progress shown while a pass or deny is sent. */
    public void showLoadingProgress(boolean show) {
        setLoadingVisible(show);
    }

    @Override
    protected void configureTheme(ThemeBuilder builder) {
        super.configureTheme(builder);
        builder.addAware(auditLayout);
    }
}
