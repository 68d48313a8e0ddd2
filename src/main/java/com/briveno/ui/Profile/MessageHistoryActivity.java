/*
 * Shows a pull-to-refresh list of comment messages fetched by a CommentInListRequest, and on tap
 * opens a menu to reply to the comment or view its topic. onCreate routes the request's responses
 * to this activity, binds the adapter to the shared arrayList, and triggers a first refresh.
 * reload and loadmore both send the same request object.
 */
package com.briveno.ui.Profile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.briveno.R;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.data.topic.TopicItem;
import com.briveno.api.http.request.topic.CommentInListRequest;
import com.briveno.ui.MainActivity.HTBaseTableActivity;
import com.welvavan.ui.itemadapter.profile.ProfileCommentItemAdapter;
import com.briveno.utils.MenuUtils;
import com.briveno.utils.UIHelper;
import com.welvavan.widget.dialog.MenuDialog;
import com.welvavan.widget.dialog.MenuItem2;

public class MessageHistoryActivity extends HTBaseTableActivity {

    private CommentInListRequest commentInListRequest = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ht_activity_list);
		setTitle("我的消息");
		commentInListRequest = new CommentInListRequest();
		commentInListRequest.setOnResponseListener(this);
		// OnItemClick indexes the same arrayList that this adapter displays.
		super.bindPullListViewControl(R.id.listViewData, new ProfileCommentItemAdapter(this, super.arrayList, false));
		listView.manualRefresh();
	}

    @Override
    public void OnItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        final CommentItem clickItem = (CommentItem) arrayList.get(position);
        final TopicItem topicItem = clickItem.getTopicItem();
        // Copies the comment's category title onto the topic before the topic goes to the menu and
        // to the reply or detail screens.
        topicItem.setCategoryName(clickItem.getTopicCategory().getTitle());
        final MenuDialog dialogMenu = MenuUtils.getReplyMessageMenu(this, topicItem, clickItem);
        dialogMenu.show();
        // The listener is set after show(). Each choice acts first and then closes the dialog, and
        // any other tag only closes it.
        dialogMenu.setMenuItemClickListener(new MenuDialog.MenuItemClickListener() {
            
            @Override
            public void onMenuItemClick(MenuItem2 m) {
                MenuUtils.MENU_VALUE i = (MenuUtils.MENU_VALUE) m.getTag();
                switch (i) {
                case REPLY:
                    UIHelper.startCommentTopic(MessageHistoryActivity.this, topicItem, clickItem);
                    break;
                
                case VIEW_TOPIC:
                    UIHelper.startTopicDetail(MessageHistoryActivity.this, topicItem);
                    break;

                default:
                    break;
                }
                dialogMenu.dismiss();
            }
        });

    }

	@Override
	public void reload() {
		// A reload restarts from offset "0" with a page size of 20; loadmore sends the request
		// with whatever start and count it already holds.
		commentInListRequest.setStart("0");
		commentInListRequest.setCount(20);
		commentInListRequest.execute();
	}

	@Override
	public void loadmore() {
		commentInListRequest.execute();
	}
}
