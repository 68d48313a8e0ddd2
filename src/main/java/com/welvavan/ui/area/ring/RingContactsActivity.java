/*
 * Shows the device's phone contacts and SIM entries in a list grouped by first letter, so the user
 * can pick several contacts and give each one the ringtone at the path passed in the extras.
 * onCreate reads the extras, builds the views, and then either asks for contacts permissions or
 * starts loadContacts right away. Loading runs on a background thread that fills the shared
 * contacts list with one map per row. It then posts back to the main thread to sort the list and
 * build ContactsAdapter. The adapter fills letterPositions and sectionTitles, which LetterListener
 * uses to jump the list and flash a floating letter overlay. Row taps toggle ids in
 * selectedContactIds, and the commit button sets the ringtone for every id in that set.
 */
package com.welvavan.ui.area.ring;

import com.welvavan.share.util.PinyinParser;
import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.audio.RingtoneSettings;
import com.welvavan.resources.R;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.utils.StringHelper;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.logger.Logger;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.utils.AppStorageUtils;
import com.welvavan.utils.ToastUtil;

import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RingContactsActivity extends HTBaseThemeActivity {
    private static final String TAG = "RingContactsActivity";

    Activity activity = null;
    private String ringPath;
    private RingInfo ringInfo;

    private TitleBar titleBar;
    private LinearLayout loadingView;
    private Button cancelButton;
    private Button commitButton;

    /**
     * Column indices into contactColumns below; they must match the order of that array, since
     * both cursors read fields by position.
     */
    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_NUMBER = 1;
    private static final int COLUMN_PHOTO_ID = 2;
    private static final int COLUMN_CONTACT_ID = 3;
    /** 联系人提取的字段 */
    private static final String[] contactColumns = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

    /**
     * One map per list row, with keys "Name", "phoneNumber", "contactPhoto", "Sort" and
     * "contactId"; SIM rows get no "contactId" key.
     */
    private ArrayList<Map<String, Object>> contacts = new ArrayList<>();
    private ArrayList<String> nameList = new ArrayList<>();
    private ArrayList<String> numberList = new ArrayList<>();
    private ArrayList<Bitmap> contactPhotos = new ArrayList<>();

    private HashSet<Long> contactIds = new HashSet<>();
    /**
     * Contact ids ticked in the list; the commit button reads it and row clicks add or remove
     * entries, so ids are Long values taken from the row maps.
     */
    private HashSet<Long> selectedContactIds = new HashSet<>();

    MyLetterListView letterListView = null;
    ListView mListView = null;
    private BaseAdapter adapter;
    private TextView overlayText;
    /**
     * Maps a first-letter key to the index of the first adapter row with that key;
     * ContactsAdapter's constructor rebuilds it.
     */
    private HashMap<String, Integer> letterPositions;
    private HideOverlayTask hideOverlayTask;
    /**
     * Same length as the adapter's item list; holds the key only at the first row of each letter
     * group and null elsewhere.
     */
    private String[] sectionTitles;
    private Handler handler;

    private String[] contactPermissions = new String[]{
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_contacts);

        // Bound to the main looper so the background loader and the overlay timer can post UI work
        // to it.
        handler = new Handler(Looper.getMainLooper());

        Bundle bundle = this.getIntent().getExtras();
        ringPath = bundle.getString("path");
        ringInfo = (RingInfo) bundle.getParcelable("info");

        initViews();

        // Request code 1 is the one onRequestPermissionsResult answers with a contact load; if
        // nothing is denied the load starts at once.
        String[] checkPermission = AppStorageUtils.getDeniedPermissions(this, contactPermissions);
        if (StringHelper.arrayLength(checkPermission) > 0) {
            String description = getString(R.string.ring_contacts_permission_tip);
            AppStorageUtils.requestPermissions(activity, description, checkPermission, 1);
        } else {
            loadContacts();
        }
        // These are set after the load may have started, but they are read only on the main
        // thread, after onCreate has returned.
        letterPositions = new HashMap<>();
        hideOverlayTask = new HideOverlayTask();
        addOverlay();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the first result is checked, i.e. the first permission that was denied; if it
            // is refused, nothing loads and the list stays empty.
            if (StringHelper.intArrayLength(grantResults) > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending HideOverlayTask and any queued load result, so neither touches views
        // after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The overlay was added straight to the WindowManager, so it has to be removed here or the
        // window stays attached; the parent check skips removal if it was never attached.
        if (overlayText != null && overlayText.getParent() != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlayText);
        }
    }

    private void loadContacts() {
        loadingView.setVisibility(View.VISIBLE);

        // Phone and SIM queries plus photo decoding happen off the main thread; loadingView stays
        // visible until the posted runnable hides it.
        AsyncTaskCenter.getInstance().runInDedicatedThread(new Runnable() {
            @Override
            public void run() {
                loadPhoneContacts();

                try {
                    // SIM access can fail on some devices; a failure is only logged, so the phone
                    // contacts still show.
                    loadSimContacts();
                } catch (Exception e) {
                    Logger.e(TAG, "getSIMContacts error " + e);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        Comparator comp = new SortComparator();
                        // Sorting compares only the one-letter "Sort" key; Collections.sort is
                        // stable, so rows with the same letter keep the order the queries
                        // returned.
                        Collections.sort(contacts, comp);
                        // On the first load the adapter is built from the sorted list; on later
                        // loads only a refresh is requested.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            setupAdapter(contacts);
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        // activity must be set here before onCreate uses it to request permissions.
        activity = this;
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutRes(R.layout.layout_title_game_spec);
        TextView tv = (TextView) titleBar.findViewById(R.id.header_title);
        tv.setText("联系人");
        View container = titleBar.findViewById(R.id.rl_header_back);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingView = (LinearLayout) findViewById(R.id.ll_loading);

        mListView = (ListView) findViewById(R.id.listview_contacts);
        letterListView = (MyLetterListView) findViewById(R.id.ContactLetterListView);
        letterListView.setOnLetterSelectedListener(new LetterListener());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        commitButton = (Button) findViewById(R.id.btn_commit);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection stops here with a message and leaves the screen open.
                if (selectedContactIds.isEmpty()) {
                    ActivityLauncher.showMessage(activity, "请选择联系人！");
                    return;
                }
                if (!AppStorageUtils.hasReadWritePermission(activity)) {
                    String content = activity.getString(R.string.set_contact_ring_rw_permission_tip);
                    // This uses its own request code, so its result does not reload the contacts
                    // in onRequestPermissionsResult.
                    AppStorageUtils.requestReadWritePermission(activity, content, 2);
                    return;
                }
                Iterator<Long> it = selectedContactIds.iterator();
                boolean isSucc = true;
                // The write-settings dialog replaces the whole commit, so the user has to tap
                // commit again after granting it.
                if (it.hasNext() && RingtoneSettings.getInstance().needsWriteSettingsPermission(activity)) {
                    RingtoneSettings.getInstance().showWriteSettingsDialog(activity);
                    return;
                }
                // isSucc stays true only if the ringtone was set for every selected contact.
                while (it.hasNext()) {
                    // The call comes before && so that a failure does not short-circuit the rest;
                    // each remaining contact is still attempted.
                    isSucc = RingtoneSettings.getInstance().setContactRingtone(activity, ringPath, it.next().longValue()) && isSucc;
                }
                if (isSucc) {
                    ToastUtil.showShortToastIn(activity, "铃声已被设置为联系人个性铃声");
                } else {
                    ToastUtil.showShortToastIn(activity, "铃声设置为联系人个性铃声失败");
                }
                // The screen closes after a commit attempt whether or not it succeeded.
                finish();
            }
        });
    }

    private void setupAdapter(List<Map<String, Object>> contacts) {
        // Rows without "contactId" (the SIM entries) are dropped here because a ringtone can be
        // set only by contact id; the section tables are then built from this filtered list.
        if (contacts != null) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> item : contacts) {
                Object idObj = item.get("contactId");
                if (idObj != null) {
                    items.add(item);
                }
            }
            adapter = new ContactsAdapter(this, items);
            mListView.setAdapter(adapter);
        }
    }

    private void addOverlay() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The overlay starts invisible and is shown only while a letter is being picked.
        overlayText = (TextView) inflater.inflate(R.layout.overlay, null);
        overlayText.setVisibility(View.INVISIBLE);
        // Not focusable and not touchable, so the floating letter never takes key focus or blocks
        // touches on the list under it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlayText, lp);
    }

    private void loadPhoneContacts() {
        ContentResolver resolver = activity.getContentResolver();
        Cursor phoneCursor = resolver
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contactColumns, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                Map<String, Object> item = new HashMap<>();

                String name = phoneCursor.getString(COLUMN_NAME);
                // The key is the first character of the parser's result, uppercased; for example a
                // result starting with "b" gives "B".
                String sortName = PinyinParser.getInstance().copyTrimmed(name);
                sortName = sortName.toUpperCase().substring(0, 1);

                // Digit keys are grouped under "#"; for example a result beginning with "7" gives
                // "#".
                if (sortName.equals("0") || sortName.equals("1") || sortName.equals("2") || sortName.equals("3")
                        || sortName.equals("4") || sortName.equals("5") || sortName.equals("6") || sortName.equals("7")
                        || sortName.equals("8") || sortName.equals("9")) {
                    sortName = "#";
                }

                String phoneNumber = phoneCursor.getString(COLUMN_NUMBER);
                // Rows without a number are skipped, so a contact with several phone rows appears
                // once per non-empty number.
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }
                Long contactid = phoneCursor.getLong(COLUMN_CONTACT_ID);
                Long photoid = phoneCursor.getLong(COLUMN_PHOTO_ID);

                contactIds.add(contactid);

                // 获取图片
                Bitmap contactPhoto;
                // A positive photo id means the contact has a picture, which is read by contact
                // id; otherwise the bundled default icon is decoded.
                if (photoid > 0) {
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
                    contactPhoto = BitmapFactory.decodeStream(input);
                } else {
                    contactPhoto = BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_ring_contact_photo_green);
                }

                item.put("Name", name);
                item.put("phoneNumber", phoneNumber);
                item.put("contactPhoto", contactPhoto);
                item.put("Sort", sortName);
                item.put("contactId", contactid);
                contacts.add(item);
            }
            phoneCursor.close();
        }
    }

    private void loadSimContacts() throws Exception {
        ContentResolver resolver = activity.getContentResolver();

        // SIM entries are read from this provider with the same projection; they always get the
        // default icon and no contact id.
        Uri uri = Uri.parse("content://icc/adn");
        Cursor phoneCursor = resolver.query(uri, contactColumns, null, null, null);
        if (phoneCursor != null) {
            // The finally block closes the cursor even when reading a row throws, and the
            // exception then reaches loadContacts' catch.
            try {
            while (phoneCursor.moveToNext()) {
                Map<String, Object> item = new HashMap<>();

                String phoneNumber = phoneCursor.getString(COLUMN_NUMBER);
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }
                String name = phoneCursor.getString(COLUMN_NAME);
                String sortName = PinyinParser.getInstance().copyTrimmed(name);
                sortName = sortName.toUpperCase().substring(0, 1);

                if (sortName.equals("0") || sortName.equals("1") || sortName.equals("2") || sortName.equals("3")
                        || sortName.equals("4") || sortName.equals("5") || sortName.equals("6") || sortName.equals("7")
                        || sortName.equals("8") || sortName.equals("9")) {
                    sortName = "#";
                }

                Bitmap contactPhoto = BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_ring_contact_photo_green);

                item.put("Name", name);
                item.put("phoneNumber", phoneNumber);
                item.put("contactPhoto", contactPhoto);
                item.put("Sort", sortName);

                contacts.add(item);
            }
            } finally {
                phoneCursor.close();
            }
        }
    }

    private class LetterListener implements MyLetterListView.OnLetterSelectedListener {
        @Override
        public void onLetterSelected(String s) {
            // Only letters that begin a group are in letterPositions; letters with no contacts are
            // ignored.
            if (letterPositions.get(s) != null) {
                int position = letterPositions.get(s);
                mListView.setSelection(position);
                // sectionTitles is non-null at this index because the constructor sets both tables
                // for the same row.
                overlayText.setText(sectionTitles[position]);
                overlayText.setVisibility(View.VISIBLE);

                // Removing the pending hide before posting restarts the 1000 ms timer, so after
                // picking "B" and then "C" within a second, the overlay stays until one second
                // after "C".
                handler.removeCallbacks(hideOverlayTask);
                handler.postDelayed(hideOverlayTask, 1000);
            }
        }
    }

    private class HideOverlayTask implements Runnable {
        @Override
        public void run() {
            // GONE instead of the starting INVISIBLE; either way the overlay takes no space in its
            // own window.
            overlayText.setVisibility(View.GONE);
        }
    }

    private class ContactsAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Map<String, Object>> items;

        /**
         * Builds the section tables from the sorted list; for keys [A, A, B], letterPositions
         * becomes {A=0, B=2} and sectionTitles becomes [A, null, B].
         */
        public ContactsAdapter(Context context, List<Map<String, Object>> list) {
            inflater = LayoutInflater.from(context);
            items = list;
            letterPositions = new HashMap<>();
            sectionTitles = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = list.get(i).get("Sort").toString();
                // 上一个汉语拼音首字母，如果不存在为" "
                String previewStr = (i - 1) >= 0 ? list.get(i - 1).get("Sort").toString() : " ";
                // The " " sentinel for row 0 never equals a one-character key, so the first row
                // always starts a section.
                if (!previewStr.equals(currentStr)) {
                    String name = list.get(i).get("Sort").toString();
                    letterPositions.put(name, i);
                    sectionTitles[i] = name;
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_ring_contacts, null);
                holder = new ViewHolder();
                holder.alphaView = (TextView) convertView.findViewById(R.id.alpha);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.phoneView = (TextView) convertView.findViewById(R.id.phone);
                holder.selectView = (ImageView) convertView.findViewById(R.id.iv_contacts_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(items.get(position).get("Name").toString());
            holder.phoneView.setText(items.get(position).get("phoneNumber").toString());

            // 判断显示首字母A-Z还是#
            String currentStr = items.get(position).get("Sort").toString();
            // The same first-of-group test as in the constructor decides whether the row's letter
            // header shows; for keys [A, A, B], rows 0 and 2 show a header.
            String previewStr = (position - 1) >= 0 ? items.get(position - 1).get("Sort").toString() : " ";
            if (!previewStr.equals(currentStr)) {
                holder.alphaView.setVisibility(View.VISIBLE);
                holder.alphaView.setText(currentStr);
            } else {
                holder.alphaView.setVisibility(View.GONE);
            }

            // The map value is a Long, so contains matches the Long ids stored in
            // selectedContactIds.
            if (selectedContactIds.contains(items.get(position).get("contactId"))) {
                holder.selectView.setImageResource(R.drawable.icon_ring_contacts_selected);
            } else {
                holder.selectView.setImageResource(R.drawable.icon_ring_contacts_unselected);
            }
            // The listener is set again on every bind so that a recycled row view toggles the
            // contact at its current position, not at an earlier one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> contact = items.get(position);
                    Object idObj = contact.get("contactId");
                    // Rows without an id cannot be selected; a tap on one does nothing.
                    if (idObj == null) {
                        return;
                    }
                    if (selectedContactIds.contains(idObj)) {
                        selectedContactIds.remove(idObj);
                    } else {
                        selectedContactIds.add((Long) idObj);
                    }
                    // A full refresh redraws the row's selection icon from selectedContactIds.
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView alphaView;
            TextView nameView;
            TextView phoneView;
            ImageView selectView;
        }
    }

    /**
     * Compares the "Sort" strings of two row maps with an English collator instead of plain String
     * order.
     */
    public class SortComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Map<String, Object> c1 = (Map<String, Object>) o1;
            Map<String, Object> c2 = (Map<String, Object>) o2;
            Comparator cmp = Collator.getInstance(Locale.ENGLISH);
            return cmp.compare(c1.get("Sort"), c2.get("Sort"));
        }
    }

}
