/*
 * A scrolling rich-text editor made of a title field above a vertical container of body blocks:
 * text inputs, picture blocks and game cards, each marked by a view tag. Insert calls split the
 * last-focused text input at its cursor and put the new block between the halves. A backspace at
 * the start of an input merges it into the text input above. Lists of pictures, games, linked
 * topics and reminded users are kept in step with the blocks and with the spans inside the inputs.
 * The container is read back in child order into RichTextInfo lists, tagged markup or plain text,
 * and a picture edit returns its output only through handleActivityResult.
 */
package com.welvavan.widget.richtext;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.FilePaths;
import com.welvavan.res.R;
import com.welvavan.data.topic.RecommendGameInfo;
import com.welvavan.data.topic.RecommendTopic;
import com.welvavan.data.topic.RemindTopic;
import com.welvavan.data.topic.RichTextInfo;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.utils.BitmapUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.textview.spannable.SpEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 富文本编辑器
 */
public class RichTextEditor extends ScrollView {
    /**
     * Markers that wrap each block in the string built by toTaggedContent; findContentFlags
     * searches for the text, image and game pairs.
     */
    public static final String TEXT_OPEN_TAG = "<text>";
    public static final String TEXT_CLOSE_TAG = "</text>";
    public static final String IMAGE_OPEN_TAG = "<image>";
    public static final String IMAGE_CLOSE_TAG = "</image>";
    public static final String GAME_OPEN_TAG = "<hlx_game>";
    public static final String GAME_CLOSE_TAG = "</hlx_game>";
    public static final String GIF_OPEN_TAG = "<gif>";
    public static final String GIF_CLOSE_TAG = "</gif>";

    /**
     * The picture cap is 9 * 3 = 27, and insertPicture refuses a new picture once pictureUnits
     * holds that many.
     */
    public static final int NINE_GRID_COUNT = 9;
    public static final int MAX_PICTURE_COUNT = NINE_GRID_COUNT * 3;
    /**
     * Starting value of gameMaxCount, which canAddGame compares with the number of games held in
     * gameInfos.
     */
    public static final int DEFAULT_MAX_GAMES = 10;

    private static final String TAG = "RichTextEditor";
    /* 图片左右两边默认的padding */
    private static final int DEFAULT_PADDING_DP = 12;
    /* 图片的最大宽高 */
    private static final int MAX_IMAGE_DIMENSION = 4096;
    /**
     * Tags set on each block's root view. Serialization, deletion, merging and refresh all tell
     * block types apart by these tags, not by view class, so a new block type needs its own tag.
     */
    public static final String TAG_TEXT = "VIEW_TYPE_TEXT";
    public static final String TAG_IMAGE = "VIEW_TYPE_IMAGE";
    public static final String TAG_GIF = "VIEW_TYPE_GIF";
    public static final String TAG_SPLIT = "VIEW_TYPE_SPLIT";
    public static final String TAG_GAME = "VIEW_TYPE_GAME";
    /**
     * Request code used when a picture is opened for editing; handleActivityResult acts only on
     * results that carry it.
     */
    public static final int REQUEST_CODE_CROP = 256;
    private LayoutInflater mInflater;
    private LayoutTransition layoutTransition;

    /* 左右两边的padding */
    private int horizontalPadding = DEFAULT_PADDING_DP;
    /* 屏宽 */
    private int screenWidth = 0;
    /* 正文字体大小 */
    private int contentTextSize = 0;
    /* 记录图片 游戏等选择*/
    private ArrayList<PictureUnit> pictureUnits = new ArrayList<>();
    /**
     * Models behind the blocks and spans. addGameView adds games and the delete button removes
     * them; topics and reminded users are removed when their span is deleted from an input.
     */
    private List<RecommendGameInfo> gameInfos = new ArrayList<>();
    private List<RecommendTopic> recommendTopics = new ArrayList<>();
    private ArrayList<RemindTopic> remindTopics = new ArrayList<>();
    /**
     * Upper bound that canAddLinkTopic compares with the number of registered recommended topics.
     */
    private int linkTopicMaxNum = 5;
    private int gameMaxCount = DEFAULT_MAX_GAMES;

    /**
     * When true, an existing edited file at editedLocalPath is preferred over localPath for
     * measuring, loading and validity, and refreshEditedPicture does any work.
     */
    private boolean pictureEditAllowed = false;
    /**
     * 总布局
     */
    private LinearLayout mainLayout;
    /**
     * 标题输入框容器
     */
    private LinearLayout titleLayout;
    /**
     * 编辑器容器，作为正文输入框的容器
     */
    private LinearLayout editorContainer;
    /**
     * 最后获得焦点的正文输入框
     */
    private SpEditText lastFocusedEdit;

    /**
     * First body input, created in init. clearContent keeps it and empties it, and the length
     * watcher changes only its hint.
     */
    private SpEditText contentEdit;

    private EditText titleEdit;

    private Context mContext;
    private EditorTouchListener editorTouchListener;
    private TextLengthListener textLengthListener;
    private ImageRemovedListener imageRemovedListener;
    private TitleFocusListener titleFocusListener;
    private SpDataListener spDataListener;
    /**
     * Y of the last ACTION_DOWN, compared with the ACTION_UP position in onTouchEvent.
     */
    private float touchDownY;
    /**
     * Output path and picture of the most recent edit launch. A later click replaces it, so only
     * the result of the latest launch is accepted.
     */
    private Pair<String, PictureUnit> pendingCropImage;

