/*
 * Shows a read-only list of app permissions that the launching intent passes in. onCreate hides
 * the base activity's body and download areas and sets the layout. init then builds the adapter,
 * reads the parcelable list from the intent extra, binds the adapter to a pull-to-refresh list
 * with pulling turned off, and finally hands the list to the adapter.
 */
package com.welvavan.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.data.game.AppPermissions;
import com.welvavan.resource.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.game.AppPermissionItemAdapter;

import java.util.List;

public class AppPermissionActivity extends HTBaseActivity {
    private PullToRefreshListView listView;
    private AppPermissionItemAdapter adapter;

    private Button actionButton;

    private List<AppPermissions> permissions;

    /**
     * Intent extra key. The caller must put a parcelable ArrayList of AppPermissions under it.
     */
    public static final String EXTRA_APP_PERMISSION_INFOS = "APP_PERMISSION_INFOS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("权限信息");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        setContentView(R.layout.activity_premission_info);
        init();
    }

    private void init() {
        adapter = new AppPermissionItemAdapter(this);
        // The adapter is created before the list view binds it, and permissions are loaded before
        // populateAdapter runs. If the intent has no such extra, permissions stays null and the
        // adapter receives that null.
        loadPermissionsFromIntent();
        initListView();
        populateAdapter();
    }

    private void populateAdapter() {
        adapter.setPermissions(this.permissions, true);
    }

    private void loadPermissionsFromIntent() {
        Intent i = getIntent();
        if (i != null) {
            this.permissions = i.getParcelableArrayListExtra(AppPermissionActivity.EXTRA_APP_PERMISSION_INFOS);
        }
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        // Refreshing is switched off because the data comes only from the intent, so there is
        // nothing to reload.
        listView.setPullToRefreshEnabled(false);
    }

}
