package com.welvavan.ui.bbs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer beside a forum's topic list: the forum's tags (choosing one filters the list through
 * the host's MenuCallbacks) and, when the forum allows searching, a search entry.
 */
public class TopicListMenuFragment extends Fragment {
    private static final String KEY_CAT_ID = "cat_id";

    public interface MenuCallbacks {
        void onTagSelected(long tagId);
    }

    private long catId;
    private final List<Long> tagIds = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private View searchEntry;
    private int searchLevel;

    public static TopicListMenuFragment newInstance(long catId) {
        TopicListMenuFragment fragment = new TopicListMenuFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_CAT_ID, catId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catId = getArguments() == null ? 0 : getArguments().getLong(KEY_CAT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_topic_list_menu_page, container, false);
        ListView list = (ListView) root.findViewById(R.id.lv_topic_menu_tags);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() instanceof MenuCallbacks) {
                    ((MenuCallbacks) getActivity()).onTagSelected(tagIds.get(position));
                }
            }
        });
        searchEntry = root.findViewById(R.id.tv_topic_menu_search);
        searchEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startTopicSearch(getActivity(), catId);
            }
        });
        searchEntry.setVisibility(searchLevel > 0 ? View.VISIBLE : View.GONE);
        return root;
    }

    /** Null lists clear the tags. */
    public void setTags(List<Long> ids, List<String> names) {
        tagIds.clear();
        titles.clear();
        if (ids != null && names != null) {
            tagIds.addAll(ids);
            titles.addAll(names.subList(0, Math.min(names.size(), ids.size())));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** A forum with a search level above 0 can be searched. */
    public void updateSearchLevel(int level) {
        searchLevel = level;
        if (searchEntry != null) {
            searchEntry.setVisibility(level > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
