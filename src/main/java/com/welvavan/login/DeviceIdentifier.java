/*
 * Reads three device identifiers once through init and serves them as strings that are never null.
 * The device id and the Android id are read synchronously inside init. The OAID arrives later
 * through a callback, so getOaid returns an empty string until that callback has run.
 */
package com.welvavan.login;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.welvavan.framework.base.utils.StringUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

public class DeviceIdentifier {


    public static final String IMEI_KEY="hlx_imei";
    public static final String ANDROID_ID_KEY="hlx_android_id";
    public static final String OAID_KEY="hlx_oaid";


    private String imei="";

    private String androidId="";

    private String oaid="";

    private DeviceIdentifier(){

    }



    private static class DeviceIdentifierHolder{
        private static DeviceIdentifier instance=new DeviceIdentifier();
    }

    public static DeviceIdentifier getInstance(){
        return DeviceIdentifierHolder.instance;
    }



    public void init(@NonNull Context context){
        // Any Throwable is swallowed, for example the SecurityException from a missing phone-state
        // permission or a null service. imei then keeps its previous value, which is empty on the
        // first run.
        try{
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        }catch (Throwable throwable){

        }
        // A failure here likewise leaves androidId at its previous value; a null result becomes an
        // empty string in the getter.
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }catch (Throwable throwable){

        }

        //UMEng  oaid获取
        UMConfigure.getOaid(context, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String s) {
                // Runs after init has returned; a null value here is turned into an empty string
                // by getOaid.
                DeviceIdentifier.this.oaid=s;
            }
        });
    }



    public String getImei() {
        return StringUtils.nullToEmpty(imei);
    }


    public String getAndroidId() {
        return StringUtils.nullToEmpty(androidId);
    }


    public String getOaid() {
        return StringUtils.nullToEmpty(oaid);
    }
}