    /**
     * 输入框删除事件
     */
    private View.OnKeyListener backspaceListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of the delete key is handled. Returning false lets the input still
            // apply the key itself; the merge happens only when the cursor is already at position
            // 0.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // This listener is attached only in createContentEdit, so v is always an
                // SpEditText.
                SpEditText et = (SpEditText) v;
                mergeWithPreviousEdit(et);
            }
            return false;
        }
    };
    /**
     * 输入框被点击事件
     */
    private View.OnClickListener focusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks on any input are passed on to the editor listener, for example so a host can
            // react to the body being touched.
            if (editorTouchListener != null) {
                editorTouchListener.onEditorTouched();
            }
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (editorTouchListener != null) {
                editorTouchListener.onEditorTouched();
            }
            // Returning false leaves the touch to the input's own handling, so the cursor and
            // focus still move normally.
            return false;
        }
    };
    /**
     * 图片、游戏删除按钮被点击事件
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked button's parent is taken as the block's view inside editorContainer.
            View parentView = (View) v.getParent();
            int disappearingImageIndex = editorContainer.indexOfChild(parentView); // 删除的View的index
            View nextView = editorContainer.getChildAt(disappearingImageIndex + 1);
            // getRichTextInfoList adds one entry per container child, in child order, so the child
            // index also indexes dataList.
            List<RichTextInfo> dataList = getRichTextInfoList();
            if (disappearingImageIndex < 0) {
                return;
            }

            RichTextInfo editInfo = dataList.get(disappearingImageIndex);

            // For a picture, the unit is read from the block's RichImageView and dropped from
            // pictureUnits before the view is removed. For a game, the model from the info list is
            // dropped from gameInfos.
            if (TAG_IMAGE.equals(parentView.getTag()) || TAG_GIF.equals(parentView.getTag())) {
                pictureUnits.remove(((RichImageView) parentView.findViewById(R.id.edit_imageView)).getPictureUnit());
                if (imageRemovedListener != null) {
                    imageRemovedListener.onImageRemoved();
                }
            } else if (TAG_GAME.equals(parentView.getTag())) {
                gameInfos.remove(editInfo.recommendGameInfo);
            }
            // 清除该View
            editorContainer.removeView(parentView);

            // 清除后，判断其后一个EditText是否需要删除
            if (nextView != null && nextView instanceof EditText) {
                String nextStr = ((EditText) nextView).getText().toString();

                // 若其后的EditText中没有文字，则将其一并删除
                if (StringUtils.isEmpty(nextStr)) {
                    editorContainer.removeView(nextView);
                }
            }
        }
    };

    private TextWatcher contentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // On every change in any body input, the length of every input in the container is
            // summed again. For example, inputs holding 3 and 4 characters report 7.
            int count = editorContainer.getChildCount();// linearlayout所有孩子的个数
            int length = 0;
            for (int i = 0; i < count; i++) {
                View view = editorContainer.getChildAt(i);// 获取linearlayout的所有View，孩子
                if (view instanceof EditText && view != titleEdit) {// 如果得到的View是EditText,遍历编辑框中的数据
                    Editable text = ((EditText) view).getText();
                    if (null != text) {
                        length += text.length();
                    }
                }
            }
            if (textLengthListener != null) {
                textLengthListener.onTextLengthChanged(length);
            }

            // The hint on the first input shows only while all body inputs together are empty.
            if (length > 0) {
                contentEdit.setHint("");
            } else {
                contentEdit.setHint("请输入正文");
            }
        }
    };

    /**
     * Returns the tags found in content, in the fixed order text, image, game. Gif tags are not
     * checked, and null or empty content gives an empty list.
     */
    public static List<String> findContentFlags(String content) {
        List<String> list = new ArrayList<>();
        if (StringUtils.isNotEmpty(content)) {
            String[] typeFlags = {TEXT_OPEN_TAG, TEXT_CLOSE_TAG, IMAGE_OPEN_TAG, IMAGE_CLOSE_TAG, GAME_OPEN_TAG, GAME_CLOSE_TAG};
            for (String flag : typeFlags) {
                if (content.contains(flag)) {
                    list.add(flag);
                }
            }
        }
        return list;
    }

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds ScrollView → mainLayout → [titleLayout holding titleEdit, a thin split line,
     * editorContainer holding contentEdit], then records the text size and the first insert
     * target.
     */
    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // 总布局
        mainLayout = new LinearLayout(context);// 创建一个父容器为 LinearLayout
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // 标题布局容器
        titleLayout = new LinearLayout(context);// 创建一个父容器为 LinearLayout
        titleLayout.setOrientation(LinearLayout.VERTICAL);

        // 添加正文布局
        editorContainer = new LinearLayout(context);
        editorContainer.setOrientation(LinearLayout.VERTICAL);
        // LayoutTransition exists from API 11, so add and remove animations are set up only there.
        if (AndroidVersion.isAtLeastApi11()) {
            initLayoutTransition(); // 初始化layout动画
        }

        horizontalPadding = DensityUtils.dipToPx(getContext(), DEFAULT_PADDING_DP);
        screenWidth = DensityUtils.getScreenWidth(context);
        LayoutParams lpMain = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin reuses the 12dp side padding in pixels, leaving space under the last
        // block.
        lpMain.bottomMargin = horizontalPadding;
        addView(mainLayout, lpMain);// 这地方view是scrollview，这句执行完后多了一个ViewGroup

        // 添加标题输入框
        LinearLayout.LayoutParams lpTitleEdit = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title gets 18dp top and bottom padding and the shared side padding.
        titleEdit = createTitleEdit(DensityUtils.dipToPx(getContext(), 18),
                DensityUtils.dipToPx(getContext(), 18));
        titleEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (titleFocusListener != null) {
                    titleFocusListener.onTitleFocusChanged(hasFocus);
                }
            }
        });
        titleEdit.setHint("请输入标题, 5~32个字符");
        titleEdit.setTextSize(15f);
        // The length filter caps the title at 32 characters; nothing here checks the lower bound
        // of 5 given in the hint.
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        titleEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        titleEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Called after setInputType, so the single-line setting wins over the multi-line flag set
        // just before.
        titleEdit.setSingleLine(true);

        // 第一个分割线
        View splitView = createSplitView();
        LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 添加内容输入框
        contentEdit = createContentEdit(horizontalPadding, DEFAULT_PADDING_DP);
        contentEdit.setHint("请输入正文");

        titleLayout.addView(titleEdit, lpTitleEdit);
        // contentEdit reuses the title's MATCH_PARENT width and WRAP_CONTENT height params.
        editorContainer.addView(contentEdit, lpTitleEdit);

        mainLayout.addView(titleLayout);
        mainLayout.addView(splitView, splitParams);
        // The container fills the rest of mainLayout so setContentFillParent can stretch the first
        // input.
        mainLayout.addView(editorContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // getTextSize gives pixels, so contentTextSize is in pixels.
        contentTextSize = (int) contentEdit.getTextSize();
        // Insert methods write into lastFocusedEdit, so it starts at the first input before any
        // focus event.
        lastFocusedEdit = contentEdit;
    }

    /**
     * Makes the first body input fill the container's height with its text from the top, so taps
     * anywhere in the empty body land in it.
     */
    public void setContentFillParent() {
        LinearLayout.LayoutParams lpContentEdit = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentEdit.setGravity(Gravity.TOP);
        contentEdit.setLayoutParams(lpContentEdit);
    }

    private View createSplitView() {
        View view = mInflater.inflate(R.layout.include_split_thin, null);
        view.setTag(TAG_SPLIT);
        return view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float touchUpY = event.getY();
                // If the finger moved more than 10 pixels up or down between down and up, the
                // touch is left to normal scrolling.
                if ((touchUpY < touchDownY - 10) || (touchUpY > touchDownY + 10)) {
                    break;
                }
                int[] location = new int[2];
                View lastView = editorContainer.getChildAt(editorContainer.getChildCount() - 1);
                if (lastView != null) {
                    lastView.getLocationInWindow(location);
                    int[] selfLocation = new int[2];
                    getLocationInWindow(selfLocation);
                    // actualY is the top of the last child measured from this view's top in window
                    // coordinates, so the scroll offset is already included. Taps above it are
                    // ignored.
                    float actualY = location[1] - selfLocation[1];
                    if (touchUpY < actualY) {
                        break;
                    }
                    // If the last child is a picture or game block, nothing is focused.
                    if (!(lastView instanceof EditText)) {
                        break;
                    }

                    // 更新上次选择的EdittText
                    EditText et = (EditText) lastView;
                    // An input that was not focused gets its cursor at the end; one already
                    // focused keeps its cursor.
                    if (!et.isFocused()) {
                        et.setSelection(et.getText().length());
                    }
                    et.requestFocus();
                    ((InputMethodManager) et.getContext()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(et, 0);
                    if (editorTouchListener != null) {
                        editorTouchListener.onEditorTouched();
                    }

                    // The tap is consumed here. When the container has no children, the case falls
                    // through to default and the event goes to ScrollView.
                    return true;
                }
            default:
                break;

        }
        return super.onTouchEvent(event);
    }

    /**
     * 光标在开头时，如果该EditText的上一个View是EditText，将本EditText中的文字合并到上一个EditText中，并删除该EditText
     */
    private void mergeWithPreviousEdit(SpEditText editText) {
        // Merges only when there is no selection and the cursor is at the very start. For example,
        // "ab" above and "cd" with the cursor at 0 become "abcd" with the cursor at 2.
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        if (selectionStart == 0 && selectionEnd == 0) {
            // 找到当前输入框在容器中的index
            int editIndex = editorContainer.indexOfChild(editText);
            // 找到前一个View
            View preView = editorContainer.getChildAt(editIndex - 1);
            // Only a view tagged as text counts, so a picture or game block above stops the merge.
            // The first child has index 0, so it looks up child -1, gets null and never merges.
            if (preView != null && TAG_TEXT.equals(preView.getTag())) {
                SpEditText preEdit = (SpEditText) preView;
                String preStr = preEdit.getText().toString();
                // Both parts come from getSpannableText, so topic and mention spans move with the
                // text into the upper input.
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                spannable.append(preEdit.getSpannableText());
                spannable.append(editText.getSpannableText());
                // The lower input is removed before the merged text is set, so the length watcher
                // counts the text only once.
                editorContainer.removeView(editText);
                preEdit.setText(spannable);
                preEdit.requestFocus();
                // 把光标放到原修改插入处
                preEdit.setSelection(preStr.length(), preStr.length());
                lastFocusedEdit = preEdit;
            }
        }
    }

    /**
     * Registers topic models without adding any spans; they are found later by span id in
     * getRichTextInfoList and findRecommendTopic.
     */
    public void addRecommendTopicList(@NonNull List<RecommendTopic> topics) {
        Preconditions.checkNotNull(topics);
        this.recommendTopics.addAll(topics);
    }

    /**
     * Registers reminded-user models without spans; Preconditions rejects a null list.
     */
    public void addRemindTopicList(@NonNull List<RemindTopic> recommendOthers) {
        Preconditions.checkNotNull(recommendOthers);
        this.remindTopics.addAll(recommendOthers);
    }

    /** Replaces the registered topics; null clears them. */
    public void setRecommendTopics(List<RecommendTopic> topics) {
        // Clear-then-add keeps the same list object, so references from getRemindTopics-style
        // callers stay valid.
        recommendTopics.clear();
        if (topics != null) {
            recommendTopics.addAll(topics);
        }
    }

    /** Replaces the registered reminded users; null clears them. */
    public void setRemindTopics(List<RemindTopic> reminds) {
        remindTopics.clear();
        if (reminds != null) {
            remindTopics.addAll(reminds);
        }
    }

    public ArrayList<RemindTopic> getRemindTopics() {
        // Returns the editor's own list, so changes made by the caller also change the editor's
        // state.
        return remindTopics;
    }

    public boolean canAddLinkTopic() {
        // True while fewer topics are registered than the limit; with the default 5, four topics
        // give true and five give false.
        return StringUtils.size(recommendTopics) < linkTopicMaxNum;
    }

    public boolean canAddGame() {
        // True while fewer games are held than gameMaxCount, for example 9 of 10.
        return StringUtils.size(gameInfos) < gameMaxCount;
    }

    public void setLinkTopicMaxNum(int linkTopicMaxNum) {
        this.linkTopicMaxNum = linkTopicMaxNum;
    }

    public int getLinkTopicMaxNum() {
        return linkTopicMaxNum;
    }

    public void setGameAllowCount(int gameAllowCount) {
        this.gameMaxCount = gameAllowCount;
    }

    public void setPictureEditAllowed(boolean allowPictureEdit) {
        this.pictureEditAllowed = allowPictureEdit;
    }

    /**
     * @param title 设置标题
     */
    public void setTitle(String title) {
        titleEdit.setText(title);
    }

    /**
     * @return 得到标题编辑框
     */
    public EditText getTitleEdit() {
        return titleEdit;
    }

    /**
     * @return 得到标题
     */
    public String getTitle() {
        return titleEdit.getText().toString();
    }

    /**
     * @return 最后聚焦EditText的index
     */
    public int getFocusedIndex() {
        // indexOfChild returns -1 when the last focused input is no longer in the container, for
        // example after a merge removed it.
        return editorContainer.indexOfChild(lastFocusedEdit);
    }

    /**
     * @return 最后聚焦EditText的光标位置
     */
    public int getCursorPosition() {
        // Cursor start in the last focused input; it stays readable after focus moves to the
        // title, because losing focus does not reset lastFocusedEdit.
        return lastFocusedEdit.getSelectionStart();
    }

    /**
     * 选择某个编辑框
     */
    public boolean selectEditAt(int index) {
        // Only changes the target of the next insert; it does not request focus. Returns false for
        // an index out of range or for a picture or game block.
        boolean result = false;
        View view = editorContainer.getChildAt(index);
        if (view != null && view instanceof SpEditText) {
            lastFocusedEdit = (SpEditText) view;
            result = true;
        }
        return result;
    }

    /**
     * @return 最后聚焦的EditText
     */
    public EditText getLastFocusedEdit() {
        return lastFocusedEdit;
    }

    public boolean isTitleFocused() {
        // Lets callers tell whether text entry is going to the title rather than to
        // lastFocusedEdit.
        return titleEdit.isFocused();
    }

    /**
     * 初始化transition动画
     */
    @TargetApi(11)
    private void initLayoutTransition() {
        // Animates child additions and removals in editorContainer over 300 ms.
        layoutTransition = new LayoutTransition();
        editorContainer.setLayoutTransition(layoutTransition);
        layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup containerView, View view,
                                        int transitionType) {

            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup containerView, View view, int transitionType) {
                if (!transition.isRunning() && transitionType == LayoutTransition.CHANGE_DISAPPEARING) {
                }
            }
        });
        layoutTransition.setDuration(300);
    }

    /**
     * 生成一个标题输入框
     */
    private SpEditText createTitleEdit(int paddingTop, int paddingBottom) {
        // The title input gets click and touch forwarding but no backspace, focus-tracking or
        // length listeners, so it never becomes lastFocusedEdit.
        SpEditText editText = (SpEditText) mInflater.inflate(R.layout.item_hybrid_titile, null);
        editText.setTag(TAG_TEXT);
        editText.setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom);
        editText.setOnClickListener(focusClickListener);
        editText.setOnTouchListener(touchListener);
        return editText;
    }

    /**
     * 生成编辑框
     */
    private SpEditText createContentEdit(int paddingTop, int paddingBottom) {
        // Each body input gets backspace merging, focus tracking, click and touch forwarding, the
        // shared length watcher and span-deletion handling.
        SpEditText editText = (SpEditText) mInflater.inflate(R.layout.item_hybrid_edittext, null);
        editText.setTag(TAG_TEXT);
        editText.setOnKeyListener(backspaceListener);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus makes this input the insert target; losing focus leaves the
                    // target as it was.
                    lastFocusedEdit = (SpEditText) v;
                }
            }
        });
        editText.setOnClickListener(focusClickListener);
        editText.setOnTouchListener(touchListener);
        editText.addTextChangedListener(contentTextWatcher);
        editText.setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom);
        editText.setOnSpanDeleteListener(new SpEditText.OnSpanDeleteListener() {
            @Override
            public void onSpanDeleted(SpEditText.SpEditTextSpan spData) {
                // 2: 推荐话题
                if (spData.getType() == 2) {
                    // The span's id is looked up among the registered topics and the matching
                    // model is removed, so getRichTextInfoList no longer reports it.
                    RecommendTopic recommendTopic = findRecommendTopic(spData.getId());
                    recommendTopics.remove(recommendTopic);
                }

                // 1: 提醒的人
                if (spData.getType() == 1) {
                    // For a mention span, the id is matched against userId and the reminded-user
                    // model is removed.
                    RemindTopic info = findRemindTopic(spData.getId());
                    remindTopics.remove(info);
                }

                // The listener hears about every deleted span, whatever its type.
                if (spDataListener != null) {
                    spDataListener.onSpDataRemoved(spData);
                }
            }
        });
        return editText;
    }

    /**
     * 生成图片View
     */
    private RelativeLayout createImageLayout(boolean isGif) {
        // The tag tells a gif block from a still picture; both share one layout and a delete
        // button that goes to deleteClickListener.
        RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.item_hybrid_edit_image, null);
        layout.setTag(isGif ? TAG_GIF : TAG_IMAGE);
        ImageView delView = (ImageView) layout.findViewById(R.id.image_close);
        delView.setOnClickListener(deleteClickListener);
        return layout;
    }

    /**
     * Stores display dimensions on the unit using a bounds-only decode, so no pixels are loaded.
     */
    private void measurePicture(PictureUnit unit) {
        // 获取bitmap宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The edited file is measured only when editing is allowed and that file exists; otherwise
        // localPath is measured.
        if (pictureEditAllowed && FileUtils.exists(unit.editedLocalPath)) {
            BitmapFactory.decodeFile(unit.editedLocalPath, options);
        } else {
            BitmapFactory.decodeFile(unit.localPath, options);
        }
        // Width is checked first. For example, 8000x6000 becomes 4096x(6000*4096/8000)=4096x3072,
        // and 3000x5000 becomes (3000*4096/5000)=2457x4096 by integer division.
        if (options.outWidth > MAX_IMAGE_DIMENSION) {// 如果超过设定的最大尺寸则进行缩放
            unit.width = MAX_IMAGE_DIMENSION;
            unit.height = options.outHeight * MAX_IMAGE_DIMENSION / options.outWidth;
        } else if (options.outHeight > MAX_IMAGE_DIMENSION) {
            unit.width = options.outWidth * MAX_IMAGE_DIMENSION / options.outHeight;
            unit.height = MAX_IMAGE_DIMENSION;
        } else {
            unit.width = options.outWidth;
            unit.height = options.outHeight;
        }

        // The rotation is read from localPath. For 90 or 270 degrees the sides are swapped, so
        // 4096x3072 is stored as 3072x4096.
        int rotate = BitmapUtils.getRotationDegree(unit.localPath);
        if (rotate == 90 || rotate == 270) {
            int temp = unit.width;
            unit.width = unit.height;
            unit.height = temp;
        }
    }

    /**
     * Registers the topic and inserts its title as a span of type 2 at the cursor of
     * lastFocusedEdit, with postID as the span id that findRecommendTopic maps back to the model.
     */
    public void addRecommendTopic(@NonNull RecommendTopic recommendTopic) {
        Preconditions.checkNotNull(recommendTopic);
        recommendTopics.add(recommendTopic);
        lastFocusedEdit.insertSpan(recommendTopic.title, true, false,
                2, new ForegroundColorSpan(0xFF0083CD), recommendTopic.postID);
    }

    /**
     * Same as addRecommendTopic, but with the user name, span type 1 and userId as the id, matched
     * later by findRemindTopic.
     */
    public void addRemindTopic(@NonNull RemindTopic recommendOthers) {
        Preconditions.checkNotNull(recommendOthers);
        remindTopics.add(recommendOthers);
        lastFocusedEdit.insertSpan(recommendOthers.userName, true, false,
                1, new ForegroundColorSpan(0xFF0083CD), recommendOthers.userId);
    }

    public void addGame(@NonNull RecommendGameInfo recommendGameInfo) {
        // Appends the card after the last child, with no text input after it.
        int index = editorContainer.getChildCount();
        addGameView(index, recommendGameInfo);
    }

    /**
     * Puts a game card at the cursor of lastFocusedEdit, following the same split rules as
     * insertPicture, then moves focus below the card and opens the keyboard.
     */
    public void insertGame(@NonNull RecommendGameInfo recommendGameInfo) {
        String lastEditStr = lastFocusedEdit.getText().toString();// 刚才最新落点的的EditText内容
        int cursorIndex = lastFocusedEdit.getSelectionStart();// 刚才新落点的EditText落点

        // The card goes in at lastEditIndex + 1, and the input after it sits at lastEditIndex + 2.
        int lastEditIndex = editorContainer.indexOfChild(lastFocusedEdit);
        // 如果EditText为空，直接在EditText下方插入游戏
        if (lastEditStr.length() == 0) {
            addGameView(lastEditIndex + 1, recommendGameInfo);
            View child = editorContainer.getChildAt(lastEditIndex + 2);
            if (child != null && TAG_TEXT.equals(child.getTag())) {// 如果下一个View还是EditText，则直接改变LastFocusEdittext焦点
                lastFocusedEdit = (SpEditText) child;
            } else {// 游戏下方不是EditText或者并不存在下一个view的时候，直接添加一个EditText
                lastFocusedEdit = createEditAt(lastEditIndex + 2, "");
            }
            lastFocusedEdit.requestFocus();
        } else {
            // The spannable is copied before setText clears the input, so spans survive the move.
            SpannableStringBuilder textSpannable = SpannableStringBuilder.valueOf(lastFocusedEdit.getSpannableText());
            // With the cursor at 0, all the text moves below the card and the input above is left
            // empty; "hello" gives [empty][game]["hello"].
            if (cursorIndex == 0) {
                // 如果光标已经顶在了editText的最前面，则直接插入游戏，并且EditText下移即可
                lastFocusedEdit.setText("");
                addGameView(lastEditIndex + 1, recommendGameInfo);
                lastFocusedEdit = createEditAt(lastEditIndex + 2, "");
                lastFocusedEdit.setText(textSpannable);

            } else if (cursorIndex < lastEditStr.length()) {
                // 如果光标在editText中间，则在光标处分割文字，中间插入游戏
                Spannable leftText = SpannableStringBuilder.valueOf(textSpannable.subSequence(0, cursorIndex));
                if (leftText.toString().endsWith("\n")) {
                    leftText = SpannableStringBuilder.valueOf(leftText.subSequence(0, leftText.length() - 1));
                }
                Spannable nextText = SpannableStringBuilder.valueOf(textSpannable.subSequence(cursorIndex, textSpannable.length()));
                if (nextText.toString().startsWith("\n")) {
                    nextText = SpannableStringBuilder.valueOf(nextText.subSequence(1, nextText.length()));
                }

                lastFocusedEdit.setText(leftText);
                addGameView(lastEditIndex + 1, recommendGameInfo);
                lastFocusedEdit = createEditAt(lastEditIndex + 2, "");
                lastFocusedEdit.setText(nextText);
            } else {// 如果光标已经顶在了editText的最末端，则需要添加游戏和EditText
                addGameView(lastEditIndex + 1, recommendGameInfo);
                View child = editorContainer.getChildAt(lastEditIndex + 2);
                if (child != null && TAG_TEXT.equals(child.getTag())) {// 如果下一个View还是EditText，则直接改变LastFocusEdittext焦点
                    lastFocusedEdit = (SpEditText) child;
                } else {// 游戏下方不是EditText或者并不存在下一个view的时候，直接添加一个EditText
                    lastFocusedEdit = createEditAt(lastEditIndex + 2, "");
                }
            }
            lastFocusedEdit.requestFocus();
            // The cursor starts at the beginning of the input below the card.
            lastFocusedEdit.setSelection(0);
        }
        DensityUtils.showSoftInput(lastFocusedEdit);
    }

    private void addGameView(int index, @NonNull RecommendGameInfo recommendGameInfo) {
        // The model is registered before the view is built; the card keeps its own reference
        // through setGameInfo, which getRichTextInfoList and toTaggedContent read back.
        gameInfos.add(recommendGameInfo);

        View view = mInflater.inflate(R.layout.item_hybrid_edit_game, null);
        view.setTag(TAG_GAME);
        RichConstraintLayout ctlContainer = (RichConstraintLayout) view.findViewById(R.id.ctl_recommend_game_container);
        PaintView pvAvatar = (PaintView) view.findViewById(R.id.avatar);
        TextView tvNick = (TextView) view.findViewById(R.id.nick);
        TextView tvCategory = (TextView) view.findViewById(R.id.tv_game_category);
        TextView tvSize = (TextView) view.findViewById(R.id.tv_game_size);
        view.findViewById(R.id.iv_close).setOnClickListener(deleteClickListener);

        ctlContainer.setGameInfo(recommendGameInfo);
        pvAvatar.setPlaceHolderResId(AppConfig.getInstance().getPlaceHolderValue())
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setRadius(DensityUtils.dipToPx(mContext, 3))
                .setUriWithFormat(UriUtils.parseUrl(recommendGameInfo.icon), Config.NetFormat.FORMAT_160).loadImage();
        tvNick.setText(recommendGameInfo.title);
        if (StringUtils.isNotEmpty(recommendGameInfo.category)) {
            tvCategory.setVisibility(View.VISIBLE);
            // Any exception while parsing categoryColor, such as a null or malformed value, falls
            // back to a color derived from the title.
            try {
                tvCategory.setTextColor(Color.parseColor(recommendGameInfo.categoryColor));
            } catch (Exception e) {
                tvCategory.setTextColor(DrawableUtils.getCategoryColor(recommendGameInfo.title, mContext));
            }
            tvCategory.setText(recommendGameInfo.category);
        } else {
            tvCategory.setVisibility(View.GONE);
        }
        tvSize.setText(recommendGameInfo.size + "MB");

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int leftMargin = DensityUtils.dipToPx(mContext, 12);
        int topMargin = DensityUtils.dipToPx(mContext, 6);
        // Cards get 12dp side margins and 6dp top and bottom margins.
        layoutParams.setMargins(leftMargin, topMargin, leftMargin, topMargin);
        editorContainer.addView(view, index, layoutParams);
    }

    /**
     * 在光标处插入图片
     */
    public void insertPicture(PictureUnit unit) {
        if (unit != null) {
            // The 27-picture cap counts only pictures still registered; deleted pictures have
            // already been removed from pictureUnits.
            if (StringUtils.size(pictureUnits) >= MAX_PICTURE_COUNT) {
                ToastUtil.showShortToastIn(mContext, "添加已达上限");
                return;
            }

            // Measuring comes first because addImageView sizes the block from unit.width and
            // unit.height.
            measurePicture(unit);
            String lastEditStr = lastFocusedEdit.getText().toString();// 刚才最新落点的的EditText内容
            int cursorIndex = lastFocusedEdit.getSelectionStart();// 刚才新落点的EditText落点

            int lastEditIndex = editorContainer.indexOfChild(lastFocusedEdit);
            // 如果EditText为空，直接在EditText下方插入图片
            if (lastEditStr.length() == 0) {
                addImageView(lastEditIndex + 1, unit);
                View child = editorContainer.getChildAt(lastEditIndex + 2);
                if (child != null && TAG_TEXT.equals(child.getTag())) {// 如果下一个View还是EditText，则直接改变LastFocusEdittext焦点
                    lastFocusedEdit = (SpEditText) child;
                } else {// 图片下方不是EditText或者并不存在下一个view的时候，直接添加一个EditText
                    lastFocusedEdit = createEditAt(lastEditIndex + 2, "");
                }
                lastFocusedEdit.requestFocus();
            } else {
                SpannableStringBuilder textSpannable = SpannableStringBuilder.valueOf(lastFocusedEdit.getSpannableText());
                if (cursorIndex == 0) {
                    // 如果光标已经顶在了editText的最前面，则直接插入图片，并且EditText下移即可
                    lastFocusedEdit.setText("");
                    addImageView(lastEditIndex + 1, unit);
                    lastFocusedEdit = createEditAt(lastEditIndex + 2, "");
                    // The old text goes into the new input below the picture, so in this case the
                    // input above is left empty.
                    lastFocusedEdit.setText(textSpannable);

                } else if (cursorIndex < lastEditStr.length()) {
                    // 如果光标在editText中间，则在光标处分割文字，中间插入图片
                    Spannable leftText = SpannableStringBuilder.valueOf(textSpannable.subSequence(0, cursorIndex));
                    if (leftText.toString().endsWith("\n")) {
                        leftText = SpannableStringBuilder.valueOf(leftText.subSequence(0, leftText.length() - 1));
                    }
                    Spannable nextText = SpannableStringBuilder.valueOf(textSpannable.subSequence(cursorIndex, textSpannable.length()));
                    if (nextText.toString().startsWith("\n")) {
                        nextText = SpannableStringBuilder.valueOf(nextText.subSequence(1, nextText.length()));
                    }

                    lastFocusedEdit.setText(leftText);
                    addImageView(lastEditIndex + 1, unit);
                    lastFocusedEdit = createEditAt(lastEditIndex + 2, "");
                    lastFocusedEdit.setText(nextText);
                } else {// 如果光标已经顶在了editText的最末端，则需要添加新的imageView和EditText
                    addImageView(lastEditIndex + 1, unit);
                    View child = editorContainer.getChildAt(lastEditIndex + 2);
                    if (child != null && TAG_TEXT.equals(child.getTag())) {// 如果下一个View还是EditText，则直接改变LastFocusEdittext焦点
                        lastFocusedEdit = (SpEditText) child;
                    } else {// 图片下方不是EditText或者并不存在下一个view的时候，直接添加一个EditText
                        lastFocusedEdit = createEditAt(lastEditIndex + 2, "");
                    }
                }
                lastFocusedEdit.requestFocus();
                lastFocusedEdit.setSelection(0);
            }
            DensityUtils.showSoftInput(lastFocusedEdit);
        }
    }

    /**
     * Does nothing unless editing is allowed. Otherwise it finds the first still-picture block
     * whose unit equals the given one and whose edited file exists, reloads it from that file and
     * re-sizes it, then stops; gif blocks are skipped because their tag differs.
     */
    public void refreshEditedPicture(PictureUnit unit) {
        if (!pictureEditAllowed) {
            return;
        }

        for (int i = 0; i < editorContainer.getChildCount(); i++) {
            View childView = editorContainer.getChildAt(i);
            String tag = (String) childView.getTag();
            if (TAG_IMAGE.equals(tag)) {
                RichImageView imageView = (RichImageView) childView.findViewById(R.id.edit_imageView);
                if (FileUtils.exists(unit.editedLocalPath) && (imageView.getPictureUnit().equals(unit))) {
                    int width;
                    int height;
                    TextView longPic = (TextView) childView.findViewById(R.id.tv_long_pic);
                    longPic.setVisibility(GONE);

                    // The edited path is copied onto the block's own unit and its fid is cleared
                    // before re-measuring, so loading and later reads use the edited file.
                    imageView.getPictureUnit().editedLocalPath = unit.editedLocalPath;
                    imageView.getPictureUnit().fid = null;
                    measurePicture(imageView.getPictureUnit());
                    loadImageFile(new File(imageView.getPictureUnit().editedLocalPath), imageView, imageView.getPictureUnit());

                    // The display size uses the same scaling and long-picture rules as
                    // addImageView, read from the passed unit.
                    if (unit.width < screenWidth) {// 如果图片宽度比手机屏幕还要小，进行原比例的放大
                        if (unit.width > unit.height) {
                            width = screenWidth;
                            height = (screenWidth * unit.height) / unit.width;
                        } else {
                            if (unit.height > screenWidth) {
                                width = (screenWidth * unit.width) / unit.height;
                                height = screenWidth;
                            } else {
                                width = unit.width;
                                height = unit.height;
                            }
                        }
                    } else {// 如果图片的宽度比手机宽度大，则进行原比例的缩小
                        if (unit.width < unit.height) {
                            width = (screenWidth * unit.width) / unit.height;
                            height = screenWidth;
                        } else {
                            width = screenWidth;
                            height = (screenWidth * unit.height) / unit.width;
                        }
                    }

                    if (unit.width > screenWidth && (unit.width > unit.height * 3)) {
                        width = screenWidth;
                        height = screenWidth / 2;
                        longPic.setVisibility(VISIBLE);
                    } else if (unit.height > screenWidth && unit.height > unit.width * 3) {
                        width = screenWidth / 2;
                        height = screenWidth;
                        longPic.setVisibility(VISIBLE);
                    }

                    // 限制最小宽高
                    int minLength = DensityUtils.dipToPx(getContext(), 30);
                    if (width <= minLength) {
                        width = minLength;
                    }
                    if (height <= minLength) {
                        height = minLength;
                    }
                    // New params replace the old ones without the centring rule that addImageView
                    // adds for tall pictures.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                    imageView.setLayoutParams(lp);
                    return;
                }
            }
        }
    }

    /**
     * 在末尾添加空的EditText
     */
    public SpEditText addEmptyEdit() {
        // Appends an empty body input after the last block.
        return addEditWithText("");
    }

    public SpEditText addEditWithText(@NonNull String text) {
        // Appends the input after the last child, so it goes after any picture or game block.
        int index = editorContainer.getChildCount();
        return createEditAt(index, text);
    }

    private SpEditText createEditAt(int index, @NonNull String editStr) {
        if (index < 0) {
            new IllegalArgumentException("add view index err " + index);
        }
        SpEditText et;
        // Index 0 reuses the first body input instead of creating a new one.
        if (index == 0) {
            et = contentEdit;
        } else {
            et = createContentEdit(DEFAULT_PADDING_DP, DEFAULT_PADDING_DP);
        }

        // The input is added before setText, so the length watcher fired by setText already counts
        // it.
        editorContainer.addView(et, index);
        et.setText(editStr);
        return et;
    }

    public void addPicture(PictureUnit unit) {
        // Appends without measuring and without the 27 cap, so the unit must already carry its
        // width and height.
        int index = editorContainer.getChildCount();
        addImageView(index, unit);
    }

    /**
     * 在特定位置插入ImageView
     */
    private void addImageView(int index, PictureUnit unit) {
        // Registers the unit, builds a gif or still block, loads its image, works out its display
        // size and adds it at index.
        if (unit == null) {
            return;
        }

        pictureUnits.add(unit);
        RelativeLayout imageLayout;
        if (unit.getIsGif()) {
            imageLayout = createImageLayout(true);
        } else {
            imageLayout = createImageLayout(false);
        }

        int imageWidth;
        int imageHeight;
        TextView longPic = (TextView) imageLayout.findViewById(R.id.tv_long_pic);
        longPic.setVisibility(GONE);
        final RichImageView imageView = (RichImageView) imageLayout.findViewById(R.id.edit_imageView);
        imageView.setPictureUnit(unit);
        // Clicking the picture takes focus for a moment, opens the picture editor and records the
        // expected output path in pendingCropImage; mContext must be an Activity, since it is cast
        // for the launch.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();

                Uri inputUri;
                // The editor input is the edited file if allowed and present, then the local file,
                // and otherwise the remote url.
                if (pictureEditAllowed && FileUtils.exists(unit.editedLocalPath)) {
                    inputUri = UriUtils.fileUri(new File(unit.editedLocalPath));
                } else if (FileUtils.exists(unit.localPath)) {
                    inputUri = UriUtils.fileUri(new File(unit.localPath));
                } else {
                    inputUri = UriUtils.parseUrl(unit.url);
                }
                String outputPath = FilePaths.newTempFilePath();
                pendingCropImage = new Pair<>(outputPath, unit);
                ActivityLauncher.openPictureEdit(((Activity) mContext), REQUEST_CODE_CROP, inputUri, outputPath);
                // Focus is released after 1000 ms so the picture block does not keep focus.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setFocusable(false);
                        view.setFocusableInTouchMode(false);
                        view.clearFocus();
                    }
                }, 1000);
            }
        });

        // The image loads from the same sources, in the same order, as the editor input; with no
        // local file and an empty url, nothing is loaded.
        if (pictureEditAllowed && FileUtils.exists(unit.editedLocalPath)) {
            loadImageFile(new File(unit.editedLocalPath), imageView, unit);
        } else if (FileUtils.exists(unit.localPath)) {
            File imageFile = new File(unit.localPath);
            loadImageFile(imageFile, imageView, unit);
        } else if (!StringUtils.isEmpty(unit.url)) {
            loadImageUrl(unit.url, imageView, unit);
        }

        // Narrower than the screen: a wide picture grows to screen width, a tall one is limited to
        // screen width in height. With a 1080 screen, 800x600 becomes 1080x810, 500x900 stays as
        // it is, and 600x1500 becomes 432x1080.
        if (unit.width < screenWidth) {// 如果图片宽度比手机屏幕还要小，进行原比例的放大
            if (unit.width > unit.height) {
                imageWidth = screenWidth;
                imageHeight = (screenWidth * unit.height) / unit.width;
            } else {
                if (unit.height > screenWidth) {
                    imageWidth = (screenWidth * unit.width) / unit.height;
                    imageHeight = screenWidth;
                } else {
                    imageWidth = unit.width;
                    imageHeight = unit.height;
                }
            }
        } else {// 如果图片的宽度比手机宽度大，则进行原比例的缩小
            // At least screen width: 2000x1000 becomes 1080x540, and 1500x3000 becomes 540x1080.
            if (unit.width < unit.height) {
                imageWidth = (screenWidth * unit.width) / unit.height;
                imageHeight = screenWidth;
            } else {
                imageWidth = screenWidth;
                imageHeight = (screenWidth * unit.height) / unit.width;
            }
        }

        // Long pictures override that size with a fixed 2:1 or 1:2 frame and show the long-picture
        // label. With a 1080 screen, 4000x1000 becomes 1080x540 and 1000x4000 becomes 540x1080.
        if (unit.width > screenWidth && (unit.width > unit.height * 3)) {
            imageWidth = screenWidth;
            imageHeight = screenWidth / 2;
            longPic.setVisibility(VISIBLE);
        } else if (unit.height > screenWidth && (unit.height > unit.width * 3)) {
            imageWidth = screenWidth / 2;
            imageHeight = screenWidth;
            longPic.setVisibility(VISIBLE);
        }

        // 限制最小宽高
        int minLength = DensityUtils.dipToPx(getContext(), 30);
        if (imageWidth <= minLength) {
            imageWidth = minLength;
        }
        if (imageHeight <= minLength) {
            imageHeight = minLength;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        // Square and portrait pictures are centred horizontally in their block.
        if (unit.height >= unit.width) {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        imageView.setLayoutParams(lp);
        editorContainer.addView(imageLayout, index);
    }

    /**
     * 根据编辑器内View生成实体列表
     */
    @NonNull
    public List<RichTextInfo> getRichTextInfoList() {
        // Builds one RichTextInfo per container child, in child order, with type 0 for text, 1 for
        // a picture or gif, and 2 for a game.
        List<RichTextInfo> infoList = new ArrayList<>();
        int count = editorContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = editorContainer.getChildAt(i);
            RichTextInfo itemInfo = new RichTextInfo();
            String viewTypeTag = (String) itemView.getTag();
            if (TAG_TEXT.equals(viewTypeTag)) {
                EditText item = (EditText) itemView;
                itemInfo.type = 0;
                RichTextInfo.WordageInfo wordageInfo = new RichTextInfo.WordageInfo();
                wordageInfo.content = item.getText().toString();

                // Spans of type 2 become topic locations with their start and end in the text; the
                // model is looked up by span id and is null if it is no longer registered.
                List<SpEditText.SpEditTextSpan> spTopicData = ((SpEditText) itemView).getSpDataByType(2);
                for (int j = 0; j < StringUtils.size(spTopicData); j++) {
                    SpEditText.SpEditTextSpan spData = spTopicData.get(j);
                    RichTextInfo.RecommendTopicLocation topicLocation = new RichTextInfo.RecommendTopicLocation();
                    topicLocation.startPosition = spData.getStart();
                    topicLocation.endPosition = spData.getEnd();
                    topicLocation.recommendTopic = findRecommendTopic(spData.getId());
                    wordageInfo.recommendTopicList.add(topicLocation);
                }

                // Spans of type 1 become mention locations, with the reminded user found by span
                // id.
                List<SpEditText.SpEditTextSpan> spAtData = ((SpEditText) itemView).getSpDataByType(1);
                for (int j = 0; j < StringUtils.size(spAtData); j++) {
                    SpEditText.SpEditTextSpan spData = spAtData.get(j);
                    RichTextInfo.RecommendOthersLocation recommendOthersLocation = new RichTextInfo.RecommendOthersLocation();
                    recommendOthersLocation.startPosition = spData.getStart();
                    recommendOthersLocation.endPosition = spData.getEnd();
                    recommendOthersLocation.remindTopic = findRemindTopic(spData.getId());
                    wordageInfo.recommendOthersLocationList.add(recommendOthersLocation);
                }

                itemInfo.wordageInfo = wordageInfo;
            } else if (TAG_IMAGE.equals(viewTypeTag) || TAG_GIF.equals(viewTypeTag)) {
                RichImageView item = (RichImageView) itemView.findViewById(R.id.edit_imageView);
                itemInfo.type = 1;
                itemInfo.pictureInfo = item.getPictureUnit();
            } else if (TAG_GAME.equals(viewTypeTag)) {
                RichConstraintLayout ctlParent = (RichConstraintLayout) itemView.findViewById(R.id.ctl_recommend_game_container);
                itemInfo.type = 2;
                itemInfo.recommendGameInfo = ctlParent.getGameInfo();
            }
            // A child whose tag matches no case still adds an entry with default fields, keeping
            // list indexes aligned with child indexes.
            infoList.add(itemInfo);
        }
        return infoList;
    }

    @Nullable
    private RecommendTopic findRecommendTopic(long postId) {
        // Linear scan that returns the first topic whose postID matches, or null.
        for (RecommendTopic topic : recommendTopics) {
            if (topic.postID == postId) {
                return topic;
            }
        }

        return null;

    }

    @Nullable
    public RemindTopic findRemindTopic(long userID) {
        // Linear scan that returns the first reminded user with the given userId, or null.
        for (RemindTopic topic : remindTopics) {
            if (topic.userId == userID) {
                return topic;
            }
        }

        return null;
    }

    /**
     * Serializes the body in block order. For example:
     * <text>hi</text><image>path,1080,720</image><hlx_game>123</hlx_game>. A gif is written as an
     * image. The text is inserted as is.
     */
    public String toTaggedContent() {
        StringBuilder sb = new StringBuilder();

        int count = editorContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = editorContainer.getChildAt(i);
            String tag = (String) itemView.getTag();
            if (TAG_TEXT.equals(tag)) {
                EditText item = (EditText) itemView;
                sb.append(TEXT_OPEN_TAG)
                        .append(item.getText().toString())
                        .append(TEXT_CLOSE_TAG);
            } else if (TAG_IMAGE.equals(tag) || TAG_GIF.equals(tag)) {
                RichImageView item = (RichImageView) itemView.findViewById(R.id.edit_imageView);
                String url;
                // A picture is written with its url only when that parses as http or https;
                // otherwise its localPath is used.
                if (UriUtils.isHttpOrHttps(UriUtils.parseUri(item.getPictureUnit().url))) {
                    url = item.getPictureUnit().url;
                } else {
                    url = item.getPictureUnit().localPath;
                }
                sb.append(IMAGE_OPEN_TAG)
                        .append(String.format("%s,%d,%d",
                                url, item.getPictureUnit().width, item.getPictureUnit().height))
                        .append(IMAGE_CLOSE_TAG);
            } else if (TAG_GAME.equals(tag)) {
                RichConstraintLayout ctlParent = (RichConstraintLayout) itemView.findViewById(R.id.ctl_recommend_game_container);
                // A game card is written only as its appID.
                sb.append(GAME_OPEN_TAG)
                        .append(ctlParent.getGameInfo().appID)
                        .append(GAME_CLOSE_TAG);
            }
        }
        return sb.toString();
    }

    public String getPlainText() {
        // Joins the text of every body input with a newline after each and trims the result, so
        // "a", "" and "b" give "a\n\nb". Picture and game blocks add nothing.
        StringBuilder sb = new StringBuilder();

        int count = editorContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = editorContainer.getChildAt(i);
            if (itemView instanceof EditText) {
                EditText item = (EditText) itemView;
                sb.append(item.getText().toString()).append("\n");
            }
        }
        return sb.toString().trim();
    }

    public List<SpEditText.SpEditTextSpan> getSpDataList(int spDataType) {
        // Collects spans of one type from all body inputs in child order. Each span's start and
        // end are relative to its own input.
        List<SpEditText.SpEditTextSpan> list = new ArrayList<>();
        int count = editorContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = editorContainer.getChildAt(i);
            if (itemView instanceof SpEditText) {
                SpEditText item = (SpEditText) itemView;
                List<SpEditText.SpEditTextSpan> spList = item.getSpDataByType(spDataType);
                if (!StringUtils.isEmptyList(spList)) {
                    list.addAll(spList);
                }
            }
        }

        return list;
    }

    private void loadImageUrl(String url, PaintView imageView, PictureUnit unit) {
        // These local screen sizes shadow the field and are read again on each call.
        int screenWidth = DensityUtils.getScreenWidth(mContext);
        int screenHeight = DensityUtils.getScreenHeight(mContext);

        int resizeWidth;
        int resizeHeight;
        // The decode size is half the picture's size capped at the screen. With a 1080x1920
        // screen, 4096x3072 is decoded at 540x960.
        if (unit.width > screenWidth) {
            resizeWidth = screenWidth;
        } else {
            resizeWidth = unit.width;
        }
        if (unit.height > screenHeight) {
            resizeHeight = screenHeight;
        } else {
            resizeHeight = unit.height;
        }

        imageView.setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setResizeOptions(resizeWidth / 2, resizeHeight / 2)
                .setRadius(DensityUtils.dipToPx(getContext(), 3))
                .setUri(UriUtils.parseUrl(url))
                .loadImage();
    }

    /**
     * Same sizing as loadImageUrl, but from a file URI and with setForceStatic applied.
     */
    private void loadImageFile(File localFile, PaintView imageView, PictureUnit unit) {
        int screenWidth = DensityUtils.getScreenWidth(mContext);
        int screenHeight = DensityUtils.getScreenHeight(mContext);

        int resizeWidth;
        int resizeHeight;
        if (unit.width > screenWidth) {
            resizeWidth = screenWidth;
        } else {
            resizeWidth = unit.width;
        }
        if (unit.height > screenHeight) {
            resizeHeight = screenHeight;
        } else {
            resizeHeight = unit.height;
        }
        imageView.setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .applyScaleType(ImageView.ScaleType.CENTER_CROP)
                .setForceStatic()
                .setResizeOptions(resizeWidth / 2, resizeHeight / 2)
                .setRadius(DensityUtils.dipToPx(getContext(), 3))
                .setUri(UriUtils.fileUri(localFile))
                .loadImage();
    }

    /**
     * 清除所有内容
     */
    public void clearContent() {
        // Clears all registered models, removes every child after the first input and empties that
        // input.
        pictureUnits.clear();
        gameInfos.clear();
        recommendTopics.clear();
        remindTopics.clear();

        int contentIndex = editorContainer.indexOfChild(contentEdit);
        editorContainer.removeViews(contentIndex + 1, editorContainer.getChildCount() - 1);
        contentEdit.setText("");
    }

    public SpEditText getContentEdit() {
        return contentEdit;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the crop request code with this result code and a non-null intent is handled. The
        // path read from the extra must exist and equal the pending path, so a stale or unknown
        // result is ignored. The method returns false in every path.
        if (requestCode == REQUEST_CODE_CROP && resultCode == 546 && data != null) {
            String outputPath = data.getStringExtra("EXTRA_PARAM_PATH");
            if (FileUtils.exists(outputPath) && pendingCropImage != null && outputPath.equals(pendingCropImage.first)) {
                PictureUnit unit = pendingCropImage.second;
                // The edited path is set on the pending unit before refreshEditedPicture, which
                // needs editedLocalPath to find the file.
                unit.editedLocalPath = outputPath;
                if (!StringUtils.isEmpty(unit.fid) && !StringUtils.isEmpty(unit.editedLocalPath)) {
                    // do not pass fid
                    unit.fid = null;
                }
                refreshEditedPicture(unit);
            }
        }
        return false;
    }

    @Nullable
    public List<RecommendGameInfo> getGameInfos() {
        // Returns the editor's own list.
        return gameInfos;
    }

    public ArrayList<PictureUnit> getValidPictures() {
        ArrayList<PictureUnit> photos = new ArrayList<>();
        for (PictureUnit photo : pictureUnits) {
            // A picture counts when its local file exists, or when editing is allowed and its
            // edited file exists; for example, a remote-only picture with no edited copy is left
            // out.
            if (!StringUtils.isEmpty(photo.localPath) && FileUtils.exists(photo.localPath) || (pictureEditAllowed && FileUtils.exists(photo.editedLocalPath))) {
                photos.add(photo);
            }
        }
        return photos;
    }

    public void setEditorTouchListener(EditorTouchListener listener) {
        this.editorTouchListener = listener;
    }

    public void setTextLengthListener(TextLengthListener listener) {
        this.textLengthListener = listener;
    }

    public void setImageRemovedListener(ImageRemovedListener listener) {
        this.imageRemovedListener = listener;
    }

    public void setTitleFocusListener(TitleFocusListener titleCursorChangeListener) {
        this.titleFocusListener = titleCursorChangeListener;
    }

    public void setSpDataListener(SpDataListener listener) {
        this.spDataListener = listener;
    }

    /**
     * Called when an input is clicked or touched, or when a tap below the last block focuses the
     * last input.
     */
    public interface EditorTouchListener {
        void onEditorTouched();
    }

    /**
     * Receives the total body text length after each change in any body input.
     */
    public interface TextLengthListener {
        void onTextLengthChanged(int length);
    }

    /**
     * Called after a picture or gif block's unit is dropped by its delete button, before the view
     * is removed.
     */
    public interface ImageRemovedListener {
        void onImageRemoved();
    }

    /**
     * Receives the title input's focus gains and losses.
     */
    public interface TitleFocusListener {

        void onTitleFocusChanged(boolean hasFocus);
    }

    /**
     * Receives every span deleted from a body input, after the matching topic or reminded user has
     * been removed.
     */
    public interface SpDataListener {
        void onSpDataRemoved(SpEditText.SpEditTextSpan spData);
    }
}
