/*
 * Runs the full-screen popup for sharing over a Wi-Fi hotspot: choosing to create or join, the
 * create-waiting and create-failed screens, the radar search that places nearby peers on a circle,
 * and connecting to the tapped peer. The constructor picks the first screen from the enter type.
 * Each screen replaces the children of rootLayout and sets the integer state (1 select, 2
 * creating, 3 waiting, 4 failed, 5 searching, 6 connecting), which the back key handler and
 * refreshScanResults branch on. Outside code learns progress only through string results passed to
 * the Callback, and it drives later screens through the public methods. Most UI work is posted to
 * a Handler on the main looper, and views are looked up by id under rootLayout each time, so a
 * lookup returns null once another screen has replaced the layout.
 */
package com.welvavan.share.view.popup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.dao.SelectRecode;
import com.welvavan.share.translate.manager.FakeConnectivityManager;
import com.welvavan.share.translate.manager.ShareConfig;
import com.welvavan.share.translate.manager.socket.ConnectionManager;
import com.welvavan.share.translate.manager.wifi.WifiDiscoverManager;
import com.welvavan.share.translate.model.ShareInfo;
import com.welvavan.share.util.BubbleView;
import com.welvavan.share.util.Callback;
import com.welvavan.share.util.CircleMutiView;
import com.welvavan.share.util.DensityUtils;
import com.welvavan.share.util.FileUtils;
import com.welvavan.share.util.NetworkStateManager;
import com.welvavan.share.util.PopAnimator;
import com.welvavan.share.util.RecoverProgressBar;
import com.welvavan.share.util.ThrottleUtil;
import com.welvavan.share.view.identity.AccountIdentity;
import com.share.res.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Inherits context, showing, dismissPopup, setContentView, setFocusable and setOnKeyListener from
 * BasePopup, and overrides its isCancelable, onShow and onDismissed hooks at the end.
 */
public class HotspotPopup extends BasePopup
{
	/**
	 * Enter types passed to the constructor; ENTER_SCAN has the same value, 5, as the searching
	 * state.
	 */
	public static final int ENTER_SELECT = 1;
	public static final int ENTER_CREATE = 2;
	public static final int ENTER_SCAN = 5;
	/**
	 * Created first in the constructor, so it is already set for every post made while a screen is
	 * built; most methods still check it for null before posting.
	 */
	private Handler handler = null;

	/**
	 * 列表
	 */
	PeerAdapter peerAdapter;
	/**
	 * Latest peer list from WifiDiscoverManager, reassigned on every refreshScanResults run;
	 * PeerAdapter reads this field directly, so the grid always sees the current list after
	 * notifyDataSetChanged.
	 */
	List<ShareInfo> peers = null;
	/**
	 * Ids from the latest scan that already held a circle slot in the previous scan; their views
	 * are re-added without the pop-in animation.
	 */
	List<String> matchedIds = null;
	/**
	 * Current screen, 0 until the first screen sets it; see the overview for the values.
	 */
	private int state = 0;
	/**
	 * Created only in showSelectPage; on the create and scan entry paths it stays null, so the
	 * null-guarded calls such as fadeIn and popIn are skipped there.
	 */
	PopAnimator animator = null;
	/**
	 * Set only through setBackPressed; onDismissed reads it to decide whether to report a cancel.
	 */
	private boolean backPressed;
	/**
	 * Used both as the length of the back animation and as the throttle window passed to
	 * ThrottleUtil in endAnimation.
	 */
	final int ANIM_DURATION = 300;
	/**
	 * Assigned in showSelectPage after the option animations are posted; those posted runnables
	 * read it only when they run, by which time it is set.
	 */
	LinearLayout closeLayout = null;
	
	/**
	 * 进来的类型
	 * 1 从选择进来  2 创建进来  5 扫描进来
	 */
	private int enterType;
	/**
	 * The container inside pop_main whose children every screen replaces with its own inflated
	 * layout.
	 */
	LinearLayout rootLayout;
	/**
	 * Maps peer id to a slot index on the CircleMutiView, kept across scans so a peer that is
	 * still present keeps its place.
	 */
	private HashMap<String, Integer> positionMap;
	Callback listener;

