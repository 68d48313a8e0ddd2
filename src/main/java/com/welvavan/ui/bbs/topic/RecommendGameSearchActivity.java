/*
 * Lets the user search for a game by keyword and returns the chosen game to the caller as a result
 * extra. Each non-blank edit sends a fuzzy request and fills the list with suggestions. The search
 * icon, the keyboard's search action or a tapped suggestion sends a paged full search instead.
 * Both kinds of request record currentKey, and the event handler drops any response whose key no
 * longer matches it, so only the latest request updates the list. searchInfo holds the accumulated
 * full results and gates paging; it is nulled whenever suggestions or an empty box take over.
 */
package com.welvavan.ui.bbs.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.topic.RecommendGameInfo;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.module.home.SearchInfo;
import com.welvavan.module.home.SearchKeyInfo;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.utils.LoadMoreScrollListener;
import com.welvavan.utils.ThemeDressUp;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.ThemeTitleBar;

import java.util.ArrayList;
import java.util.List;

// 用于游戏推荐列表的的游戏搜索页面
public class RecommendGameSearchActivity extends HTBaseThemeActivity {
  /**
   * Intent extra key under which the chosen RecommendGameInfo is returned along with RESULT_OK.
   */
  public static final String EXTRA_RESULT_GAME = "PARAM_RECOMMEND_GAME_SEARCH_RESULT";

  /**
   * Kept as a field so the anonymous listeners and the event handler can reach the activity for
   * resources, toasts and theme calls.
   */
  private Activity activity;

  private ThemeTitleBar titleBar;
  private ImageButton backButton;
  private ImageView clearButton, searchButton;

  private EditText searchEdit;
  private TextView emptyTipView;
  private ListView gameListView;

  private RecommendGameSearchAdapter adapter;
  private SearchInfo searchInfo;
  private LoadMoreScrollListener loadMoreListener;

