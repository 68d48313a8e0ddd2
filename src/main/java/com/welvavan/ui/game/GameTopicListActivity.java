/*
 * Shows a game topic list: onCreate binds an adapter over the base class's data list, registers
 * itself as the request's listener, shows loading, then calls reload, which resets paging to start
 * 0 and count 20 before executing.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welvavan.bbs.R;
import com.welvavan.http.game.GameTopicRequest;
import com.welvavan.ui.base.HTBaseTableActivity;
import com.welvavan.ui.itemadapter.game.GameTopicListAdapter;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class GameTopicListActivity extends HTBaseTableActivity implements View.OnClickListener {
    private String title;
    private GameTopicRequest topicRequest;
    private GameTopicListAdapter adapter;

    public GameTopicListActivity() {
        AppMethodBeat.i(30517);
        // The request is created here so onCreate and reload can configure it; the adapter stays
        // null until onCreate has the data list.
        topicRequest = new GameTopicRequest();
        adapter = null;
        AppMethodBeat.o(30517);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppMethodBeat.i(30518);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_crack_page);

        title = "专题列表";
        initTitleBar(title);

        adapter = new GameTopicListAdapter(GameTopicListActivity.this, getDataList());
        super.bindAdapter(R.id.list, adapter);

        // Registers this activity to receive the request's results, which has to happen before
        // reload calls execute.
        topicRequest.setListener(this);
        topicRequest.setStart("0");
        topicRequest.setCount(20);

        showLoading();
        reload();
        AppMethodBeat.o(30518);
    }

    private void initTitleBar(String title) {
        AppMethodBeat.i(30519);
        setTitleText(title);

        // Hides the base class's body and download areas so only the list shows.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        AppMethodBeat.o(30519);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void reload() {
        AppMethodBeat.i(30520);
        topicRequest.setStart("0");
        topicRequest.setCount(20);
        topicRequest.execute();
        AppMethodBeat.o(30520);
    }

    @Override
    public void loadMore() {
        AppMethodBeat.i(30521);
        // Paging is not changed here, so the request runs with whatever start and count it last
        // held.
        topicRequest.execute();
        AppMethodBeat.o(30521);
    }

}
