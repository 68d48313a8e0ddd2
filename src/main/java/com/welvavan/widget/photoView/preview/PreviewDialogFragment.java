/*
 * Shows a full-screen image pager as a dialog fragment over the current activity, opening from a
 * thumbnail view and closing back toward it through a PreviewController. The show methods copy a
 * PhotoConfig into the shared PreviewState, start loading the default picture into an offscreen
 * PreloadImageView, and add the fragment synchronously under a fixed tag. onCreateView then builds
 * the pager, indicators and buttons; the open and close animation listeners kept in the state
 * switch touch, buttons, indicators and full-screen flags as the animations run. Dismissal goes
 * through dismissPreview or the close listener's onExit, guarded by the three-state dismissed
 * flag, and onDismiss notifies the config's listener and releases the state.
 */
package com.welvavan.widget.photoView.preview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.FilePaths;
import com.welvavan.res.R;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.image.base.binaryresource.BinaryResource;
import com.welvavan.image.base.binaryresource.FileBinaryResource;
import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.pipeline.core.ImagePipeline;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;
import com.welvavan.image.pipeline.request.ImageRequest;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.component.swipebacklayout.SwipeBackHelper;
import com.welvavan.utils.AppStorageUtils;
import com.welvavan.utils.MediaScanner;
import com.welvavan.utils.ToastUtil;
import com.welvavan.widget.photoView.ImageViewProvider;
import com.welvavan.widget.photoView.PhotoDismissListener;
import com.welvavan.widget.photoView.preview.span.StyledText.SpanBuilder;
import com.welvavan.widget.photoView.preview.span.util.StatusBarUtil;

import java.io.File;

public class PreviewDialogFragment extends DialogFragment {
  public static final String CONFIG_KEY = "CONFIG";
  /**
   * Used as the fragment tag when adding the dialog, as the tag on complaint reports so replies
   * can be matched in callbackHandler, and as the log tag.
   */
  public static final String PREVIEW_TAG = "PhotoPreview:59bd2d0f-8474-451d-9bee-3cca00182b31";

  /**
   * Shared with the ImagePagerAdapter, which receives it in setupPager; holds the config, the
   * thumbnail source, the animation and long-click listeners and the loaded placeholder.
   */
  @NonNull PreviewState state;

  /**
   * Touch is turned off by the open and close animation listeners while an animation runs and
   * turned back on when it finishes.
   */
  public NoTouchExceptionViewPager viewPager;
  /**
   * Inflated only once and reused by later onCreateView calls; onDestroyView detaches it from its
   * parent so it can be returned again.
   */
  FrameLayout rootView;

  /**
   * Three states: null means no dismissal has started yet; true means one is in progress; false is
   * set in onDestroyView when the view went away without a dismissal. dismissPreview does nothing
   * unless this is null, and onExit dismisses unless it is false.
   */
  private Boolean dismissed;
  private PreviewController controller;
  private ImagePagerAdapter pagerAdapter;
  /**
   * Index of the page on screen; starts at defaultShowPosition and drives the selected-dot offset
   * and the text indicator.
   */
  private int currentPosition = 0;
  private LinearLayout dotIndicatorLayout;
  private ImageView selectedDot;
  private TextView textIndicator;
  /**
   * Created in attachToActivity, or in onCreate when restoring, so the default picture starts
   * loading before the dialog's views exist.
   */
  private PreloadImageView preloadImageView;
  /** Keeps the loaded picture as the placeholder and hands it on to the preload builder. */
  private final PreloadImageView.DrawableLoadListener placeholderListener =
      new PreloadImageView.DrawableLoadListener() {
        @Override
        public void onDrawableLoaded(Drawable drawable) {
          state.placeholder = drawable;
          PreloadImageView.DrawableLoadListener listener = state.preloadImageBuilder;
          if (listener != null) {
            listener.onDrawableLoaded(drawable);
          }
        }
      };
  /**
   * Set only by dismissPreview when it closes the dialog directly; onDismiss calls the config's
   * dismiss listener only while it is true.
   */
  private boolean dismissedByExit;
  /**
   * True from attachToActivity until onDismiss; together with isAdded it makes a repeated show
   * call a no-op.
   */
  private boolean shown;
  /**
   * True after onDismiss and false again once a view is created; dismissPreview returns early
   * while it is true.
   */
  private boolean viewDismissed;
  /**
   * Taken from the last dismissPreview call and checked by both places that call the config's
   * dismiss listener.
   */
  private boolean notifyOnDismiss = true;
  private TextView complaintButton;
  private TextView saveButton;
  private FrameLayout customContainer;