  /**
   * Key of the most recent request, fuzzy or full; a response carrying any other key is ignored.
   */
  private String currentKey;
  /**
   * Page size sent with every full search, and also the threshold used to tell a first page from a
   * load-more response.
   */
  private final int PAGE_SIZE = 20;
  /**
   * Makes focus and the keyboard requests happen only on the first resume, not each time the page
   * returns to the front.
   */
  private boolean firstResume = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
    setContentView(R.layout.activity_recommend_game_search);
    // Registered before any request can be sent and removed in onDestroy.
    EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    // Order matters: views are found first, then the title bar. The adapter and loadMoreListener
    // are built before initListeners uses them, and the theme comes last because it styles buttons
    // found in initTitleBar.
    initViews();
    initTitleBar();
    initAdapter();
    initListeners();
    initTheme();
  }

  private void initViews() {
    titleBar = (ThemeTitleBar) findViewById(R.id.title_bar);
    emptyTipView = (TextView)findViewById(R.id.tv_search_empty_tip);
    gameListView = (ListView) findViewById(R.id.rlv_game_list);
  }

  private void initTitleBar() {
    titleBar.setLeftLayoutRes(R.layout.home_left_btn);
    // The center layout supplies the search box and the search icon looked up below.
    titleBar.setCenterLayoutRes(R.layout.home_searchbar2);
    titleBar.findViewById(R.id.header_title).setVisibility(View.GONE);
    searchButton = (ImageView) titleBar.findViewById(R.id.imgSearch);
    searchButton.setVisibility(View.VISIBLE);
    searchButton.setOnClickListener(clickListener);

    backButton = (ImageButton) titleBar.findViewById(R.id.ImageButtonLeft);
    backButton.setVisibility(View.VISIBLE);
    backButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleBack));
    backButton.setOnClickListener(clickListener);

    clearButton = (ImageView) findViewById(R.id.imgClear);
    clearButton.setOnClickListener(clickListener);
    searchEdit = (EditText) titleBar.findViewById(R.id.edtSearch);
    searchEdit.setHint("输入应用名称/关键字");
    searchEdit.addTextChangedListener(textWatcher);
    // The keyboard's search action takes the same path as the search icon; other actions fall
    // through to default handling.
    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          searchByInput();
          return true;
        }
        return false;
      }
    });
  }

  private void initAdapter() {
    adapter = new RecommendGameSearchAdapter(activity);
    gameListView.setAdapter(adapter);
    // Built here so initListeners can attach its callbacks and install it as the list's scroll
    // listener.
    loadMoreListener = new LoadMoreScrollListener(gameListView);
  }

  private void initListeners() {
    adapter.setOnItemClickListener(new RecommendGameSearchAdapter.RecommendGameSearchListener() {
      @Override
      public void onFuzzyWordSelected(String fuzzyWord) {
        if (!StringUtils.isEmpty(fuzzyWord)) {
          searchEdit.removeTextChangedListener(textWatcher);
          searchEdit.setText(fuzzyWord);
          searchEdit.addTextChangedListener(textWatcher);
          clearButton.setVisibility(View.VISIBLE);
          searchEdit.setSelection(fuzzyWord.length());
          DensityUtils.hideKeyboard(searchEdit);
          // The text watcher is detached during setText, so no fuzzy request goes out for the
          // same word alongside this full search.
          search(fuzzyWord, 0);
        }
      }

      @Override
      public void onGameSelected(@NonNull RecommendGameInfo recommendGameInfo) {
        // 返回game结果
        Intent intent = new Intent();
        // The chosen game travels back to the caller under EXTRA_RESULT_GAME, and the page closes.
        intent.putExtra(EXTRA_RESULT_GAME, recommendGameInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });

    loadMoreListener.setOnLoadMoreListener(new LoadMoreScrollListener.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        if (!StringUtils.isEmpty(currentKey)) {
          // The next page starts at the start value stored from the last accepted response, or at
          // 0 when no result is stored.
          int start = searchInfo == null ? 0 : searchInfo.start;
          search(currentKey, start);
        }
      }

      @Override
      public boolean canLoadMore() {
        // Paging is allowed only with a current key, a stored full result and a positive more
        // value. Otherwise the listener is reset and false is returned, for example after
        // suggestions have set searchInfo to null.
        if (StringUtils.isEmpty(currentKey)) {
          loadMoreListener.reset();
        } else if (searchInfo == null) {
          loadMoreListener.reset();
        } else {
          return searchInfo.more > 0;
        }
        return false;
      }
    });
    gameListView.setOnScrollListener(loadMoreListener);
  }

  private void initTheme() {
    applyTheme();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (firstResume) {
      searchEdit.requestFocus();
      DensityUtils.showKeyboard(searchEdit, 500L);
      firstResume = false;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Balances the registration made in onCreate, so the handler stops receiving events once the
    // page is gone.
    EventNotifyCenter.remove(callbackHandler);
  }

  private void applyTheme() {
    // With dress-up enabled, the title bar image and icons come from the current theme. Otherwise
    // the title bar and buttons take their backgrounds and drawables from theme attributes.
    if (ThemeDressUp.isDressUpEnabled()) {
      HlxTheme hlxTheme = ThemeDressUp.getCurrentTheme();
      loadThemeBackground(hlxTheme);

      backButton.setBackgroundResource(R.drawable.sl_title_bar_button);
      ThemeDressUp.applyIcon(this, backButton, R.drawable.ic_nav_back);
      searchButton.setBackgroundResource(R.drawable.sl_title_bar_button);
      ThemeDressUp.applyIcon(this, searchButton, R.drawable.ic_main_search);
    } else {
      titleBar.setBackgroundResource(ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBar));
      backButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleBack));
      backButton.setBackgroundResource(ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBarButton));
      searchButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleSearch));
      searchButton.setBackgroundResource(ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBarButton));
    }
  }

  private void loadThemeBackground(HlxTheme hlxTheme) {
    String path = ThemeDressUp.getTitleBarImagePath(hlxTheme);
    // Nothing is loaded when the theme's title bar image file is absent, so the title bar keeps
    // its current look.
    if (FileUtils.exists(path)) {
      Config config = Config.defaultConfig();
      // If the image fails to load, the attribute-defined title bar background is shown in its
      // place.
      config.errorHolder = ThemeUtils.getAttrResourceId(this, R.attr.backgroundTitleBar);
      titleBar.setImage(ImageUtils.toUri(path), config, new ThemeTitleBar.ImageListener() {
        @Override
        public void onFinalImage(Drawable drawable) {
          // Once the image is set, the title bar's resulting background is passed to the theme
          // helper.
          ThemeDressUp.applyTitleBarBackground(activity, titleBar.getBackground());
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onProgress(float current) {
        }
      });
    }
  }

  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.ImageButtonLeft) {
        finish();
      } else if (id == R.id.imgClear) {
        clear();
      } else if (id == R.id.imgSearch) {
        searchByInput();
      }
    }
  };

  private TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Whitespace-only input counts as empty. Any edit hides the empty-result tip. A key of one
      // or more characters shows the clear button and asks for suggestions; for example, typing "
      // a " sends a fuzzy request for "a". An empty box hides the button and drops both the list
      // and the stored result.
      String key = s.toString().trim();
      emptyTipView.setVisibility(View.GONE);
      if (key.length() >= 1) {
        clearButton.setVisibility(View.VISIBLE);
        searchFuzzy(key);
      } else {
        clearButton.setVisibility(View.INVISIBLE);
        adapter.clear();
        searchInfo = null;
      }
    }
  };

  private void clear() {
    emptyTipView.setVisibility(View.GONE);
    // Setting empty text also fires the text watcher, which clears the list and the stored result
    // as well.
    searchEdit.setText("");
    adapter.clear();
    searchInfo = null;
  }

  @SuppressLint("HandlerLeak")
  private CallbackHandler callbackHandler = new CallbackHandler() {
    @EventNotifyCenter.MessageHandler(message = 540)
    public void onRecvResourceInfo(SearchInfo info, String key) {
      // Replies are matched by key, so a reply to a superseded request is dropped; for example, a
      // reply for "ab" is ignored after the user has typed "abc".
      if (key.equals(currentKey)) {
        if (info != null && info.isSucc()) {
          loadMoreListener.reset();
          // 请求数据成功后做的处理
          if (info.start > PAGE_SIZE) {
            // load more 请求到的数据
            searchInfo.start = info.start;
            searchInfo.more = info.more;
            searchInfo.gameapps.addAll(info.gameapps);
          } else {
            // 正常搜索数据
            searchInfo = info;
          }
          // The list is rebuilt from the whole stored result and replaces the adapter's contents;
          // an empty game list shows the empty tip.
          List<Object> data = new ArrayList<>();
          if (!StringUtils.isEmptyList(searchInfo.gameapps)) {
            emptyTipView.setVisibility(View.GONE);
            data.addAll(searchInfo.gameapps);
          } else {
            emptyTipView.setVisibility(View.VISIBLE);
          }
          adapter.updateData(true, data);
        } else {
          // On failure the server's message is used when present, with the generic network string
          // as fallback; the list keeps what it showed.
          String msg = activity.getResources().getString(R.string.str_network_not_capable);
          if (info != null && StringUtils.isNotEmpty(info.msg)) {
            msg = info.msg;
          }
          ToastUtil.showShortToastIn(activity, msg);
        }
      }
    }

    @EventNotifyCenter.MessageHandler(message = 559)
    public void onFuzzySearch(SearchKeyInfo info, String key) {
      if (key.equals(currentKey)) {
        if (info != null && info.isSucc()) {
          // The result object, when present, comes first, followed by the keyword strings.
          List<Object> data = new ArrayList<>();
          if (info.result != null) {
            data.add(info.result);
          }
          if (!StringUtils.isEmptyList(info.keywords)) {
            data.addAll(info.keywords);
          }
          // Dropping the stored full result stops load-more while suggestions are shown.
          searchInfo = null;
          adapter.updateData(true, data);
        } else {
          // A failed suggestion request empties the list without a toast.
          adapter.updateData(true, new ArrayList<Object>());
        }
      }
    }
  };

  /**
   * 搜索关键字(模糊)
   */
  private void searchFuzzy(String key) {
    // Recorded before the request is sent, so the matching response is accepted.
    currentKey = key;
    ResourceRequester.getInstance().requestFuzzySearchResource(key);
  }

  /**
   * 搜索关键字,显式调用,输入框调用
   */
  private void searchByInput() {
    String key = searchEdit.getText().toString().trim();
    // Blank input shows a message and sends no request.
    if (key.length() < 1) {
      ActivityLauncher.showMessage(this, "搜索条件必须大于一个字符");
    } else {

      DensityUtils.hideKeyboard(searchEdit);
      // A typed search always begins at start 0, so its response replaces earlier results.
      search(key, 0);
    }
  }

  /**
   * 搜索关键字
   */
  private void search(String key, int start) {
    // Serves both first pages (start 0) and load-more pages (the stored start); the key is
    // recorded before sending so the handler accepts the reply.
    currentKey = key;
    ResourceRequester.getInstance().requestSearchResource(key, start, PAGE_SIZE);
  }
}
