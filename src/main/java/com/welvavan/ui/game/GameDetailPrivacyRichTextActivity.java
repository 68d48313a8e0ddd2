package com.welvavan.ui.game;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * A game's privacy policy given as rich text ("PRIVACY_RICH_TEXT_CONTENT"), with working links.
 */
public class GameDetailPrivacyRichTextActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_rich_text_page);
        setTitleText("隐私政策");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        String content = getIntent().getStringExtra("PRIVACY_RICH_TEXT_CONTENT");
        TextView text = (TextView) findViewById(R.id.tv_privacy_rich_text);
        text.setText(content == null ? "" : Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