  /**
   * Registered in onCreate and removed in onDestroyView.
   */
  @SuppressLint("HandlerLeak")
  private final CallbackHandler callbackHandler = new CallbackHandler() {
    @EventNotifyCenter.MessageHandler(message = 600)
    public void onCompliant(String tag, boolean succ, String msg) {
      // Only replies carrying this fragment's tag are shown, so reports sent by other screens are
      // ignored.
      if (PREVIEW_TAG.equals(tag)) {
        ToastUtil.showShortToastIn(PreviewDialogFragment.this.getContext(), msg);
      }
    }
  };

  public PreviewDialogFragment() {
    // Not cancelable, so the dialog does not close on its own from the back key; closing goes
    // through dismissPreview or the close animation.
    setCancelable(false);
    setStyle(STYLE_NO_TITLE, 0);
    state = new PreviewState();
  }

  public static PreviewDialogFragment newInstance() {
    return new PreviewDialogFragment();
  }

  /**
   * 显示图片预览弹层. 该方法必须在主线程中调用
   */
  public void show(Context context, FragmentManager fm, PhotoConfig config, View view) {
    // While already shown and attached, a second call is ignored and the new config is not
    // applied.
    if (shown && isAdded()) {
      return;
    }
    state.applyConfig(config);
    // Each show variant clears the other thumbnail source so only one of the view and the finder
    // is ever set.
    state.findThumbnailView = null;
    state.thumbnailView = view;
    attachToActivity(context, fm);
  }

  public void show(Context context, FragmentManager fm, PhotoConfig config,
      ImageViewProvider findThumbnailView) {
    if (shown && isAdded()) {
      return;
    }
    state.applyConfig(config);
    state.thumbnailView = null;
    state.findThumbnailView = findThumbnailView;
    attachToActivity(context, fm);
  }

  /**
   * Like setThumbnailFinder, clears the other source so the state keeps a single way to locate the
   * thumbnail.
   */
  public void setThumbnailView(View thumbnailView) {
    state.thumbnailView = thumbnailView;
    state.findThumbnailView = null;
  }

  public void setThumbnailFinder(ImageViewProvider finder) {
    state.thumbnailView = null;
    state.findThumbnailView = finder;
  }

  private void attachToActivity(Context context, FragmentManager fm) {
    preloadImageView = new PreloadImageView(context);
    // The preload view is sized to the full display in pixels so the picture is decoded for the
    // screen size.
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    ViewGroup.LayoutParams layoutParams =
        new ViewGroup.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels);
    preloadImageView.setLayoutParams(layoutParams);
    preloadImageView.setDrawableLoadListener(placeholderListener);
    // The load starts before the fragment is added, so a placeholder may already be present when
    // the pager is built.
    loadPreviewImage(context);
    // Resets the dismissal flag so dismissPreview works again for this showing.
    dismissed = null;
    // True when no dialog exists yet or it is hidden, i.e. when the preview is being opened rather
    // than already on screen.
    state.animating = getDialog() == null || !getDialog().isShowing();

    // add to activity
    if (isStateSaved()) {
      // With the fragment manager's state already saved, any current showing is dismissed allowing
      // state loss before the new add.
      dismissAllowingStateLoss();
    }
    shown = true;
    FragmentTransaction ft = fm.beginTransaction();
    ft.add(this, PREVIEW_TAG);
    // Committing now adds the fragment synchronously, and allowing state loss lets the add go
    // through after the activity saved its state.
    ft.commitNowAllowingStateLoss();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restore path: only the config comes back from the bundle, so the thumbnail view and finder
    // stay unset.
    if (savedInstanceState != null) {
      Parcelable parcelable = savedInstanceState.getParcelable(CONFIG_KEY);
      if (parcelable instanceof PhotoConfig) {
        PhotoConfig config = (PhotoConfig) parcelable;
        // urlList is rebuilt from the actual and suffixed URL lists before the config is applied.
        config.urlList = config.getUrlWithThumbnail(config.mActualUrls, config.mPhotoWithSuffixUrls);
        state.applyConfig(config);

        // Unlike attachToActivity, no layout params are set on the recreated preload view.
        preloadImageView = new PreloadImageView(getContext());
        preloadImageView.setDrawableLoadListener(placeholderListener);
        loadPreviewImage(getContext());
      }
    }
    // Subscribes to TopicEvents so complaint replies reach callbackHandler.
    EventNotifyCenter.add(TopicEvents.class, callbackHandler);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = (FrameLayout) inflater.inflate(R.layout.view_preview_root, container, false);
      viewPager = rootView.findViewById(R.id.viewpager);

