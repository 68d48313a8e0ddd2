/*
 * Builds the base statistics request carrying device fields (manufacturer, model, SDK level,
 * release string, device id), to which callers add their own parameters and a URL.
 */
package com.welvavan.tencentgame.statistics;

import android.os.Build;

import com.welvavan.http.request.HttpParam;
import com.welvavan.statistics.StatInfo;
import com.welvavan.tencentgame.util.TenCentDeviceIdProvider;

import java.util.ArrayList;

public class DeviceInfoRequest extends StatInfo {
    public DeviceInfoRequest() {
        // A fresh list per request, so parameters added by one caller, such as the report payload,
        // do not leak into another request.
        this.params = new ArrayList<>();
        this.params.add(new HttpParam("manufacturer", Build.MANUFACTURER));
        this.params.add(new HttpParam("model", Build.MODEL));
        // sdk_api takes the string form Build.VERSION.SDK, not the int SDK_INT.
        this.params.add(new HttpParam("sdk_api", Build.VERSION.SDK));
        this.params.add(new HttpParam("version_release", Build.VERSION.RELEASE));
        this.params.add(new HttpParam("tencent_uid", TenCentDeviceIdProvider.getDeviceId()));
    }
}
