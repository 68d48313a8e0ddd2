/*
 * Binds a list of similar games into rows of listitem_game_similar. ArrayAdapter inflates or
 * reuses each row and first writes the item's toString into R.id.nick. getView then casts the item
 * and hands it to bindItem, which loads the logo into the avatar and replaces that text with the
 * shortened title.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welvavan.bbs.R;
import com.welvavan.data.game.GameSimilar;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.widget.NetImageView;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;

/**
 * The list holds Object, but every element must be a GameSimilar, or the cast in getView
 * fails.
 */
public class GameSimilarItemAdapter extends ArrayAdapter<Object>{

	public GameSimilarItemAdapter(Context context, ArrayList<Object> list) {
		// Passing R.id.nick as the text view id lets ArrayAdapter's own getView find that view and
		// fill it; bindItem overwrites the same view right after.
		super(context, R.layout.listitem_game_similar, R.id.nick, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Going through super keeps ArrayAdapter's row recycling, so convertView is reused when
		// one is offered.
		View view = super.getView(position, convertView, parent);
	
		bindItem(view, (GameSimilar) getItem(position));		
		return view;
	}

	public void bindItem(View view, final GameSimilar item){
		NetImageView avatar = (NetImageView)view.findViewById(R.id.avatar);
		// The default image is set on every bind before the new load starts, including on a reused
		// row.
		avatar.setDefaultImage(R.drawable.discover_pic);
		avatar.loadImage(item.getAppLogo());
		
		EmojiTextView authorName = (EmojiTextView)view.findViewById(R.id.nick);
		// The title is passed through StringUtils.truncate with a limit of 15 before display.
		authorName.setText(StringUtils.truncate(item.getAppTitle(), 15));
	}
}
