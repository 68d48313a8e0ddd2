/*
 * Shows a numbered keyword list in which each row's rank and keyword text share a color taken from
 * a parallel list of color strings, and reports tapped keywords to an optional listener.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.app.R;
import com.welvavan.framework.base.utils.StringUtils;

import java.util.ArrayList;

public class KeywordAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * The keyword and color lists are kept as the given list objects, not copied; colors is read
     * at the same index as keywords, so it needs at least as many entries.
     */
    private final ArrayList<String> keywords;
    private ArrayList<String> colors;
    @Nullable private KeywordClickListener listener;

    public void setListener(KeywordClickListener listener) {
        this.listener = listener;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((KeywordViewHolder) holder, position);
    }

    @Override public int getItemCount() {
        return StringUtils.sizeOf(keywords);
    }

    public interface KeywordClickListener {

        void onKeywordClick(String keyword);
    }

    public class KeywordViewHolder extends RecyclerView.ViewHolder {

        private TextView keywordView;
        private TextView weightView;

        public KeywordViewHolder(View itemView) {
            super(itemView);
            keywordView = (TextView) itemView.findViewById(R.id.tv_keyword);
            weightView = (TextView) itemView.findViewById(R.id.tv_weight_ranking);
        }
    }

    public KeywordAdapter(Context context, ArrayList<String> keywords, ArrayList<String> colors) {
        this.context = context;
        this.keywords = keywords;
        this.colors = colors;
    }

    public KeywordViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_key_word_search, parent, false);
        return new KeywordViewHolder(view);
    }

    public void bindHolder(final KeywordViewHolder holder, int position) {
        holder.weightView.setTextColor(resolveTextColor(colors.get(position)));
        // The rank is 1-based: position 0 shows 1.
        holder.weightView.setText(String.valueOf(position + 1));
        holder.keywordView.setTextColor(resolveTextColor(colors.get(position)));
        String text = keywords.get(position);
        holder.keywordView.setText(text);
        holder.keywordView.setVisibility(View.VISIBLE);
        holder.keywordView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    // Reports the text shown in the view at click time rather than a string
                    // captured during binding.
                    listener.onKeywordClick(holder.keywordView.getText().toString());
                }
            }
        });
    }

    /**
     * Parses the color string and falls back to the default when parsing throws. Any result equal
     * to the default, whether parsed or fallen back to, is swapped for a second fixed color in
     * night mode. For example, an unparsable value such as "abc" in night mode returns the #969696
     * color, while any other valid color is returned as given in both modes.
     */
    private int resolveTextColor(String colors) {
        int defaultColor = Color.parseColor("#464646");
        int returnColor;
        try {
            returnColor = Color.parseColor(colors);
        } catch (Exception e) {
            returnColor = defaultColor;
        }
        if (returnColor == defaultColor) {
            if (ThemeUtils.isDayMode()){
                returnColor = defaultColor;
            }else {
                returnColor = Color.parseColor("#969696");
            }
        }
        return returnColor;
    }
}
