/*
 * Developer editor for host-to-IP overrides, kept as a JSON list under the "dns_settings" key of
 * DeveloperPref. On create, loadDnsList parses the stored text into dnsList and shows it as JSON.
 * The set button appends an entry built from the host and IP fields and writes the whole list
 * back. Clear empties the stored text, clears the WelvavanDnsResolver cache and reloads. The
 * preset buttons only fill the host field.
 */
package com.welvavan.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.framework.DeveloperPref;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.http.WelvavanDnsResolver;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseThemeActivity;

import java.util.ArrayList;
import java.util.List;

public class DnsSettingsActivity extends HTBaseThemeActivity {
    TitleBar titleBar;
    Button setButton;
    TextView currentDnsText;
    EditText hostInput;
    EditText dnsInput;
    Button clearButton;
    Button floorButton;
    Button toolsButton;
    Button jcloudButton;
    Button dnionButton;
    Button wsButton;
    Button isureButton;
    /**
     * In-memory copy of the stored list. Each set replaces the pref with this whole list
     * serialized, so it must be loaded before the first set.
     */
    private List<WelvavanDnsResolver.DnsEntry> dnsList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_dns);

        isureButton = (Button) findViewById(R.id.isure);
        wsButton = (Button) findViewById(R.id.ws);
        dnionButton = (Button) findViewById(R.id.dilian);
        jcloudButton = (Button) findViewById(R.id.jd);
        toolsButton = (Button) findViewById(R.id.tools);
        floorButton = (Button) findViewById(R.id.floor);
        clearButton = (Button) findViewById(R.id.clear);
        setButton = (Button) findViewById(R.id.set);
        dnsInput = (EditText) findViewById(R.id.dns);
        hostInput = (EditText) findViewById(R.id.host);
        currentDnsText = (TextView) findViewById(R.id.current_dns);
        // All views are looked up before initTitleBar and loadDnsList, which read titleBar and
        // currentDnsText.
        titleBar = (TitleBar) findViewById(R.id.title_bar);

        initTitleBar();
        loadDnsList();

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty fields are not rejected, so a tap with both fields blank stores an entry
                // with an empty host and IP.
                WelvavanDnsResolver.DnsEntry dns = new WelvavanDnsResolver.DnsEntry();
                dns.host = hostInput.getText().toString();
                dns.ip = dnsInput.getText().toString();
                // DnsEntry.equals decides what counts as a duplicate. The on-screen text is not
                // refreshed here; only loadDnsList refreshes it, on create and after clear.
                if (!dnsList.contains(dns)) {
                    dnsList.add(dns);
                }
                DeveloperPref.getInstance().putString("dns_settings", JsonUtils.toJson(dnsList));
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading right after clearing makes the list and the text on screen reflect the
                // emptied pref.
                clearDnsSettings();
                loadDnsList();
            }
        });

        // Each preset button only fills the host field, so the IP still has to be typed before
        // set.
        floorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostInput.setText("floor.example");
            }
        });

        toolsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostInput.setText("tools.example");
            }
        });

        jcloudButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostInput.setText("cdn.jcloud.example");
            }
        });

        dnionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostInput.setText("cdn.dnion.example");
            }
        });

        wsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostInput.setText("cdn.ws.example");
            }
        });

        isureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostInput.setText("cdn.isurecloud.example");
            }
        });
    }

    private void loadDnsList() {
        String dns_settings = DeveloperPref.getInstance().getString("dns_settings");
        // The list is cleared first so a reload does not keep old entries. If parseList throws, or
        // returns null so addAll throws, the exception is printed and dnsList stays empty.
        dnsList.clear();
        try {
            dnsList.addAll(JsonUtils.parseList(dns_settings, WelvavanDnsResolver.DnsEntry.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentDnsText.setText(JsonUtils.toJson(dnsList));
    }

    /**
     * Clears the resolver cache along with the stored text, so cached results are dropped too.
     */
    private void clearDnsSettings() {
        DeveloperPref.getInstance().putString("dns_settings", "");
        WelvavanDnsResolver.clearCache();
    }

    /**
     * Same title bar setup as the other developer screens, except titleBar was already looked up
     * in onCreate.
     */
    private void initTitleBar() {
        titleBar.setLeftLayoutRes(R.layout.layout_title_left_icon_and_text);
        titleBar.setBackgroundResource(R.color.progress_green);

        TextView headerTitle = (TextView) titleBar.findViewById(R.id.header_title);
        headerTitle.setText("返回");
        headerTitle.setTextColor(getResources().getColor(R.color.white));

        final ImageView back = (ImageView) titleBar.findViewById(R.id.sys_header_back);
        back.setImageResource(R.drawable.ic_nav_back);
        ((View) back.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
