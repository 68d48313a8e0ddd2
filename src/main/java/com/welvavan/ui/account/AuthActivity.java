/*
 * Hosts AuthFragment for an authorization flow and returns the result to the caller: on success it
 * finishes with RESULT_OK and openid and token extras. The name extra from the launching intent
 * becomes the fragment's arguments. The fragment's pages call back into setLeftButton, selectPage
 * and finishWithAuth to drive the title-bar buttons and to finish.
 */
package com.welvavan.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseActivity;

/**
 *
 * desc :  认证Activity
 *
 */
public class AuthActivity extends HTBaseActivity {

    public static final String NAME_EXTRA = "name";

    private AuthActivity self;

    private AuthFragment fragment;

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        self = this;

        setContentView(R.layout.activity_auth);

        // Hides views inherited from HTBaseActivity and turns the right title button into the
        // account-switch button.
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("切换账号");
        // The right button delegates to the fragment: on page 0 it moves to page 1, and on any
        // other page it finishes the activity.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.goNextStep();
            }
        });
        String name = getIntent().getStringExtra(NAME_EXTRA);

        Bundle bundle = new Bundle();
        // A missing extra becomes an empty string, because the first page joins the name into its
        // label and a null would print as "null".
        if (name == null) {
            name = "";
        }
        bundle.putString(NAME_EXTRA, name);

        fragment = AuthFragment.newInstance();
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the transaction run even after state was saved, but then it
        // is not restored with that state.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle save) {
        super.onSaveInstanceState(save);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Page 0 shows the right button and makes back close the activity; any other page hides the
     * right button and uses the caller's listener for back.
     */
    public void setLeftButton(int page, View.OnClickListener leftListener) {
        if (page == 0) {
            rightButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            rightButton.setVisibility(View.GONE);
            backButton.setOnClickListener(leftListener);
        }
    }

    public void selectPage(int index) {
        if (fragment != null) {
            fragment.selectPage(index);
        }
    }

    public void finishWithAuth(long openid, String tmp_key){
        Intent intent = new Intent();
        // openid is passed as a decimal string, not a long, next to the token.
        intent.putExtra("openid", String.valueOf(openid));
        intent.putExtra("token", tmp_key);
        setResult(RESULT_OK, intent);
        finish();
    }
}
