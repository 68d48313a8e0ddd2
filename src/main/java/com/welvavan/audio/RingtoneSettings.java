/*
 * Sets ringtones for calls, messages, alarms and single contacts, and lists the system's
 * ringtones. The file-based setters register the audio file in MediaStore, reusing a row for the
 * same path or inserting one, then make its content URI the default for the chosen type; the
 * URI-based setters skip the media step. Every path that sets a system default first checks the
 * WRITE_SETTINGS grant and shows a dialog leading to the system settings screen when it is
 * missing. System rings are queried through RingtoneManager and cached in the singleton's list.
 */
package com.welvavan.audio;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.webkit.MimeTypeMap;

import com.skin.theme.ThemeUtils;
import com.welvavan.resource.R;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.utils.AppStorageUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.dialog.message.ThreeChoiceDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 铃声设置相关
 */
public class RingtoneSettings {

    private static final String TAG = "AudioSetting";

    /**
     * Private type keys passed into setRingtoneFile. The switch there maps each key to a
     * RingtoneManager type and a public media folder; TYPE_ALARM is only compared within this
     * class.
     */
    private static final int TYPE_RINGTONE = RingtoneManager.TYPE_RINGTONE;
    private static final int TYPE_NOTIFICATION = RingtoneManager.TYPE_NOTIFICATION;
    private static final int TYPE_ALARM = 3;

    private static RingtoneSettings instance;
    /**
     * Filled by loadSystemRings and reused by later calls once it has entries.
     */
    private List<RingInfo> ringInfos = new ArrayList<>();

    /**
     * Lazily creates the shared instance; the cached ringInfos live as long as it does.
     */
    public static RingtoneSettings getInstance() {
        if (instance == null) {
            instance = new RingtoneSettings();
        }
        return instance;
    }

    private RingtoneSettings() {
    }

