/*
 * Builds a header strip of category radio buttons over an inflated layout and reports taps to a
 * single OnCatSelected listener. The constructor only inflates. setCats then adds an index button
 * and the category buttons, and reveals a show-all button that opens the full category screen.
 * Each button carries its own CatClickListener with a fixed category id. The listener field is
 * read at click time, so it may be set before or after setCats.
 */
package com.briveno.ui.article;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.briveno.R;
import com.briveno.api.data.article.ArticleCategory;
import com.briveno.utils.UIHelper;

import java.util.ArrayList;

public class ArticleListTop extends LinearLayout {
    Button showall = null;
    private Context ctx;
    private OnCatSelected onCatSelected;

    public ArticleListTop(Context context) {
        super(context);
        ctx = context;
        LayoutInflater.from(context).inflate(R.layout.include_article_list_top, this);

    }


    /**
     * Call this after construction, because it looks up cat_radios and show_all in the inflated
     * layout.
     */
    public void setCats(ArrayList<ArticleCategory> cats) {
        RadioGroup radios = (RadioGroup) findViewById(R.id.cat_radios);
        RadioButton btnIndex = new RadioButton(ctx);
        btnIndex.setButtonDrawable(android.R.color.transparent);
        btnIndex.setText(R.string.index);
        btnIndex.setTextColor(getResources().getColor(R.color.light_blue));
        btnIndex.setGravity(Gravity.CENTER);
        btnIndex.setBackgroundResource(R.drawable.top_item_checkbox);
        // The index button reports id 0 to the listener.
        CatClickListener listener = new CatClickListener(0);
        btnIndex.setOnClickListener(listener);
        btnIndex.setPadding(15, 10, 15, 10);
        radios.addView(btnIndex);
        int i = 0;
        // at most eleven category buttons after the index button
        for (ArticleCategory cat : cats) {
            // Because of the post-increment, the test sees 0 through 10 for the first eleven
            // categories. With 15 categories, the twelfth sees 11 > 10 and leaves the loop.
            if (i++ > 10)
                break;
            RadioButton btn = new RadioButton(ctx);
            btn.setButtonDrawable(android.R.color.transparent);
            btn.setText(cat.getTitle());
            btn.setTextColor(getResources().getColor(R.color.light_blue));
            btn.setGravity(Gravity.CENTER);
            btn.setBackgroundResource(R.drawable.top_item_checkbox);
            listener = new CatClickListener(cat.getID());
            btn.setOnClickListener(listener);
            btn.setPadding(15, 10, 15, 10);
            radios.addView(btn);
        }
        showall = (Button) findViewById(R.id.show_all);
        showall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.startArticleCategory(ctx);
            }
        });
        // show_all is only made visible once the category buttons have been added.
        showall.setVisibility(View.VISIBLE);
    }

    public OnCatSelected getOnCatSelected() {
        return onCatSelected;
    }

    public void setOnCatSelected(OnCatSelected onCatSelected) {
        this.onCatSelected = onCatSelected;
    }

    public interface OnCatSelected {
        public void onSelect(long id);
    }

    public class CatClickListener implements OnClickListener {
        long cat_id;

        CatClickListener(long id) {
            this.cat_id = id;
        }

        @Override
        public void onClick(View v) {
            if (onCatSelected != null)
                onCatSelected.onSelect(cat_id);
        }
    }

}
