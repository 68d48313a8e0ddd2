package com.welvavan.widget.emoInput;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welvavan.HTApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The faces used last, newest first, kept in memory and saved to preferences on request.
 */
public class FacePanelData
{
	private static final String PREFS = "face_panel";
	private static final String KEY_RECENT = "recent_emotion";
	private static final int MAX_RECENT = 20;
	private static FacePanelData instance;
	private final LinkedList<String> recent = new LinkedList<>();

	public static synchronized FacePanelData getInstance()
	{
		if (instance == null) {
			instance = new FacePanelData();
		}
		return instance;
	}

	private FacePanelData()
	{
		SharedPreferences prefs = prefs();
		String saved = prefs == null ? null : prefs.getString(KEY_RECENT, null);
		if (!TextUtils.isEmpty(saved)) {
			for (String code : saved.split(",")) {
				if (EmojiParser.getInstance().isFace(code)) {
					recent.add(code);
				}
			}
		}
	}

	private static SharedPreferences prefs()
	{
		Context context = HTApplication.getAppContext();
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public synchronized List<String> getRecentEmotions()
	{
		return new ArrayList<>(recent);
	}

	/** Moves the face to the front of the recent list; the list keeps the last 20. */
	public synchronized void addRecentEmotion(String code)
	{
		if (!EmojiParser.getInstance().isFace(code)) {
			return;
		}
		recent.remove(code);
		recent.addFirst(code);
		while (recent.size() > MAX_RECENT) {
			recent.removeLast();
		}
	}

	public synchronized void saveRecentEmotionToSharedPref()
	{
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			prefs.edit().putString(KEY_RECENT, TextUtils.join(",", recent)).apply();
		}
	}
}