	/**
	 * Builds the first screen into rootLayout before setContentView, wires the back key, and
	 * stores the callback used for every result string.
	 */
	public HotspotPopup(FragmentActivity context, int type, final Callback listener)
	{
		super(context);
		// Must run before the screen methods below, because they post work to the handler.
		initHandler();
		positionMap = new HashMap<String, Integer>();
		this.listener = listener;
		enterType = type;
		LayoutInflater inflater = LayoutInflater.from(context);
		View popView = inflater.inflate(R.layout.pop_main, null);
		rootLayout = (LinearLayout)popView.findViewById(R.id.pop_main);

		// For ENTER_CREATE no screen is built here; only CREATE_HOT_BEGIN is reported, and the
		// creating screen appears when showCreateConnection is called.
		if (enterType == ENTER_SELECT)
		{// 从选择进来
			showSelectPage();
		}
		else if (enterType == ENTER_CREATE)
		{
			notifyCreateBegin();
		}
		else if (enterType == ENTER_SCAN)
		{
			startScan();
		}

		setFocusable(true);
		// Acts only while showing and only on the ACTION_DOWN of the back key: state 1 plays the
		// options back out, states 2 to 4 report CREATE_HOT_CANCEL and dismiss, states 5 and 6
		// report CONNCET_HOT_CANCEL and dismiss; state 0 does nothing.
		setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (showing)
				{
					if (event.getAction() == KeyEvent.ACTION_DOWN)
					{
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							if(state == 1)
							{
								endAnimation();
							}
							else if (state == 2)
							{
								Logger.info(this, "返回键取消创建");
								if (listener != null)
								{
									listener.onResult("CREATE_HOT_CANCEL");
								}
								dismissPopup();
							}
							else if (state == 3)
							{
								Logger.info(this, "返回键取消创建");
								if (listener != null)
								{
									listener.onResult("CREATE_HOT_CANCEL");
								}
								dismissPopup();
							}
							else if (state == 4)
							{
								if (listener != null)
								{
									listener.onResult("CREATE_HOT_CANCEL");
								}
								dismissPopup();
							}
							else if (state == 5)
							{
								Logger.info(this, "返回键取消搜索");
								if (listener != null)
								{
									listener.onResult("CONNCET_HOT_CANCEL");
								}
								dismissPopup();
							}
							else if (state == 6)
							{
								Logger.info(this, "返回键取消连接");
								if (listener != null)
								{
									listener.onResult("CONNCET_HOT_CANCEL");
								}
								dismissPopup();
							}
						}
						// Returns false in every case, so the key event is never consumed here
						// even when it dismissed the popup.
						return false;
					}
				}
				return false;
			}
		});
		setContentView(popView, -1, -1);
	}

	private void initHandler()
	{
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Posting means the CREATE_HOT_BEGIN report runs after the animation-end callback that calls
	 * this has returned.
	 */
	public void runCreateBegin()
	{
		if(handler != null)
		{
			handler.post(new Runnable()
			{
				
				@Override
				public void run()
				{
					notifyCreateBegin();
				}
			});
		}
	}

	/**
	 * Same deferral as runCreateBegin, used when the scan is entered from an animation end or from
	 * the select page.
	 */
	public void postStartScan()
	{
		handler.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				startScan();
			}
		});
	}

	/**
	 * 显示选择界面
	 */
	public void showSelectPage()
	{
		// Marks the select screen, so the back key reverses the options and refreshScanResults
		// fills the peer grid.
		state = 1;
		// Kept once created, so returning to this page reuses the same PopAnimator.
		if (animator == null)
		{
			animator = new PopAnimator();
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.pop_select_window, null);
		TextView create_txt = (TextView)view.findViewById(R.id.create_txt);
		if (create_txt != null)
		{
			// The click posts to animateToCreate, which posts again; the text view is looked up
			// under rootLayout, where it is added further down.
			create_txt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								TextView create_txt = (TextView)rootLayout.findViewById(R.id.create_txt);
								if (create_txt != null)
								{
									animateToCreate(create_txt);
								}
							}
						});
					}
				}
			});
			// Posting to the view defers the entrance animation until after this method returns,
			// when the view is inside rootLayout and closeLayout has been assigned.
			create_txt.post(new Runnable()
			{
				@Override
				public void run()
				{
					TextView create_txt = (TextView)rootLayout.findViewById(R.id.create_txt);
					if (create_txt != null)
					{
						// Both options animate in with a 300 ms duration and no delay;
						// endAnimation uses the same calls with mode 2 to play them back out.
						animator.animateOption(create_txt, 300, 0, closeLayout, 1);
					}
				}
			});
		}
		TextView connect_txt = (TextView)view.findViewById(R.id.connect_txt);
		if (connect_txt != null)
		{
			connect_txt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								TextView connect_txt = (TextView)rootLayout.findViewById(R.id.connect_txt);
								animateToScan(connect_txt);
							}
						});
					}
				}
			});
			// Same deferred entrance as the create option, but through the listener variant with
			// no listener.
			connect_txt.post(new Runnable()
			{
				@Override
				public void run()
				{
					TextView connect_txt = (TextView)rootLayout.findViewById(R.id.connect_txt);
					if (connect_txt != null)
					{
						animator.animateOptionWithListener(connect_txt, 300, 0, closeLayout, 1, null);
					}
				}
			});
		}
		// The close button reverses the options through endAnimation, the same as the back key in
		// state 1.
		closeLayout = (LinearLayout)view.findViewById(R.id.pop_close);
		if (closeLayout != null)
		{
			closeLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					endAnimation();
				}
			});
		}
		// Replaces whatever screen was there before.
		rootLayout.removeAllViews();
		rootLayout.addView(view);
		LinearLayout connect_txt_layout = (LinearLayout)rootLayout.findViewById(R.id.connect_txt_layout);
		if (connect_txt_layout != null)
		{
			connect_txt_layout.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Places the connect option 60 dp below the top of its RelativeLayout parent.
			mp.setMargins(0, (int)DensityUtils.dipToPixel(getResources(), 60), 0, 0);
			RelativeLayout.LayoutParams LP_WW = new RelativeLayout.LayoutParams(mp);
			connect_txt_layout.setLayoutParams(LP_WW);

		}
		// Below API 24 the tethering check decides the page: when tethering is unsupported the
		// popup goes straight to scanning, otherwise the grid is filled with current results; on
		// API 24 and above neither runs here.
		if (!AndroidVersion.isAtLeastApi24())
		{
			if (!FakeConnectivityManager.getInstance().isTetheringSupported())
			{//系统不支持的方式
				// Switching enterType makes later screens behave as a scan entry, so
				// showCreateConnection then neither shows nor hides its close button.
				enterType = ENTER_SCAN;
				postStartScan();
			}
			else
			{
				refreshScanResults();
			}
		}

	}

	/**
	 * Fades out the connect option, hides the peer grid, then moves the create option to the
	 * screen centre; when that movement ends, runCreateBegin reports CREATE_HOT_BEGIN.
	 */
	private void animateToCreate(final View view)
	{
		if (handler == null)
		{
			return;
		}
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				TextView connect_txt = (TextView)rootLayout.findViewById(R.id.connect_txt);
				if (connect_txt != null)
				{
					if (animator != null)
					{
						animator.fadeOut(connect_txt, 500, 0);
					}
					connect_txt.setVisibility(View.GONE);
				}
				TextView hot_gridview_tip = (TextView)rootLayout.findViewById(R.id.hot_gridview_tip);
				GridView hotGridView = (GridView)rootLayout.findViewById(R.id.hot_gridview);
				if (hot_gridview_tip != null && hotGridView != null)
				{
					hot_gridview_tip.setVisibility(View.GONE);
					hotGridView.setVisibility(View.GONE);
				}
				// The target is the screen centre with a size of one icon diameter; on a 1080 by
				// 1920 screen with icon radius 60 that is (540, 960) and 120.
				animator.moveToCenter(view, 800, 0, RapidShareApplication.getInstance().getDisplayConfig().getScreenWidth() / 2,
						RapidShareApplication.getInstance().getDisplayConfig().getScreenHeight() / 2,
						RapidShareApplication.getInstance().getDisplayConfig().getIconRadius() * 2, new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						runCreateBegin();
					}
				});
			}
		});
	}

	/**
	 * Mirror of animateToCreate: the create option fades out, the connect option moves to the
	 * centre, and the scan starts when the movement ends.
	 */
	private void animateToScan(final View view)
	{
		if (handler == null)
		{
			return;
		}
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				TextView create_txt = (TextView)rootLayout.findViewById(R.id.create_txt);
				if (create_txt != null)
				{
					if (animator != null)
					{
						animator.fadeOut(create_txt, 500, 0);
					}
					create_txt.setVisibility(View.GONE);
				}
				TextView hot_gridview_tip = (TextView)rootLayout.findViewById(R.id.hot_gridview_tip);
				GridView hotGridView = (GridView)rootLayout.findViewById(R.id.hot_gridview);
				if (hot_gridview_tip != null && hotGridView != null)
				{
					hot_gridview_tip.setVisibility(View.GONE);
					hotGridView.setVisibility(View.GONE);
				}
				animator.moveToCenter(view, 800, 0, RapidShareApplication.getInstance().getDisplayConfig().getScreenWidth() / 2,
						RapidShareApplication.getInstance().getDisplayConfig().getScreenHeight() / 2,
						RapidShareApplication.getInstance().getDisplayConfig().getIconRadius() * 2, new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						postStartScan();
					}
				});
			}
		});
	}

	/**
	 * Plays both options back out and, when the connect option's animation calls its listener,
	 * reports CONNCET_HOT_CANCEL and dismisses.
	 */
	public void endAnimation()
	{
		// A refused throttle ends the call before the guide flag or any animation is touched, so
		// repeated back presses within 300 ms do nothing.
		if(!ThrottleUtil.tryAcquireBackAnim(ANIM_DURATION))
		{
			return;
		}
		NetworkStateManager.getInstance().setSelectGuide(false);
		if (handler == null)
		{
			return;
		}
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				TextView hot_gridview_tip = (TextView)rootLayout.findViewById(R.id.hot_gridview_tip);
				GridView hotGridView = (GridView)rootLayout.findViewById(R.id.hot_gridview);
				if (hot_gridview_tip != null && hotGridView != null)
				{
					hot_gridview_tip.setVisibility(View.GONE);
					hotGridView.setVisibility(View.GONE);
				}
				TextView connect_txt = (TextView)rootLayout.findViewById(R.id.connect_txt);
				TextView create_txt = (TextView)rootLayout.findViewById(R.id.create_txt);
				if (connect_txt != null)
				{
					// Both options reverse with mode 2 after a 100 ms delay; only the connect
					// option carries the listener that finishes the popup.
					animator.animateOption(create_txt, ANIM_DURATION, 100, closeLayout, 2);
				}
				if (create_txt != null)
				{
					animator.animateOptionWithListener(connect_txt, ANIM_DURATION, 100, closeLayout, 2, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (handler != null)
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										if (listener != null)
										{
											listener.onResult("CONNCET_HOT_CANCEL");
										}
										dismissPopup();
									}
								});
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Only reports; no screen or state changes here.
	 */
	private void notifyCreateBegin()
	{
		if (listener != null)
		{
			listener.onResult("CREATE_HOT_BEGIN");
		}
	}

	/**
	 * Moves the creating screen to its waiting text through showCreatedWaiting.
	 */
	public void showCreatedState()
	{
		showCreatedWaiting();
	}

	/**
	 * Moves the creating screen to its failure text through showCreateFailed.
	 */
	public void showCreateFailedState()
	{
		showCreateFailed();
	}

	/**
	 * Builds the hotspot-creating screen: close and cancel buttons, an optional summary of files
	 * to send, and the centred own icon laid out by layoutCreateConnection.
	 */
	public void showCreateConnection()
	{
		state = 2;
		LayoutInflater inflater = LayoutInflater.from(context);
		View popView = inflater.inflate(R.layout.pop_create_connection, null);
		LinearLayout pop_close = (LinearLayout)popView.findViewById(R.id.pop_close);
		// From the select page the close button stays usable; it dismisses first and then reports
		// CREATE_HOT_HIDE.
		if (enterType == ENTER_SELECT)
		{
			pop_close.setVisibility(View.VISIBLE);
			pop_close.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								dismissPopup();
								if (listener != null)
								{
									listener.onResult("CREATE_HOT_HIDE");
								}
							}
						});
					}
				}
			});
		}
		else if (enterType == ENTER_CREATE)
		{// 直接进入创建状态
			pop_close.setVisibility(View.GONE);
		}
		TextView sendFile_total_txt = (TextView)popView.findViewById(R.id.sendFile_total_txt);
		if (sendFile_total_txt != null)
		{
			sendFile_total_txt.setVisibility(View.GONE);
			// The summary is shown only for a create entry: number is the count of
			// ConnectionManager's select records and size the sum of their file sizes, so records
			// of 100, 200 and 300 give 3 and 600 passed to formatFileSize.
			if (enterType == ENTER_CREATE)
			{
				int number = 0;
				long size = 0;
				Logger.info(this,"number:"+number+"--->size:"+size);
				List<SelectRecode> waitlist = ConnectionManager.getInstance().getSelectRecords();
				if (waitlist != null && waitlist.size() > 0)
				{
					number = waitlist.size();
					for (SelectRecode item : waitlist)
					{
						size += item.getFileSize();
					}
				}
				// With a null or empty record list number stays 0 and the summary stays hidden.
				if (number > 0)
				{
					sendFile_total_txt.setText(String.format(context.getString(R.string.number_file), number,
							FileUtils.formatFileSize(size)));
					sendFile_total_txt.setVisibility(View.VISIBLE);
				}
			}

		}
		// Cancel reports CREATE_HOT_CANCEL and then dismisses, the same as the back key in states
		// 2 to 4.
		LinearLayout pop_cancle = (LinearLayout)popView.findViewById(R.id.pop_cancel);
		if (pop_cancle != null)
		{
			pop_cancle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Logger.info(this, "直接点击取消按钮取消创建");
								if (listener != null)
								{
									listener.onResult("CREATE_HOT_CANCEL");
								}
								dismissPopup();
							}
						});
					}
				}
			});
		}
		// Hidden at first, but its click is wired so that showing it later lets the user report
		// CREATE_HOT_INVITE.
		TextView nobody_tip = (TextView)popView.findViewById(R.id.nobody_tip);
		if (nobody_tip != null)
		{
			nobody_tip.setVisibility(View.GONE);
			nobody_tip.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Logger.info(this, "直接点击邀请安装按钮");
								if (listener != null)
								{
									listener.onResult("CREATE_HOT_INVITE");
								}
								dismissPopup();
							}
						});
					}
				}
			});
		}
		rootLayout.removeAllViews();
		rootLayout.addView(popView);
		// Must follow addView, because layoutCreateConnection looks its views up under rootLayout.
		layoutCreateConnection();
	}

	/**
	 * Sizes the own icon and places the summary, status text and invite area relative to the
	 * screen's vertical centre; each block is applied only when wave_view exists in the layout.
	 */
	private void layoutCreateConnection()
	{
		PaintView connect_icon = (PaintView)rootLayout.findViewById(R.id.connect_icon);
		BubbleView wave_view = (BubbleView)rootLayout.findViewById(R.id.wave_view);
		if (connect_icon != null && wave_view != null)
		{
			connect_icon.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams l = connect_icon.getLayoutParams();
			// One icon diameter plus 1 dp, in both height and width.
			l.height = RapidShareApplication.getInstance().getDisplayConfig().getIconRadius() * 2
					+ (int)DensityUtils.dipToPixel(getResources(), 1);
			l.width = RapidShareApplication.getInstance().getDisplayConfig().getIconRadius() * 2
					+ (int)DensityUtils.dipToPixel(getResources(), 1);
			connect_icon.setLayoutParams(l);
			connect_icon.setCircle().setImageResource(
					AccountIdentity.getInstance().getCurrentIcon());
			if (animator != null && connect_icon != null)
			{
				animator.fadeIn(connect_icon, 500);
			}
		}
		LinearLayout sendFile_total_layout = (LinearLayout)rootLayout.findViewById(R.id.sendFile_total_layout);
		if (sendFile_total_layout != null && wave_view != null)
		{
			ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Top margin = half screen height − circle radius − 24 dp, putting the summary above
			// the circle; with height 1920, radius 300 and 24 dp as 72 px that is 960 − 300 − 72 =
			// 588.
			mp.setMargins(
					0,
					RapidShareApplication.getInstance().getDisplayConfig().getScreenHeight() / 2
							- RapidShareApplication.getInstance().getDisplayConfig().getCircleRadius()
							- (int)DensityUtils.dipToPixel(getResources(), 24), 0, 0);
			RelativeLayout.LayoutParams LP_WW = new RelativeLayout.LayoutParams(mp);
			sendFile_total_layout.setLayoutParams(LP_WW);
		}
		LinearLayout create_txt_layout = (LinearLayout)rootLayout.findViewById(R.id.create_txt_layout);
		if (create_txt_layout != null && wave_view != null)
		{
			create_txt_layout.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Same centre but 20 dp below the circle edge: with the numbers above and 20 dp as 60
			// px, 960 + 300 + 60 = 1320.
			mp.setMargins(
					0,
					RapidShareApplication.getInstance().getDisplayConfig().getScreenHeight() / 2
							+ RapidShareApplication.getInstance().getDisplayConfig().getCircleRadius()
							+ (int)DensityUtils.dipToPixel(getResources(), 20), 0, 0);
			RelativeLayout.LayoutParams LP_WW = new RelativeLayout.LayoutParams(mp);
			create_txt_layout.setLayoutParams(LP_WW);
		}
		LinearLayout nobody_layout = (LinearLayout)rootLayout.findViewById(R.id.nobody_layout);
		if (nobody_layout != null && wave_view != null)
		{
			nobody_layout.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// 80 dp below the circle edge, under the status text: 960 + 300 + 240 = 1500 with 80
			// dp as 240 px.
			mp.setMargins(
					0,
					RapidShareApplication.getInstance().getDisplayConfig().getScreenHeight() / 2
							+ RapidShareApplication.getInstance().getDisplayConfig().getCircleRadius()
							+ (int)DensityUtils.dipToPixel(getResources(), 80), 0, 0);
			RelativeLayout.LayoutParams LP_WW = new RelativeLayout.LayoutParams(mp);
			nobody_layout.setLayoutParams(LP_WW);
		}
		TextView create_txt = (TextView)rootLayout.findViewById(R.id.create_txt);
		if (create_txt != null)
		{
			create_txt.setText(context.getString(R.string.pop_creating_hot));
		}
		TextView create_tip = (TextView)rootLayout.findViewById(R.id.create_tip);
		if (create_tip != null)
		{
			create_tip.setText(context.getString(R.string.pop_creating_wait));
		}
	}

	/**
	 * 等待用户连接
	 */
	private void showCreatedWaiting()
	{
		// Only texts change, so this relies on the layout that showCreateConnection built; with
		// another screen in rootLayout the lookups return null and nothing is set.
		state = 3;
		TextView create_txt = (TextView)rootLayout.findViewById(R.id.create_txt);
		if (create_txt != null)
		{
			create_txt.setText(context.getString(R.string.created_waiting));
		}
		TextView create_tip = (TextView)rootLayout.findViewById(R.id.create_tip);
		if (create_tip != null)
		{
			// The own nick, in quotes and inside an orange font tag, is substituted into the
			// created_tip format and rendered through Html.fromHtml.
			create_tip.setText(Html.fromHtml(String.format(context.getString(R.string.created_tip), "\""
					+ "<font color=\"#ff6600\">" + AccountIdentity.getInstance().getIconProvider().getNick()
					+ "</font>" + "\"")));
		}
	}

	/**
	 * 显示热点创建失败
	 */
	public void showCreateFailed()
	{
		// Sets state 4 and, like the waiting screen, only rewrites the two texts of the creating
		// layout, the title in red.
		state = 4;
		TextView create_txt = (TextView)rootLayout.findViewById(R.id.create_txt);
		if (create_txt != null)
		{
			
			create_txt.setText(Html.fromHtml("<font color=\"#ff0000\">" + context.getString(R.string.pop_failed_create_hot)
					+ "</font>"));
		}
		TextView create_tip = (TextView)rootLayout.findViewById(R.id.create_tip);
		if (create_tip != null)
		{
			create_tip.setText(context.getString(R.string.pop_failed_create_hot));
		}
	}

	/**
	 * 搜索成功的回调
	 */
	public void refreshScanResults()
	{
		// Reloads peers on every run whatever the state; only states 5 and 1 redraw anything, 5
		// the circle of peers and 1 the grid.
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// 展示随机位置的头像
					peers = WifiDiscoverManager.getInstance().getResults();
					if (state == 5)
					{
						CircleMutiView circle_muti = (CircleMutiView)rootLayout.findViewById(R.id.circle_muti);
						if (circle_muti != null && peers != null && positionMap != null)
						{
							if (matchedIds != null)
							{
								matchedIds.clear();
							}
							else
							{
								matchedIds = new ArrayList<String>();
							}
							if (peers.size() > 0)
							{
								// Placement: temp keeps only the old entries whose ids are among
								// the first limit peers, and each of those peers keeps its old
								// slot and is marked matched. For example with 4 slots, old map
								// {A:0, B:2} and peers [B, C, D, E, F], B keeps slot 2, C, D and E
								// draw from 0, 1 and 3, A's slot is freed and F gets none.
								HashMap<String, Integer> temp = copyMap(positionMap);
								positionMap.clear();
								int n = peers.size();
								// Peers past the circle's slot count get no entry in positionMap.
								int limit = Math.min(n, circle_muti.getPositionCount());
								List<String> placedIds = new ArrayList<String>();
								for (int j = 0; j < limit; ++j)
								{
									placedIds.add(peers.get(j).getId());
								}
								// Removing ids that are gone or past the limit frees their old
								// slots for this round's new peers.
								temp.keySet().retainAll(placedIds);
								for (int i = 0; i < n; ++i)
								{
									if (i < circle_muti.getPositionCount())
									{
										String id = peers.get(i).getId();
										if (!temp.containsKey(id))
										{
											int position = circle_muti.randomPosition();
											// Retries until the position is held neither by last
											// round's peers that still get a position this round,
											// nor by this round's. It only ends once such a free
											// position exists.
											while (temp.containsValue(position) || positionMap.containsValue(position))
											{
												position = circle_muti.randomPosition();
											}
											positionMap.put(id, position);
										}
										else
										{
											matchedIds.add(id);
											positionMap.put(id, temp.get(id));
										}
									}
								}
								// When the list is empty this block is skipped, so positionMap
								// keeps the last placement and returning peers reclaim their
								// slots.
								temp.clear();
							}

							RelativeLayout scan_result_layout = (RelativeLayout)rootLayout
									.findViewById(R.id.scan_result_layout);
							if (scan_result_layout != null)
							{
								// The circle is rebuilt from scratch on each refresh; only peers
								// not matched from the last round get the 400 ms pop-in.
								scan_result_layout.removeAllViews();
								if (peers.size() > 0)
								{
									for (ShareInfo msg : peers)
									{
										int[] pos = circle_muti.getPositionXY(positionMap.get(msg.getId()));
										if (matchedIds != null && matchedIds.contains(msg.getId()))
										{
											scan_result_layout.addView(buildUserView(msg, pos[0], pos[1]));
										}
										else
										{
											View view = buildUserView(msg, pos[0], pos[1]);
											scan_result_layout.addView(view);
											if (animator != null)
											{
												animator.popIn(view, 400, 0);
											}
										}
									}
								}
							}
						}
					}
					else if (state == 1)
					{
						TextView hot_gridview_tip = (TextView)rootLayout.findViewById(R.id.hot_gridview_tip);
						GridView hotGridView = (GridView)rootLayout.findViewById(R.id.hot_gridview);
						if (hot_gridview_tip != null && hotGridView != null)
						{
							// The tip appears only if the grid is already visible; the adapter is
							// created on the first non-empty result and only notified after that.
							if (peers.size() > 0)
							{
								if (hotGridView.getVisibility() == View.VISIBLE)
								{
									hot_gridview_tip.setVisibility(View.VISIBLE);
								}
								if (peerAdapter == null)
								{
									peerAdapter = new PeerAdapter();
									hotGridView.setAdapter(peerAdapter);
								}
								else
								{
									peerAdapter.notifyDataSetChanged();
								}
							}
							else
							{
								hot_gridview_tip.setVisibility(View.GONE);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 生成展示对方头像和昵称的视图
	 */
	public View buildUserView(final ShareInfo msg, int position_x, int position_y)
	{
		LinearLayout view = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.scaner_user_info, null);
		LinearLayout user_info = (LinearLayout)view.findViewById(R.id.user_info);
		final PaintView user_icon = (PaintView)view.findViewById(R.id.user_icon);
		TextView user_nick = (TextView)view.findViewById(R.id.user_nick);
		if (user_icon != null)
		{
			user_icon.setCircle().setImageResource(AccountIdentity.getInstance().getIconById(msg.getIconId()));
		}
		if (user_nick != null)
		{
			user_nick.setText(msg.getNick());
		}
		if (user_info != null)
		{
			user_info.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								RelativeLayout scan_result_layout = (RelativeLayout)rootLayout
										.findViewById(R.id.scan_result_layout);
								if (scan_result_layout != null)
								{
									scan_result_layout.setVisibility(View.GONE);
								}
								RelativeLayout scan_result_ani = (RelativeLayout)rootLayout.findViewById(R.id.scan_result_ani);
								PaintView connect_icon = (PaintView)rootLayout.findViewById(R.id.connect_icon);
								if (animator != null && connect_icon != null)
								{
									// The fly animation uses scan_result_ani as its layer and
									// calls PeerClickCallback with this peer when it ends.
									animator.flyToIcon(user_icon, 800, 0, connect_icon, scan_result_ani, new PeerClickCallback(msg));
								}
								ImageView search_ani = (ImageView)rootLayout.findViewById(R.id.search_ani);
								if (search_ani != null)
								{
									search_ani.clearAnimation();
									search_ani.setVisibility(View.GONE);
								}
							}
						});
					}
				}
			});
			ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mp.setMargins(position_x, position_y, 0, 0);
			LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(mp);
			user_info.setLayoutParams(LP_WW);
		}
		return view;
	}

	/**
	 * Does nothing once ConnectionManager reports a connection; otherwise stores the peer's SSID
	 * in ShareConfig before reporting CONNCET_HOT_BEGIN and showing the connecting screen.
	 */
	private void connectPeer(final ShareInfo msg)
	{
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (!ConnectionManager.getInstance().isConnected())
					{
						ShareConfig.getInstance().setHotName(msg.toSsid());
						if(listener != null)
						{
							listener.onResult("CONNCET_HOT_BEGIN");
						}
						showConnecting(msg);
					}
				}
			});
		}
	}

	/**
	 * Bridges the end of the fly animation to circle animation 1 and then to connectPeer for the
	 * stored peer.
	 */
	class PeerClickCallback implements Callback
	{
		ShareInfo peer = null;

		public PeerClickCallback(ShareInfo msg)
		{
			peer = msg;
		}

		@Override
		public void onResult(Object result)
		{
			if (handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						CircleMutiView circle_muti = (CircleMutiView)rootLayout.findViewById(R.id.circle_muti);
						if (circle_muti != null)
						{
							circle_muti.playAnimation(1, new Callback()
							{
								@Override
								public void onResult(Object result)
								{
									connectPeer(peer);
								}
							});
						}
					}
				});
			}
		}
	}

	/**
	 * Entry-by-entry copy into a new map, empty for null input, so clearing positionMap afterwards
	 * leaves the previous placement intact in the copy.
	 */
	private HashMap<String, Integer> copyMap(HashMap<String, Integer> map)
	{
		HashMap<String, Integer> temp = new HashMap<String, Integer>();
		if (map != null)
		{
			for (String key : map.keySet())
			{
				temp.put(key, map.get(key));
			}
		}
		return temp;
	}

	/**
	 * 开始扫描的过程，同时去判断是否已开启位置权限
	 */
	private void startScan()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (!isLocationEnabled())
			{
				DialogHelper.showMessageOkCancel(context,
						"Android6.0获取周边热点信息，需要请求位置信息，请前往设置开启", false,
						new DialogHelper.DialogListener()
						{

							@Override
							public void onCancel()
							{
								if (listener != null)
								{
									listener.onResult("CREATE_HOT_CANCEL");
								}
								dismissPopup();
							}

							@Override
							public void onConfirm()
							{
								// 跳转到位置信息设置界面
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								context.startActivity(intent);
								if (listener != null)
								{
									listener.onResult("CREATE_HOT_CANCEL");
								}
								dismissPopup();
							}
						});
			}
			else
			{
				if (listener != null)
				{
					listener.onResult("SCAN_HOT_BEGIN");
				}
				// showReceiveConnection must come first: it installs the layout whose views
				// showSearching then finds.
				showReceiveConnection();
				showSearching();
			}
		}
		else
		{
			if (listener != null)
			{
				listener.onResult("SCAN_HOT_BEGIN");
			}
			showReceiveConnection();
			showSearching();
		}
	}

	public boolean isLocationEnabled()
	{
		LocationManager lm = null;
		boolean gps_enabled = false, network_enabled = false;
		// lm is always null at this point, so the system service is fetched on every call.
		if (lm == null) lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		try
		{
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception ex)
		{
		}
		try
		{
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception ex)
		{
		}

		// Counts as enabled when either the GPS or the network provider is on. A provider whose
		// check throws is treated as off.
		return gps_enabled || network_enabled;
	}

	/**
	 * 接收方展示连接 用户与我的头像
	 */
	private void showReceiveConnection()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View popView = inflater.inflate(R.layout.pop_receive_connection, null);
		popView.findViewById(R.id.pop_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (handler != null)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (listener != null)
							{
								listener.onResult("CONNCET_HOT_CANCEL");
							}
							dismissPopup();
						}
					});
				}
			}
		});
		// The fade-in runs only when the select page created the animator.
		if (animator != null && popView != null)
		{
			animator.fadeIn(popView, 1000);
		}
		TextView nobody_tip = (TextView)popView.findViewById(R.id.nobody_tip);
		if (nobody_tip != null)
		{
			nobody_tip.setVisibility(View.GONE);
			nobody_tip.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Logger.info(this, "直接点击邀请安装按钮");
								if (listener != null)
								{
									listener.onResult("CONNCET_HOT_INVITE");
								}
								dismissPopup();
							}
						});
					}
				}
			});
		}
		rootLayout.removeAllViews();
		rootLayout.addView(popView);
	}

	/**
	 * Sets the status line under the circle; used with an empty string to clear it when a search
	 * starts.
	 */
	private void setConnectText(String state)
	{
		TextView connect_txt = (TextView)rootLayout.findViewById(R.id.connect_txt);
		if (connect_txt != null)
		{
			connect_txt.setText(state);
		}
	}

	public void closePopup()
	{
		dismissPopup();
	}

	/**
	 * 显示正在搜索
	 */
	public void showSearching()
	{
		// Sets state 5 first, so the closing refreshScanResults call places peers on the circle;
		// any exception in the layout steps is logged and the remaining steps, the refresh
		// included, are skipped.
		state = 5;
		try
		{
			CircleMutiView circle_muti = (CircleMutiView)rootLayout.findViewById(R.id.circle_muti);
			if (circle_muti != null)
			{
				// Animation 0 is the searching mode; showConnecting uses 2 and a peer tap uses 1.
				circle_muti.playAnimation(0, null);
			}
			PaintView connect_icon = (PaintView)rootLayout.findViewById(R.id.connect_icon);
			LinearLayout connect_txt_layout = (LinearLayout)rootLayout.findViewById(R.id.connect_txt_layout);
			if (connect_icon != null)
			{
				connect_icon.setVisibility(View.INVISIBLE);
			}
			RecoverProgressBar recoverProgressBar = (RecoverProgressBar)rootLayout.findViewById(R.id.recover_progressbar);
			if (recoverProgressBar != null)
			{
				recoverProgressBar.setVisibility(View.GONE);
			}
			ImageView search_ani = (ImageView)rootLayout.findViewById(R.id.search_ani);
			if (search_ani != null && circle_muti != null)
			{
				// The radar image is one radar diameter plus 4 dp square, so radius 400 with 4 dp
				// as 12 px gives 812, and it rotates clockwise until cleared.
				ViewGroup.LayoutParams l = search_ani.getLayoutParams();
				l.height = RapidShareApplication.getInstance().getDisplayConfig().getRadarRadius() * 2
						+ (int)DensityUtils.dipToPixel(getResources(), 4);
				l.width = RapidShareApplication.getInstance().getDisplayConfig().getRadarRadius() * 2
						+ (int)DensityUtils.dipToPixel(getResources(), 4);
				search_ani.setLayoutParams(l);
				search_ani.setBackgroundResource(R.drawable.radar_bottn);
				search_ani.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotation_clockwise_anim);
				search_ani.startAnimation(animation);
			}
			RelativeLayout scan_result_layout = (RelativeLayout)rootLayout.findViewById(R.id.scan_result_layout);
			if (scan_result_layout != null)
			{
				scan_result_layout.setVisibility(View.VISIBLE);
			}
			if (connect_txt_layout != null && circle_muti != null)
			{
				connect_txt_layout.setVisibility(View.VISIBLE);
				ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// Same offset as the create text: 20 dp below the circle edge measured from the
				// screen centre.
				mp.setMargins(
						0,
						RapidShareApplication.getInstance().getDisplayConfig().getScreenHeight() / 2
								+ RapidShareApplication.getInstance().getDisplayConfig().getCircleRadius()
								+ (int)DensityUtils.dipToPixel(getResources(), 20), 0, 0);
				RelativeLayout.LayoutParams LP_WW = new RelativeLayout.LayoutParams(mp);
				connect_txt_layout.setLayoutParams(LP_WW);
			}
			// 清空连接提示文字
			setConnectText("");
			LinearLayout invite_txt_layout = (LinearLayout)rootLayout.findViewById(R.id.invite_txt_layout);
			if (invite_txt_layout != null && circle_muti != null)
			{
				// The invite layout is positioned but kept hidden.
				invite_txt_layout.setVisibility(View.GONE);
				ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				mp.setMargins(
						0,
						RapidShareApplication.getInstance().getDisplayConfig().getScreenHeight() / 2
								+ RapidShareApplication.getInstance().getDisplayConfig().getCircleRadius()
								+ (int)DensityUtils.dipToPixel(getResources(), 20), 0, 0);
				RelativeLayout.LayoutParams LP_WW = new RelativeLayout.LayoutParams(mp);
				invite_txt_layout.setLayoutParams(LP_WW);
			}
			LinearLayout nobody_layout = (LinearLayout)rootLayout.findViewById(R.id.nobody_layout);
			if (nobody_layout != null && circle_muti != null)
			{
				nobody_layout.setVisibility(View.VISIBLE);
				ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				mp.setMargins(
						0,
						RapidShareApplication.getInstance().getDisplayConfig().getScreenHeight() / 2
								+ RapidShareApplication.getInstance().getDisplayConfig().getCircleRadius()
								+ (int)DensityUtils.dipToPixel(getResources(), 80), 0, 0);
				RelativeLayout.LayoutParams LP_WW = new RelativeLayout.LayoutParams(mp);
				nobody_layout.setLayoutParams(LP_WW);
			}
			TextView connect_search_txt = (TextView)rootLayout.findViewById(R.id.connect_search_txt);
			if (connect_search_txt != null && circle_muti != null)
			{
				connect_search_txt.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams l = connect_icon.getLayoutParams();
				l.height = RapidShareApplication.getInstance().getDisplayConfig().getIconRadius() * 2
						+ (int)DensityUtils.dipToPixel(getResources(), 1);
				l.width = RapidShareApplication.getInstance().getDisplayConfig().getIconRadius() * 2
						+ (int)DensityUtils.dipToPixel(getResources(), 1);
				connect_search_txt.setLayoutParams(l);
			}
			refreshScanResults();
		}
		catch(Exception e)
		{
			Logger.e(this, e.getMessage());
		}

	}

	/**
	 * 连接指定的对方
	 */
	private synchronized void showConnecting(final ShareInfo msg)
	{
		// State 6 lets showCreateFailedStateNotify write the failure text and makes the back key
		// report CONNCET_HOT_CANCEL.
		state = 6;
		CircleMutiView circle_muti = (CircleMutiView)rootLayout.findViewById(R.id.circle_muti);
		if (circle_muti != null)
		{
			circle_muti.playAnimation(2, null);
		}
		PaintView connect_icon = (PaintView)rootLayout.findViewById(R.id.connect_icon);
		LinearLayout connect_txt_layout = (LinearLayout)rootLayout.findViewById(R.id.connect_txt_layout);
		if (connect_icon != null)
		{
			connect_icon.setVisibility(View.VISIBLE);
			connect_icon.setCircle().setImageResource(
					AccountIdentity.getInstance().getIconById(msg.getIconId()));
		}
		if (connect_txt_layout != null && circle_muti != null)
		{
			connect_txt_layout.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mp.setMargins(
					0,
					RapidShareApplication.getInstance().getDisplayConfig().getScreenHeight() / 2
							+ RapidShareApplication.getInstance().getDisplayConfig().getCircleRadius()
							+ (int)DensityUtils.dipToPixel(getResources(), 20), 0, 0);
			RelativeLayout.LayoutParams LP_WW = new RelativeLayout.LayoutParams(mp);
			connect_txt_layout.setLayoutParams(LP_WW);
		}
		RecoverProgressBar recoverProgressBar = (RecoverProgressBar)rootLayout.findViewById(R.id.recover_progressbar);
		if (recoverProgressBar != null)
		{
			recoverProgressBar.setVisibility(View.VISIBLE);
			recoverProgressBar.setShowBar(true);
			recoverProgressBar.setRunning(true);
			float barWidth = recoverProgressBar.getBarWidth();
			ViewGroup.LayoutParams lcon = recoverProgressBar.getLayoutParams();
			// Ring size is the circle diameter plus four bar widths, so radius 300 with bar width
			// 6 gives 624.
			lcon.height = (int)(RapidShareApplication.getInstance().getDisplayConfig().getCircleRadius() * 2 + 4 * barWidth);
			lcon.width = (int)(RapidShareApplication.getInstance().getDisplayConfig().getCircleRadius() * 2 + 4 * barWidth);
			recoverProgressBar.setLayoutParams(lcon);
		}
		ImageView search_ani = (ImageView)rootLayout.findViewById(R.id.search_ani);
		if (search_ani != null)
		{
			search_ani.clearAnimation();
			search_ani.setVisibility(View.GONE);
		}
		RelativeLayout scan_result_layout = (RelativeLayout)rootLayout.findViewById(R.id.scan_result_layout);
		if (scan_result_layout != null)
		{
			scan_result_layout.setVisibility(View.GONE);
		}
		LinearLayout invite_txt_layout = (LinearLayout)rootLayout.findViewById(R.id.invite_txt_layout);
		if (invite_txt_layout != null)
		{
			invite_txt_layout.setVisibility(View.GONE);
		}
		TextView connect_search_txt = (TextView)rootLayout.findViewById(R.id.connect_search_txt);
		if (connect_search_txt != null)
		{
			connect_search_txt.setVisibility(View.GONE);
		}
		TextView connect_txt = (TextView)rootLayout.findViewById(R.id.connect_txt);
		if (connect_txt != null)
		{
			connect_txt.setText(Html.fromHtml(String.format(context.getString(R.string.receive_connect_hot), "\""
					+ "<font color=\"#ff6600\">" + msg.getNick() + "</font>" + "\"")));
		}
	}

	/**
	 * 将图标动画滑动到连接状态
	 */
	private void animateToConnect(final PaintView view, final ShareInfo msg)
	{
		if (handler == null)
		{
			return;
		}
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				animator.moveIconToCenter(view, 800, 0, RapidShareApplication.getInstance().getDisplayConfig().getScreenWidth() / 2,
						RapidShareApplication.getInstance().getDisplayConfig().getScreenHeight() / 2,
						RapidShareApplication.getInstance().getDisplayConfig().getIconRadius() * 2,
						new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{
							}

							@Override
							public void onAnimationEnd(Animation animation) // 动画结束
							{
								// Posting on rootLayout defers the screen rebuild until after the
								// animation callback returns.
								rootLayout.post(new Runnable()
								{
									@Override
									public void run()
									{
										RelativeLayout scan_result_ani = (RelativeLayout)rootLayout
												.findViewById(R.id.scan_result_ani);
										if (scan_result_ani != null)
										{
											// Removes the flying icon copy once it has reached the
											// centre.
											scan_result_ani.removeAllViews();
										}
										if (!ConnectionManager.getInstance().isConnected())
										{
											// 展示接收方连接状态
											showReceiveConnection();
											// 显示searching中
											showSearching();
											RelativeLayout scan_result_layout = (RelativeLayout)rootLayout
													.findViewById(R.id.scan_result_layout);
											if (scan_result_layout != null)
											{
												scan_result_layout.setVisibility(View.GONE);
											}
											PaintView connect_icon = (PaintView)rootLayout.findViewById(R.id.connect_icon);
											if (connect_icon != null)
											{
												connect_icon.setVisibility(View.VISIBLE);
												connect_icon.setCircle().setImageResource(
														AccountIdentity.getInstance().getIconById(msg.getIconId()));
											}
											ImageView search_ani = (ImageView)rootLayout.findViewById(R.id.search_ani);
											if (search_ani != null)
											{
												search_ani.clearAnimation();
												search_ani.setVisibility(View.GONE);
											}
											CircleMutiView circle_muti = (CircleMutiView)rootLayout
													.findViewById(R.id.circle_muti);
											if (circle_muti != null)
											{
												circle_muti.playAnimation(1, new Callback()
												{

													@Override
													public void onResult(Object result)
													{
														connectPeer(msg);
													}

												});
											}
										}
									}
								});
							}
						});
			}
		});
	}

	/**
	 * 连接热点失败，通过外部状态来显示
	 */
	public void showCreateFailedStateNotify()
	{
		if (handler == null)
		{
			return;
		}
		if (state == 6)
		{
			TextView connect_txt = (TextView)rootLayout.findViewById(R.id.connect_txt);
			if (connect_txt != null)
			{
				connect_txt.setText(Html.fromHtml("<font color=\"#ff0000\">"
						+ context.getString(R.string.connect_failed) + "</font>"));
			}
			RecoverProgressBar recoverProgressBar = (RecoverProgressBar)rootLayout.findViewById(R.id.recover_progressbar);
			if (recoverProgressBar != null)
			{
				recoverProgressBar.setRunning(false);
			}
		}
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				showSearching();
			}
		}, 2000);
	}

	/**
	 * Fills the peer grid on the select page straight from the peers field; getItem and getItemId
	 * both return the position.
	 */
	class PeerAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return peers != null ? peers.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			PeerViewHolder holder = null;
			// A recycled view reuses the holder stored in its tag, so the ids are looked up only
			// once per inflated row.
			if (convertView == null)
			{
				view = LayoutInflater.from(context).inflate(R.layout.item_scan_result_connection, parent, false);
				holder = new PeerViewHolder();
				holder.wifiLayout = (LinearLayout)view.findViewById(R.id.wifi_layout);
				holder.userIcon = (PaintView)view.findViewById(R.id.user_icon);
				holder.userName = (TextView)view.findViewById(R.id.user_name);
				view.setTag(holder);
			}
			else
			{
				holder = (PeerViewHolder)view.getTag();
			}
			bindView(holder, position);
			return view;
		}

		public void bindView(final PeerViewHolder holder, int position)
		{
			// Skips positions past the current list, which can happen after peers was reassigned
			// to a shorter list.
			if(peers == null || peers.size() <= position)
			{
				return;
			}
			final ShareInfo peer = peers.get(position);
			holder.userIcon.setCircle().setImageResource(
					AccountIdentity.getInstance().getIconById(peer.getIconId()));
			holder.userName.setText(peer.getNick());
			// A tap copies the row's icon into scan_result_ani, animates that copy toward the
			// connection, and hides the grid and both options.
			holder.wifiLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								RelativeLayout scan_result_ani = (RelativeLayout)rootLayout
										.findViewById(R.id.scan_result_ani);
								if (scan_result_ani != null)
								{
									PaintView view = animator.copyIcon(holder.userIcon, scan_result_ani);
									view.setVisibility(View.VISIBLE);
									animateToConnect(view, peer);
								}
								TextView hot_gridview_tip = (TextView)rootLayout
										.findViewById(R.id.hot_gridview_tip);
								GridView hotGridView = (GridView)rootLayout.findViewById(R.id.hot_gridview);
								if (hot_gridview_tip != null && hotGridView != null)
								{
									hot_gridview_tip.setVisibility(View.GONE);
									hotGridView.setVisibility(View.GONE);
								}
								TextView create_txt = (TextView)rootLayout
										.findViewById(R.id.create_txt);
								if (create_txt != null)
								{
									if (animator != null)
									{
										animator.fadeOut(create_txt, 500, 0);
									}
									create_txt.setVisibility(View.GONE);
								}
								TextView connect_txt = (TextView)rootLayout.findViewById(R.id.connect_txt);
								if (connect_txt != null)
								{
									if (animator != null)
									{
										animator.fadeOut(connect_txt, 500, 0);
									}
									connect_txt.setVisibility(View.GONE);
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Caches the three row views so bindView can fill a recycled row without lookups.
	 */
	class PeerViewHolder
	{
		public LinearLayout wifiLayout;
		public PaintView userIcon;
		public TextView userName;
	}

	/**
	 * Reports to BasePopup that this popup can be cancelled.
	 */
	@Override
	protected boolean isCancelable()
	{
		return true;
	}

	@Override
	protected void onShow()
	{
	}

	/**
	 * Reports CREATE_HOT_CANCEL only when setBackPressed(true) was called beforehand; other
	 * dismissals report whatever their own handlers already sent.
	 */
	@Override
	protected void onDismissed()
	{
		if (isBackPressed())
		{
			// 连接取消
			if(listener != null)
			{
				listener.onResult("CREATE_HOT_CANCEL");
			}
		}
	}

	public boolean isBackPressed()
	{
		return backPressed;
	}

	public void setBackPressed(boolean onBackPressed)
	{
		this.backPressed = onBackPressed;
	}

	/**
	 * Resources of the stored context, used to convert dp sizes for the layout margins.
	 */
	public Resources getResources()
	{
		return context.getResources();
	}
}