    /**
     * 设置铃声文件
     *
     * @param requestRwPermissionTip 申请读写内存卡权限的提示语
     * @param toastStr               铃声设置成功的提示语
     */
    private void setRingtoneFile(@NonNull Activity context,
                                 @NonNull String filePath,
                                 int audioType,
                                 @NonNull String requestRwPermissionTip,
                                 @NonNull String toastStr) {
        // Order matters: the WRITE_SETTINGS grant is checked first, then storage access. If either
        // is missing, the call only prompts and nothing is set, so the caller has to call again
        // once access is granted.
        if (needsWriteSettingsPermission(context)) {
            showWriteSettingsDialog(context);
        } else if (!AppStorageUtils.hasReadWritePermission(context)) {
            AppStorageUtils.requestReadWritePermission(context, requestRwPermissionTip, 1);
        } else {
            File sdfile = new File(filePath);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, sdfile.getName());
            // Takes the text after the last dot, e.g. "song.mp3" gives "mp3". A name without a dot
            // gives the whole name, because lastIndexOf returns -1.
            String extension = sdfile.getName().substring(sdfile.getName().lastIndexOf('.') + 1);
            values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
            values.put(MediaStore.MediaColumns.SIZE, sdfile.length());
            // All four flags start false, so only the one matching audioType is set true below.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // These stay 0 and null unless audioType is one of the three keys the switch handles.
            int targetType = 0;
            String ringDir = null;
            switch (audioType) {
                case TYPE_RINGTONE:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    targetType = RingtoneManager.TYPE_RINGTONE;
                    ringDir = Environment.DIRECTORY_RINGTONES;
                    break;
                case TYPE_NOTIFICATION:
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    targetType = RingtoneManager.TYPE_NOTIFICATION;
                    ringDir = Environment.DIRECTORY_NOTIFICATIONS;
                    break;
                case TYPE_ALARM:
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    targetType = RingtoneManager.TYPE_ALARM;
                    ringDir = Environment.DIRECTORY_ALARMS;
                    break;
                default:
                    new UnsupportedOperationException("unsupported audio type " + audioType);
                    break;
            }
            // From Q an app with scoped storage may not set _data: the row gets its own file in the folder of its
            // type, and the ring's bytes are copied into it after the insert.
            if (AndroidVersion.isAtLeastApi29()) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, ringDir);
            } else {
                values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
            }

            // Chooses the internal or external audio table from the file's path.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
            Uri mNewUri = null;
            Cursor cursor = context.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{sdfile.getAbsolutePath()}, null);
            // A row whose DATA already equals this path is reused, so setting the same file twice
            // does not add a second media entry.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                mNewUri = ContentUris.withAppendedId(uri, id);
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }

            if (mNewUri == null) {
                // On API 29 and later the new row gets its own file, so the source file's bytes
                // are copied into it.
                mNewUri = context.getContentResolver().insert(uri, values);
                if (AndroidVersion.isAtLeastApi29()) {
                    try (InputStream in = new FileInputStream(sdfile);
                         OutputStream out = context.getContentResolver().openOutputStream(mNewUri)) {
                        FileUtils.copy(in, out);
                    } catch (IOException e) {
                        Logger.e(TAG, "copy ring failed " + e);
                        // A half-written row is removed and the default is left unchanged.
                        if (mNewUri != null) {
                            context.getContentResolver().delete(mNewUri, null, null);
                        }
                        return;
                    }
                }
            }

            // Points the chosen default at the media row's content URI, not at the file path.
            RingtoneManager.setActualDefaultRingtoneUri(context, targetType, mNewUri);
            ToastUtil.showShortToastIn(context, toastStr);
        }
    }

    /**
     * 设置来电铃声
     */
    public void setCallRingtone(Activity context, String filePath) {
        // Supplies the call-ring permission tip and success toast; the work happens in
        // setRingtoneFile.
        setRingtoneFile(context, filePath, TYPE_RINGTONE,
                context.getString(R.string.set_tone_ring_rw_permission_tip),
                "来电铃声设置成功！");
    }

    /**
     * 通过uri设置来电铃声
     */
    public void setCallRingtoneUri(Context context, Uri uri) {
        // The URI is used as given, with no MediaStore lookup and no storage check; only the
        // WRITE_SETTINGS grant is needed.
        if (needsWriteSettingsPermission(context)) {
            showWriteSettingsDialog(context);
        } else {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            ToastUtil.showShortToastIn(context, "来电铃声设置成功！");
        }
    }

    /**
     * 设置短信铃声
     */
    public void setSmsRingtone(Activity context, String filePath) {
        // Same file flow as setCallRingtone, for the notification default.
        setRingtoneFile(context, filePath, TYPE_NOTIFICATION,
                context.getString(R.string.set_sms_ring_rw_permission_tip),
                "短信铃声设置成功！");
    }

    /**
     * 通过Uri设置短信铃声
     */
    public void setSmsRingtoneUri(Context context, Uri uri) {
        // Same flow as setCallRingtoneUri, for the notification default.
        if (needsWriteSettingsPermission(context)) {
            showWriteSettingsDialog(context);
        } else {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
            ToastUtil.showShortToastIn(context, "短信铃声设置成功！");
        }
    }

    /**
     * 设置闹钟铃声
     */
    public void setAlarmRingtone(Activity context, String filePath) {
        // Same file flow as setCallRingtone, for the alarm default.
        setRingtoneFile(context, filePath, TYPE_ALARM,
                context.getString(R.string.set_alarm_ring_rw_permission_tip),
                "闹钟铃声设置成功！");
    }

    /**
     * 通过Uri设置闹钟铃声
     */
    public void setAlarmRingtoneUri(Context context, Uri uri) {
        // Same flow as setCallRingtoneUri, for the alarm default.
        if (needsWriteSettingsPermission(context)) {
            showWriteSettingsDialog(context);
        } else {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
            ToastUtil.showShortToastIn(context, "闹钟铃声设置成功！");
        }
    }

    /**
     * 设置联系人铃声
     */
    public boolean setContactRingtone(Activity context, String filePath, long contactId) {
        // Unlike setRingtoneFile, no permission is checked here, and DATA is set on every API
        // level.
        File filePath2 = new File(filePath);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, filePath2.getAbsolutePath());
        String limitFileName;
        String extraName = "";
        // The extension keeps its dot and is taken only when a dot appears after the first
        // character, so ".hidden" gets none.
        if (filePath2.getName().indexOf(".") > 0) {
            extraName = filePath2.getName().substring(filePath2.getName().lastIndexOf(".")); //".mp3"
        }
        // Titles are capped. Names under 20 characters stay whole, and longer ones keep their
        // first 20 characters plus the extension, e.g. "my_favourite_song_remix_2.mp3" becomes
        // "my_favourite_song_re.mp3".
        if (filePath2.getName().length() < 20) {
            limitFileName = filePath2.getName();
        } else {
            limitFileName = filePath2.getName().substring(0, 20) + extraName;
        }
        values.put(MediaStore.MediaColumns.TITLE, limitFileName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filePath2.getName());
        values.put(MediaStore.MediaColumns.SIZE, filePath2.length());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePath);

        Uri newUri = null;
        // Reads every row of the audio table and compares DATA with the absolute path in Java; the
        // first match is reused.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    if (data.equals(filePath2.getAbsolutePath())) {
                        newUri = ContentUris.withAppendedId(uri, id);
                        Logger.logFormat(TAG, "setContactRing cursor uri %s, data %s ", newUri, data);
                        break;
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }


        if (newUri == null) {
            // false is returned only when no row matched and the insert gave no URI.
            newUri = context.getContentResolver().insert(uri, values);
            if (newUri == null) {
                return false;
            }
        }
        ContentValues contactValues = new ContentValues();
        String newUriStr = newUri.toString();
        contactValues.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, newUriStr);
        // Stores the media URI as the custom ringtone of the contact whose _ID equals contactId.
        // true is returned however many rows this update changes.
        context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI,
                contactValues,
                ContactsContract.Contacts._ID + " = " + String.valueOf(contactId),
                null);
        return true;
    }

    /**
     * 加载系统铃声
     */
    public List<RingInfo> loadSystemRings() throws Exception {
        List<RingInfo> ringInfos;
        // A non-empty cache skips the query, so this instance does not see later changes to the
        // system ringtones.
        if (!StringUtils.isEmpty(this.ringInfos)) {
            ringInfos = this.ringInfos;
        } else {
            ringInfos = new ArrayList<>();
            Map<Uri, String> map = queryRingtones(RingtoneManager.TYPE_ALL);
            int i = 0;
            // Ids count from 1 in the HashMap's iteration order, which is not the cursor order.
            for (Uri uri : map.keySet()) {
                RingInfo ringInfo = new RingInfo();
                ringInfo.setName(map.get(uri));
                ringInfo.setId(++i);
                ringInfo.setIntro("系统铃声");
                String downUrl = uri.toString();
                ringInfo.setDownUrl(downUrl);
                ringInfo.setPlaying(false);
                ringInfo.setEverClick(false);
                ringInfos.add(ringInfo);
            }
            // An empty result is cached too, but an empty cache makes the next call query again.
            this.ringInfos = ringInfos;
        }

        return ringInfos;
    }

    /**
     * 检索系统铃声
     */
    public Map<Uri, String> queryRingtones(int type) {
        Map<Uri, String> resArr = new HashMap<>();
        // Uses the application context, so no activity is needed.
        RingtoneManager manager = new RingtoneManager(AppConfig.getInstance().getAppContext());
        manager.setType(type);
        Cursor cursor = manager.getCursor();
        int count = cursor.getCount();
        cursor.moveToFirst();
        for (int i = 0; i < count; i++) {
            // Column 1 is RingtoneManager's title column; an empty title gets a placeholder name.
            String ringTitle = cursor.getString(1);
            if (StringUtils.isEmpty(ringTitle)) {
                ringTitle = "未知名字";
            }
            // getRingtoneUri(i) reads position i of the manager's cursor, and moveToNext keeps the
            // cursor in step with the loop. Entries with an equal URI collapse into one map key,
            // and the last title wins.
            Uri uri = manager.getRingtoneUri(i);
            resArr.put(uri, ringTitle);
            cursor.moveToNext();
        }
        cursor.close();
        return resArr;
    }

    public boolean needsWriteSettingsPermission(Context context) {
        // True only on API 23 and later, when the app may not write system settings.
        if (AndroidVersion.isAtLeastApi23() && !Settings.System.canWrite(context)) {
            return true;
        } else {
            return false;
        }
    }

    public void showWriteSettingsDialog(Context context) {
        // Below API 23 nothing is shown, and needsWriteSettingsPermission never returns true
        // there.
        if (AndroidVersion.isAtLeastApi23()) {
            final ThreeChoiceDialog dialog = new ThreeChoiceDialog(context);
            dialog.setTitleVisible(false);
            dialog.setMessage("需要开启系统权限，才能设置铃声");
            dialog.setLeftChoiceText(context.getString(R.string.cancel));
            dialog.setRightChoiceText(context.getString(R.string.confirm));
            dialog.setLeftChoiceColor(ThemeUtils.getColor(context, R.attr.textColorTertiaryNew));
            dialog.setRightChoiceColor(ThemeUtils.getColor(context, R.attr.textColorDialogTitle));

            dialog.setCallback(new ThreeChoiceDialog.ChoiceCallback() {
                @Override
                public void onLeftChoice() {
                    dialog.dismiss();
                }

                @Override
                public void onCenterChoice() {
                }

                @Override
                public void onRightChoice() {
                    // Opens the system screen where this package can be allowed to modify system
                    // settings, then closes the dialog.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });

            dialog.showDialog();
        }
    }

}
