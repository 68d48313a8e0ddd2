package com.welvavan.ui.magicplanet.adapter;

import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.module.magicplanet.ChatBotBean;
import com.welvavan.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat bots of the magic planet page, one card each (cover, name, tag, description); a tap
 * goes to the OnBotClickListener.
 */
public class ChatBotAdapter extends RecyclerView.Adapter<ChatBotAdapter.BotHolder> {

    public interface OnBotClickListener {
        void onBotClick(ChatBotBean chatBot);
    }

    private final List<ChatBotBean> bots = new ArrayList<>();
    private OnBotClickListener listener;

    public void setOnBotClickListener(OnBotClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<ChatBotBean> data) {
        bots.clear();
        if (data != null) {
            bots.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
    }

    @Override
    public BotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_bot_card, parent, false));
    }

    @Override
    public void onBindViewHolder(BotHolder holder, int position) {
        final ChatBotBean bot = bots.get(position);
        if (bot.coverImg != null) {
            holder.cover.setVisibility(View.VISIBLE);
            holder.cover.setUri(Uri.parse(bot.coverImg)).loadImage();
        } else {
            holder.cover.setVisibility(View.INVISIBLE);
        }
        holder.name.setText(bot.name);
        holder.tag.setText(bot.tag);
        holder.tag.setVisibility(TextUtils.isEmpty(bot.tag) ? View.GONE : View.VISIBLE);
        holder.description.setText(bot.description);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBotClick(bot);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return bots.size();
    }

    static class BotHolder extends RecyclerView.ViewHolder {
        final PaintView cover;
        final TextView name;
        final TextView tag;
        final TextView description;

        BotHolder(View itemView) {
            super(itemView);
            cover = (PaintView) itemView.findViewById(R.id.iv_bot_cover);
            name = (TextView) itemView.findViewById(R.id.tv_bot_name);
            tag = (TextView) itemView.findViewById(R.id.tv_bot_tag);
            description = (TextView) itemView.findViewById(R.id.tv_bot_desc);
        }
    }
}
