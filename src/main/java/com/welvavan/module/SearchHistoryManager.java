/*
 * Keeps two most-recent-first lists of search keys, one for games and one for topics, each stored
 * as a JSON string array in DraftPrefs under its own key. The eagerly built singleton loads both
 * lists once in its constructor. After that, every add, clear or remove changes the in-memory list
 * and then rewrites that whole list to prefs. The getters return the live lists, so edits made
 * through them are saved only on the next write.
 */
package com.welvavan.module;

import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.utils.DraftPrefs;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryManager {

    private static final String TAG = "SearchHistoryHandler";
    /**
     * Applied only when a key not already present is inserted, by dropping the one element at
     * index 8; moving an existing key to the front keeps the size unchanged.
     */
    private static final int MAX_HISTORY_SIZE = 8;
    /**
     * Cutting comes before the duplicate check, so 'abcdefghijklmnop' and 'abcdefghijklxyz' both
     * become 'abcdefghijkl' and share one entry.
     */
    private static final int MAX_KEY_LENGTH = 12;
    private static final SearchHistoryManager INSTANCE = new SearchHistoryManager();

    private List<String> gameHistory = new ArrayList<>();
    private List<String> topicHistory = new ArrayList<>();

    /**
     * A missing prefs entry defaults to "[]". A string that fails to parse is logged and leaves
     * that list empty, and it does not stop the other list from loading.
     */
    private SearchHistoryManager() {
        // 获取游戏搜索的历史记录
        String gameSearchJson = DraftPrefs.getInstance().getString("game_search_history", "[]");
        if (!StringUtils.isEmpty(gameSearchJson)) {
            try {
                List<String> temp = JsonUtils.parseList(gameSearchJson, String.class);
                gameHistory.clear();
                if (!StringUtils.isEmptyList(temp))
                    gameHistory.addAll(temp);
            } catch (Exception e) {
                Logger.e(TAG, "getGameSearchHistoryList json err " + e);
            }
        }

        // 获取话题搜索的历史记录
        String topicSearchJson = DraftPrefs.getInstance().getString("topic_search_history", "[]");
        if (!StringUtils.isEmpty(topicSearchJson)) {
            try {
                List<String> temp = JsonUtils.parseList(topicSearchJson, String.class);
                topicHistory.clear();
                if (!StringUtils.isEmptyList(temp))
                    topicHistory.addAll(temp);
            } catch (Exception e) {
                Logger.e(TAG, "getTopicSearchHistoryList json err " + e);
            }
        }
    }

    public static SearchHistoryManager getInstance() {
        return INSTANCE;
    }

    public List<String> getGameHistory() {
        return gameHistory;
    }

    public List<String> getTopicHistory() {
        return topicHistory;
    }

    /**
     * Example: with [a, b, c], adding b gives [b, a, c]. With eight entries, a new key makes nine
     * and the old last entry is removed. A key rejected by isEmpty returns before any change or
     * write.
     */
    public void addGameHistory(String key) {
        if (StringUtils.isEmpty(key)) {
            return;
        }

        // A key over 12 characters keeps only its first 12.
        if (key.length() > MAX_KEY_LENGTH) {
            key = key.substring(0, MAX_KEY_LENGTH);
        }

        if (gameHistory.contains(key)) {
            // The String argument selects remove(Object), so this deletes the first equal entry
            // rather than treating the key as an index.
            gameHistory.remove(key);
            gameHistory.add(0, key);
        } else {
            gameHistory.add(0, key);
            if (gameHistory.size() > MAX_HISTORY_SIZE) {
                gameHistory.remove(MAX_HISTORY_SIZE);
            }
        }

        String value = JsonUtils.toJson(gameHistory);
        DraftPrefs.getInstance().putString("game_search_history", value);
    }

    public void addTopicHistory(String key) {
        if (StringUtils.isEmpty(key)) {
            return;
        }

        if (key.length() > MAX_KEY_LENGTH) {
            key = key.substring(0, MAX_KEY_LENGTH);
        }
        if (topicHistory.contains(key)) {
            topicHistory.remove(key);
            topicHistory.add(0, key);
        } else {
            topicHistory.add(0, key);
            if (topicHistory.size() > MAX_HISTORY_SIZE) {
                topicHistory.remove(MAX_HISTORY_SIZE);
            }
        }

        String value = JsonUtils.toJson(topicHistory);
        DraftPrefs.getInstance().putString("topic_search_history", value);
    }

    public void clearGameHistory() {
        gameHistory.clear();
        DraftPrefs.getInstance().putString("game_search_history", JsonUtils.toJson(gameHistory));
    }

    public void clearTopicHistory() {
        topicHistory.clear();
        DraftPrefs.getInstance().putString("topic_search_history", JsonUtils.toJson(topicHistory));
    }

    /**
     * An out-of-range index makes ArrayList.remove throw before the prefs write, which leaves the
     * stored copy unchanged.
     */
    public void removeGameHistoryAt(int index) {
        gameHistory.remove(index);
        DraftPrefs.getInstance().putString("game_search_history", JsonUtils.toJson(gameHistory));
    }

    public void removeTopicHistoryAt(int index) {
        topicHistory.remove(index);
        DraftPrefs.getInstance().putString("topic_search_history", JsonUtils.toJson(topicHistory));
    }
}
