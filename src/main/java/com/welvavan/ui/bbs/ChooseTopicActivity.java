package com.welvavan.ui.bbs;

import android.content.Intent;
import android.os.Bundle;

import com.welvavan.data.UserManager;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.profile.ChooseTopicFavorActivity;
import com.welvavan.ui.profile.TopicFavorFragment;

/**
 * Picks a topic to link in a post from the user's favorites: the favorite groups are listed, a
 * group opens ChooseTopicFavorActivity, and the topic chosen there ("EXTRA_CURRENT_SELECTED") is
 * handed back to the starter.
 */
public class ChooseTopicActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_topic_page);
        setTitleText("选择话题");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.choose_topic_container,
                    TopicFavorFragment.newInstance(UserManager.getInstance().getUserid(),
                            TopicFavorFragment.FromPageType.CHOOSE_TOPIC_FAVOR.state)).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChooseTopicFavorActivity.REQUEST_CHOOSE_TOPIC && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
