/*
 * Picks one of six fixed text-file URLs and turns the JSON it returns into VersionInfo; fillParams
 * adds nothing. Unlike the other requests here it extends AppVersionProvider, not ApiConstants.
 */
package com.welvavan.http.other;

import com.welvavan.HTApplication;
import com.welvavan.ActivityLauncher;
import com.welvavan.version.VersionInfo;
import com.welvavan.http.response.AppVersionProvider;
import com.welvavan.http.response.ResponseData;
import com.welvavan.http.request.HttpParam;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a static update description file chosen by app type and debug flag, and parses it into
 * VersionInfo.
 */
public class VersionCheckRequest extends AppVersionProvider {
    private static final String ICCGAME_URL = "https://version.check.example/hlx_iccgame";
    private static final String TOOL_URL = "https://version.check.example/hlx_tool";
    private static final String FLOOR_URL = "https://version.check.example/hlx_floor";
    private static final String TEST_URL = "https://version.check.example/test";

    @Override
    public String buildUrl() {
        String szUrl;
        // The app type is checked first and DEBUG only swaps the file within that branch: an
        // iccgame build with DEBUG set fetches "test_hlx_iccgame_update.txt" under TEST_URL. A
        // build that is neither iccgame nor tools always falls to the floor files.
        if (ActivityLauncher.isIccgameApp()) {
            szUrl = String.format(Locale.getDefault(), "%s/hlx_iccgame_update.txt", ICCGAME_URL);
            if (HTApplication.DEBUG) {
                szUrl = String.format(Locale.getDefault(), "%s/test_hlx_iccgame_update.txt", TEST_URL);
            }
        } else if (ActivityLauncher.isGameToolsApp()) {
            szUrl = String.format(Locale.getDefault(), "%s/hlx_tool_update.txt", TOOL_URL);
            if (HTApplication.DEBUG) {
                szUrl = String.format(Locale.getDefault(), "%s/test_hlx_tool_update.txt", TEST_URL);
            }
        } else {
            // The release file name here differs from its test counterpart, which is
            // "test_hlx_floor_update.txt".
            szUrl = String.format(Locale.getDefault(), "%s/hlx_nufloor_chatroom_update.txt", FLOOR_URL);
            if (HTApplication.DEBUG) {
                szUrl = String.format(Locale.getDefault(), "%s/test_hlx_floor_update.txt", TEST_URL);
            }
        }
        return szUrl;
    }

    @Override
    public void fillParams(List<HttpParam> nvps) {
    }

    @Override
    public void parseResponse(ResponseData response, JSONObject json) throws JSONException {
        // The whole reply goes to VersionInfo with no status check.
        VersionInfo versionInfo = new VersionInfo(json);
        response.setData(versionInfo);
    }
}