      saveButton = rootView.findViewById(R.id.save_photo);
      complaintButton = rootView.findViewById(R.id.tv_picture_complaint);
      dotIndicatorLayout = rootView.findViewById(R.id.ll_dot_indicator_photo_preview);
      selectedDot = rootView.findViewById(R.id.iv_select_dot_photo_preview);
      textIndicator = rootView.findViewById(R.id.tv_text_indicator_photo_preview);
      customContainer = rootView.findViewById(R.id.fl_custom);
    }
    // Runs on every view creation, so the animation listeners, controller, adapter and indicators
    // are rebuilt even when rootView is reused.
    setupListeners();
    setupViews(savedInstanceState);
    // A fresh view means a new dismissal may start.
    viewDismissed = false;
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    SwipeBackHelper.attach(getActivity());
    Window window = getDialog().getWindow();
    StatusBarUtil.setStatusBarMode(window, 3);

    // Read from the activity's window before this dialog's flags are changed.
    final boolean isParentFullScreen = isParentFullScreen();

    // A transparent background lets the pager and animations draw over the activity.
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
      window.setNavigationBarColor(Color.TRANSPARENT);
    }

    WindowManager.LayoutParams lp = window.getAttributes();
    // FLAG_DIM_BEHIND is set but with zero dim amount, so nothing behind is darkened.
    lp.dimAmount = 0.0f;
    lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    // With no fullScreen setting the dialog copies the activity's full-screen state; a set value
    // is applied later by applyFullScreen during the animations.
    if (state.config.fullScreen == null) {
      if (isParentFullScreen) {
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
      } else {
        lp.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
      }
    }

    // The window fills the screen in both directions.
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(lp);

    // Lays content out behind the status and navigation bars.
    int optionsFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Translucent status is cleared so the transparent bar colors set above take effect;
      // immersive sticky is added from KitKat on.
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      optionsFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
    if (state.config.fullScreen == null && isParentFullScreen) {
      optionsFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    View decorView = window.getDecorView();
    decorView.setSystemUiVisibility(optionsFlags);
    // Removes decor padding so the content reaches the screen edges.
    decorView.setPadding(0, 0, 0, 0);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the config is saved; onCreate reads it back under the same key.
    outState.putParcelable(CONFIG_KEY, state.config);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventNotifyCenter.remove(callbackHandler);
    // Custom views are dropped each time so they are not added twice to the reused root.
    customContainer.removeAllViews();
    if (rootView != null) {
      // Detaching rootView lets the next onCreateView return it, since a view that still has a
      // parent cannot be added again.
      ViewParent parent = rootView.getParent();
      if (parent instanceof ViewGroup) {
        ((ViewGroup) parent).removeView(rootView);
      }
    }
    Drawable drawable = preloadImageView.getDrawable();
    // When the preload bitmap has already been recycled, the drawable is unhooked and cleared so
    // it is not drawn again.
    if (drawable instanceof BitmapDrawable) {
      Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
      if (bitmap.isRecycled()) {
        drawable.setCallback(null);
        preloadImageView.setImageDrawable(null);
      }
    }

    // Marks that the view went away without a dismissal; a null value is only replaced here, never
    // a true one.
    if (dismissed == null) {
      dismissed = false;
    }
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
    // Clears the per-showing flags so the fragment can be shown again.
    dismissed = null;
    shown = false;
    viewDismissed = true;
    // Example: dismissPreview(true) with no controller sets dismissedByExit and notifyOnDismiss,
    // so the listener runs here; dismissPreview(false) suppresses it.
    if (state.config.onDismissListener != null && dismissedByExit && notifyOnDismiss) {
      state.config.onDismissListener.onDismiss();
    }
    // Releases the state only after the listener has read it.
    state.release();
  }

  /**
   * Acts only when config.fullScreen is set and differs from the activity's state. With vp true
   * the config value is applied; with false the activity's own state is restored. Example:
   * activity not full-screen and fullScreen true: vp true adds FLAG_FULLSCREEN and the full-screen
   * UI flag; vp false clears it and forces not-full-screen.
   */
  private void applyFullScreen(boolean vp) {
    if (state.config.fullScreen == null) {
      return;
    }
    boolean parentFullScreen = isParentFullScreen();
    if (parentFullScreen == state.config.fullScreen) {
      return;
    }
    Dialog dialog = getDialog();
    if (dialog == null) {
      return;
    }
    Window window = dialog.getWindow();
    if (window == null) {
      return;
    }
    if (vp) {
      if (state.config.fullScreen) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(flags);
      } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      }
    } else {
      if (isParentFullScreen()) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(flags);
      } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      }
    }
  }

  /**
   * Reports true when there is no activity or window, so a detached fragment counts as
   * full-screen.
   */
  boolean isParentFullScreen() {
    final FragmentActivity activity = getActivity();
    if (activity == null || activity.getWindow() == null) {
      return true;
    }
    return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
  }

  // load default showed image
  private void loadPreviewImage(final Context context) {
    int mPosition = state.config.defaultShowPosition;
    Pair<String, String> photoUrl = null;
    if (state.config.urlList != null) {
      photoUrl = state.config.urlList.get(mPosition);
      if (StringUtils.isEmpty(photoUrl.first)) {
        Drawable errHolderDrawable = context.getResources().getDrawable(R.drawable.err_holder_normal);
        preloadImageView.setImageBitmap(((BitmapDrawable) errHolderDrawable).getBitmap());
        return;
      }
    }

    Uri photoUri;
    // http and https addresses are used as they are; anything else is taken as a local path, e.g.
    // /sdcard/a.jpg becomes a file URI.
    if (UriUtils.isHttpOrHttps(UriUtils.parseUri(photoUrl.first))) {
      photoUri = UriUtils.parseUri(photoUrl.first);
    } else {
      photoUri = UriUtils.fileUri(new File(photoUrl.first));
    }
    Config photoConfig = Config.defaultConfig();
    // Resize options are set only when both target dimensions are positive, and likewise for the
    // thumbnail size.
    if (state.config.mTargetWidth > 0 && state.config.mTargetHeight > 0) {
      photoConfig.setResizeOptions(state.config.mTargetWidth, state.config.mTargetHeight);
    }

    if (state.config.mThumbWidth > 0 && state.config.mThumbHeight > 0) {
      photoConfig.setThumbResizeOptions(state.config.mThumbWidth, state.config.mThumbHeight);
    }

    preloadImageView.setSource(photoUri, UriUtils.parseUri(photoUrl.second),
        null, null, photoConfig, new PipelineView.ViewCallback() {
      @Override
      public void onSuccess(Drawable drawable) {

      }

      @Override
      public void onFailure() {
        // A failed load shows the error placeholder bitmap in the preload view.
        Drawable errHolderDrawable = context.getResources().getDrawable(R.drawable.err_holder_normal);
        preloadImageView.setImageBitmap(((BitmapDrawable) errHolderDrawable).getBitmap());
      }

      @Override
      public void onProgress(float progress) {

      }
    });
  }

  /**
   * Returns early when a dismissal already started, the view went away without one, onDismiss has
   * run, or the lifecycle is below CREATED. Without a controller the dialog closes at once;
   * otherwise handleBackPress decides, and a true result leaves the closing to the controller.
   */
  public void dismissPreview(boolean notifyOnDismiss) {
    if (dismissed != null || viewDismissed || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
      return;
    }
    dismissed = true;
    this.notifyOnDismiss = notifyOnDismiss;
    if (controller == null){
      dismissedByExit = true;
      dismissAllowingStateLoss();
      return;
    }
    boolean exit = controller.handleBackPress();
    if (!exit) {
      dismissedByExit = true;
      dismissAllowingStateLoss();
    }
  }


  // setup views
  private void setupViews(Bundle savedInstanceState) {
    // A new controller is made on each setup, starting at the default position.
    currentPosition = state.config.defaultShowPosition;
    controller = new PreviewController(this, currentPosition);

    // Indicators show at once only on restore, where no opening animation runs; otherwise the open
    // listener's onEnd reveals them.
    dotIndicatorLayout.setVisibility(savedInstanceState != null ? View.VISIBLE : View.GONE);
    selectedDot.setVisibility(savedInstanceState != null ? View.VISIBLE : View.GONE);
    textIndicator.setVisibility(savedInstanceState != null ? View.VISIBLE : View.GONE);

    setIndicatorVisibility(savedInstanceState != null);
    // The indicator is built before the pager so its dots exist when page callbacks arrive.
    setupIndicator();
    setupPager();
  }

  private void setupListeners() {
    // open animation listener from preview view to fullscreen view
    state.scaleListener = new PreviewController.OpenAnimListener() {
      @Override
      public void onPrepare() {
        viewPager.setTouchEnabled(false);

        // openAnimStartHideOrShowStatusBar chooses whether the full-screen switch happens before
        // the animation or at its end.
        if (state.config.openAnimStartHideOrShowStatusBar) {
          applyFullScreen(true);
        }
        saveButton.setVisibility(View.GONE);
        complaintButton.setVisibility(View.GONE);
      }

      @Override
      public void onStart() {
      }

      @Override
      public void onEnd() {
        if (!state.config.openAnimStartHideOrShowStatusBar) {
          applyFullScreen(true);
        }
        saveButton.setVisibility(View.VISIBLE);
        // The complaint button returns only when the config has a complaint id.
        updateComplaintVisibility();

        setIndicatorVisibility(true);
        viewPager.setTouchEnabled(true);
      }
    };

    // Stored in the state as the closing animation listener; exitAnimStartHideOrShowStatusBar
    // chooses whether the activity's full-screen state is restored at prepare or at exit.
    state.pageIndicator = new PreviewController.CloseAnimListener() {
      @Override
      public void onPrepare() {
        if (state.config.exitAnimStartHideOrShowStatusBar) {
          applyFullScreen(false);
        }
        viewPager.setTouchEnabled(false);
      }

      @Override
      public void onStart() {
        saveButton.setVisibility(View.GONE);
        complaintButton.setVisibility(View.GONE);
        setIndicatorVisibility(false);
      }

      @Override
      public void onExit() {
        if (!state.config.exitAnimStartHideOrShowStatusBar) {
          applyFullScreen(false);
        }
        // Runs unless the view went away without a dismissal. Setting dismissed first keeps
        // dismissPreview from starting a second one.
        if (!Boolean.FALSE.equals(dismissed)) {
          viewPager.setTouchEnabled(true);
          dismissed = true;
          // The listener is read before dismissing because onDismiss calls state.release().
          PhotoDismissListener dismissListener =
              state.config.onDismissListener;
          dismissAllowingStateLoss();
          if (dismissListener != null && notifyOnDismiss) {
            dismissListener.onDismiss();
          }
        }
      }
    };


    // Forwards long presses to the config's listener, passing customContainer instead of the
    // pressed view; returns false when none is set.
    state.onLongClickListener = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        if (state.config.onLongClickListener != null) {
          return state.config.onLongClickListener
              .onLongClick(customContainer);
        } else {
          return false;
        }
      }
    };

    complaintButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reports the suffixed URL of the current page under PREVIEW_TAG, so the reply comes back
        // through callbackHandler.
        ProfileApi.getInstance().reportPicture(PREVIEW_TAG, state.config.mComplaintId,
            state.config.mComplaintType, state.config.mPhotoWithSuffixUrls.get(viewPager.getCurrentItem()));
      }
    });

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Without write permission it asks for it with request code 1 and stops; the user must tap
        // again after granting.
        if (!AppStorageUtils.hasWritePermission(getContext())) {
          AppStorageUtils.requestPermission(getActivity(),
              getString(R.string.download_picture_rw_permission_tip),
              1);
          return;
        }

        String msg = getSaveSuccessMessage();
        String ext = ".jpg";
        // The saved file gets .gif when the adapter reports the large image shown for the current
        // page, otherwise .jpg; the name is the current time in milliseconds.
        if (pagerAdapter.isLargeImageShown(viewPager.getCurrentItem())) {
          ext = ".gif";
        }

        String dir = FilePaths.getPicturesSaveDir();
        String fn = dir + System.currentTimeMillis() + ext;

        try {
          // The file is looked up in the pipeline's main disk cache by the encoded cache key of
          // the actual URL; nothing is downloaded here.
          String url = state.config.mActualUrls.get(viewPager.getCurrentItem());
          ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();

          ImageRequest request = ImageRequest.fromUri(url);
          CacheKey cacheKey = imagePipeline.getCacheKeyFactory().getEncodedCacheKey(request, null);

          BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
          // A missing cache entry means the picture has not been loaded yet, so a toast is shown
          // and no file is written.
          if (resource == null) {
            ToastUtil.showShortToastIn(getContext(), "图片还没有打开");
          } else {
            File source = ((FileBinaryResource) resource).getFile();
            if (source == null || !source.exists()) {
              ToastUtil.showShortToastIn(getContext(), "图片保存失败");
              return;
            }

            // Copies the cached file, records statistics, then shows the success message built by
            // getSaveSuccessMessage.
            FileUtils.copyFile(source.getAbsolutePath(), fn);
            reportSaveStatistics();
            ActivityLauncher.showError(getContext(), msg);
          }
        } catch (Exception e) {
          Logger.e(PREVIEW_TAG, "save to MediaStore images: " + e);
          ToastUtil.showShortToastIn(getContext(), "图片保存失败");
        }

        // The media scan of the target name runs even after a failed copy; an
        // IllegalStateException from the scanner is only logged.
        try {
          MediaScanner.getInstance().scanFile(fn, null);
        } catch (IllegalStateException e) {
          Logger.e(PREVIEW_TAG, "media scanner exception " + e);
        }
      }
    });
  }

  private void updateComplaintVisibility() {
    // A complaint id of zero means no complaint target, so the button stays hidden.
    if (0 == state.config.mComplaintId) {
      complaintButton.setVisibility(View.GONE);
    } else {
      complaintButton.setVisibility(View.VISIBLE);
    }
  }

  private void reportSaveStatistics() {
    // Only the two page names checked here record an event; any other value records nothing.
    if (state.config.mStatisticsPage != null) {
      if (state.config.mStatisticsPage.equals("topic_detail")) {
        StatisticsManager.getInstance().recordEvent("click_topic_detail_picture_preview_save");
      } else if (state.config.mStatisticsPage.equals("resource_detail")) {
        StatisticsManager.getInstance().recordEvent("click_app_detail_picture_preview_download");
      }
    }
  }

  public static String getSaveSuccessMessage() {
    String msg = "图片已经保存到本地\n " + FilePaths.getPicturesDir() + "目录下，可在图库的picsaver目录下直接查看";
    return msg;
  }
  // setup adapter/listeners

  private void setupPager() {
    // toggle the pager id between two values
    if (viewPager.getId() == R.id.view_pager_id) {
      viewPager.setId(R.id.view_pager_id_next);
    } else {
      viewPager.setId(R.id.view_pager_id);
    }

    // A new adapter sharing the controller and state is built on each setup.
    pagerAdapter = new ImagePagerAdapter(controller, state);
    pagerAdapter.setData(state.config.urlList);
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (dotIndicatorLayout.getVisibility() == View.VISIBLE) {
          // The step is the distance between the first two dots. Example: a step of 30px at
          // position 2 with offset 0.5 gives 2×30 + 0.5×30 = 75px. The dot layout is visible only
          // in dot mode, which needs at least two pictures.
          float totalDistance = dotIndicatorLayout.getChildAt(1).getX() - dotIndicatorLayout.getChildAt(0).getX();
          selectedDot.setTranslationX(position * totalDistance + positionOffset * totalDistance);
        }
      }

      @Override public void onPageSelected(int position) {
        currentPosition = position;
        // Keeps the controller on the same page so closing animates from the page on screen.
        controller.setPosition(position);
        if (textIndicator.getVisibility() == View.VISIBLE) {
          updateTextIndicator();
        }
      }
    });
    viewPager.setAdapter(pagerAdapter);
    // Keeps two pages on each side of the current one alive.
    viewPager.setOffscreenPageLimit(2);
    // Set after the adapter so the pager opens on the default picture.
    viewPager.setCurrentItem(currentPosition);
  }

  /**
   * Dot mode needs between two and maxIndicatorDot pictures and indicatorType 0; other lists of
   * more than one picture use the text indicator. Example: with maxIndicatorDot 9, five pictures
   * get five dots and twelve get "1 / 12".
   */
  private void setupIndicator() {
    int size = 0;
    if (state.config == null) {
      size = 0;
    } else {
      size = state.config.urlList.size();
    }

    if (size >= 2 && size <= state.config.maxIndicatorDot && state.config.indicatorType == 0) {
      // 设置小圆点状态
      dotIndicatorLayout.removeAllViews();
      Context context = getContext();
      // A value of -1 leaves the selected dot with its own drawable color.
      if (state.config.selectIndicatorColor != -1) {
        GradientDrawable selected;
        Drawable drawable = selectedDot.getDrawable();
        if (drawable instanceof GradientDrawable) {
          selected = (GradientDrawable) drawable;
        } else {
          selected = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.selected_dot);
        }
        if (selected != null) {
          selected.setColorFilter(state.config.selectIndicatorColor, PorterDuff.Mode.SRC_OVER);
        }
        selectedDot.setImageDrawable(selected);
      }

      final LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Every dot gets 6dp on each side; the selected-dot offset below relies on these margins.
      params.rightMargin = DensityUtils.dipToPx(context, 6);
      params.leftMargin = DensityUtils.dipToPx(context, 6);

      for (int i = 0; i < size; i++) {
        AppCompatImageView iv = new AppCompatImageView(context);

        GradientDrawable shapeDrawable =
            (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.no_selected_dot);
        // Unselected dots are tinted unless the color equals the value checked here.
        if (state.config.normalIndicatorColor != -5592406 && shapeDrawable != null) {
          shapeDrawable.setColorFilter(state.config.normalIndicatorColor, PorterDuff.Mode.SRC_OVER);
        }
        iv.setImageDrawable(shapeDrawable);
        iv.setLayoutParams(params);
        dotIndicatorLayout.addView(iv);
      }

      // Posted so dot positions are known after layout. The selected dot is aligned to the first
      // dot, then moved by index × (margins + dot width); e.g. 12px + 12px margins, 10px width and
      // position 3 give 3 × 34 = 102px.
      dotIndicatorLayout.post(new Runnable() {
        @Override
        public void run() {
          View first = dotIndicatorLayout.getChildAt(0);
          FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectedDot.getLayoutParams();

          layoutParams.leftMargin = (int) first.getX();
          selectedDot.setLayoutParams(layoutParams);

          float x = currentPosition * (params.rightMargin + params.leftMargin) + currentPosition * first.getWidth();
          selectedDot.setTranslationX(x);
        }
      });
    } else if (size > 1) {
      updateTextIndicator();
    }
  }

  /**
   * Dot mode hides with INVISIBLE so the dots keep their measured positions for the offset math;
   * text mode and single pictures use GONE.
   */
  private void setIndicatorVisibility(boolean visible) {
    int size = 0;
    if (state.config == null) {
      size = 0;
    } else {
      size = state.config.urlList.size();
    }

    if (size >= 2 && size <= state.config.maxIndicatorDot && state.config.indicatorType == 0) {
      int visibility = visible ? View.VISIBLE : View.INVISIBLE;
      dotIndicatorLayout.setVisibility(visibility);
      selectedDot.setVisibility(visibility);
      textIndicator.setVisibility(View.GONE);
    } else if (size > 1) {
      dotIndicatorLayout.setVisibility(View.GONE);
      selectedDot.setVisibility(View.GONE);
      textIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    } else {
      dotIndicatorLayout.setVisibility(View.GONE);
      selectedDot.setVisibility(View.GONE);
      textIndicator.setVisibility(View.GONE);
    }
  }

  /**
   * 设备旋转的时候改变小圆点位置
   */
  @Override public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (dotIndicatorLayout.getVisibility() == View.VISIBLE) {
      dotIndicatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
              // Removed first so the repositioning runs only once per configuration change.
              dotIndicatorLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              View firstDot = dotIndicatorLayout.getChildAt(0);
              FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectedDot.getLayoutParams();

              layoutParams.leftMargin = (int) firstDot.getX();
              selectedDot.setLayoutParams(layoutParams);

              LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) firstDot.getLayoutParams();
              float x = currentPosition * (params.rightMargin + params.leftMargin)
                  + currentPosition * firstDot.getWidth();
              selectedDot.setTranslationX(x);
            }
          });
    }
  }

  /**
   * Builds "current / total" with the current number in the selected color and the rest in the
   * normal color; e.g. position 0 of four pictures shows "1 / 4", and a null list gives a total of
   * 0.
   */
  private void updateTextIndicator() {
    int size = state.config.urlList == null ? 0 : state.config.urlList.size();
    SpanBuilder.createBuilder()
        .newSpan(String.valueOf(currentPosition + 1)).setColor(state.config.selectIndicatorColor)
        .newSpan(" / " + size).setColor(state.config.normalIndicatorColor)
        .applyTo(textIndicator);
  }
}
