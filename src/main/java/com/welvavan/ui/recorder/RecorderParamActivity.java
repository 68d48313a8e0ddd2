/*
 * Shows the four recording parameters (frame rate, output size, bit rate and a quality number) in
 * a list and lets the user pick each value from a button dialog, writing every pick to ConfigPrefs
 * under the public KEY_ constants. onCreate opens the default camera and reads its QUALITY_HIGH
 * CamcorderProfile; the camera supplies the supported output sizes and the profile supplies the
 * "default(...)" entry in three of the dialogs. After each pick, refreshParamText reloads all four
 * values from ConfigPrefs through loadParams and renders them, so the text shows what is stored
 * rather than only what was just clicked. The back area returns RESULT_OK and finishes.
 */
package com.welvavan.ui.recorder;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.resources.R;
import com.welvavan.framework.base.utils.StringHelper;
import com.welvavan.framework.base.widget.dialog.ButtonItem;
import com.welvavan.framework.base.widget.dialog.DialogHelper;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.pref.ConfigPrefs;
import com.welvavan.ui.base.FixSystemBugActivity;
import com.welvavan.video.camera.CameraHelper;

import java.util.ArrayList;
import java.util.List;

public class RecorderParamActivity extends FixSystemBugActivity
{

	private TitleBar titleBar;
	private TextView paramText;

	/**
	 * Keys in display order; adapter position i both shows and returns paramKeys[i], which the
	 * click handler compares against the KEY_ constants.
	 */
	private List<String> paramKeys = new ArrayList<String>();

	/**
	 * Each constant is used three ways: as the ConfigPrefs key, as the list row label and as the
	 * name printed in the summary text, so renaming one changes all three.
	 */
	public static final String KEY_FRAME_RATE = "frame_rate";
	public static final String KEY_OUTPUT_SIZE = "output_size";
	public static final String KEY_BIT_RATE = "bit_rate";
	public static final String KEY_GLOBAL_QUALITY = "global_quality";

	/**
	 * These act as fallbacks for loadParams when a key has never been stored; bitRate starts at 10
	 * * 1000 * 1000 = 10,000,000 bits per second.
	 */
	private int frameRate = 30;
	/**
	 * loadParams replaces outputWidth and outputHeight with the stored size or with "320-240", so
	 * the 180 height here only lasts until the first refresh.
	 */
	private int outputWidth = 320;
	private int outputHeight = 180;
	private int bitRate = 10 * 1000 * 1000;
	private int quality = 23;
	/**
	 * Holds the dialog most recently returned by showButtonList; every button listener dismisses
	 * through this field, so it must be assigned before any button can be clicked.
	 */
	private Dialog mDialog;
	private ListView mListView;
	private int cameraId;
	private Camera camera;
	/**
	 * Read once in onCreate and kept after the camera is released; its frame rate, bit rate and
	 * frame size become the "default" choices.
	 */
	private CamcorderProfile camcorderProfile;

	@Override
	protected void onCreate (@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The camera is opened here only to list supported video sizes. onResume opens it again
		// after a pause, and onPause releases it.
		cameraId = CameraHelper.getDefaultCameraId();
		camera = CameraHelper.openCamera(cameraId);
		camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);

		setContentView(R.layout.activity_recorder_param);

		paramText = (TextView) findViewById(R.id.param_text);

		initTitleBar();
		mListView = (ListView) findViewById(R.id.param_list);
		paramKeys.add (KEY_FRAME_RATE);
		paramKeys.add(KEY_OUTPUT_SIZE);
		paramKeys.add(KEY_BIT_RATE);
		paramKeys.add(KEY_GLOBAL_QUALITY);
		mListView.setAdapter(new ParamAdapter());

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns the key string for the row, which picks one of the four dialogs
				// below.
				String key = (String) parent.getAdapter().getItem(position);
				if(KEY_FRAME_RATE.equals(key))
				{
					List<ButtonItem> buttonItems = new ArrayList<>();
					buttonItems.add(new ButtonItem("30",new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							frameRate = 30;
                            ConfigPrefs.getInstance().putInt(KEY_FRAME_RATE, frameRate);
							refreshParamText();
							mDialog.dismiss();
						}
					}));
					buttonItems.add(new ButtonItem("60",new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							frameRate = 60;
                            ConfigPrefs.getInstance().putInt(KEY_FRAME_RATE, frameRate);
                            refreshParamText();
							mDialog.dismiss();
						}
					}));
					// The label carries the profile value, for example "default(30)" when the
					// profile's videoFrameRate is 30.
					buttonItems.add(new ButtonItem(String.format("default(%d)", camcorderProfile.videoFrameRate),new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							frameRate = camcorderProfile.videoFrameRate;
                            ConfigPrefs.getInstance().putInt(KEY_FRAME_RATE, frameRate);
                            refreshParamText();
							mDialog.dismiss();
						}
					}));
					// The returned dialog is kept so the listeners above can dismiss it.
					mDialog =  DialogHelper.showButtonList(RecorderParamActivity.this,buttonItems);
				}
				else if(KEY_BIT_RATE.equals(key))
				{
					List<ButtonItem> buttonItems = new ArrayList<>();
					buttonItems.add(new ButtonItem("200kbps",new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							// Bit rates are in bits per second: 200 * 1000 = 200,000, matching the
							// "200kbps" label.
							bitRate = 200 * 1000 ;
                            ConfigPrefs.getInstance().putInt(KEY_BIT_RATE, bitRate);
                            refreshParamText();
							mDialog.dismiss();
						}
					}));
					buttonItems.add(new ButtonItem("500kbps",new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							bitRate = 500 * 1000;
                            ConfigPrefs.getInstance().putInt(KEY_BIT_RATE, bitRate);
                            refreshParamText();
							mDialog.dismiss();
						}
					}));
					buttonItems.add(new ButtonItem("1Mkbps",new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							bitRate = 1000 * 1000;
                            ConfigPrefs.getInstance().putInt(KEY_BIT_RATE, bitRate);
                            refreshParamText();
							mDialog.dismiss();
						}
					}));
					buttonItems.add(new ButtonItem("2Mbps",new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							bitRate = 2000 * 1000;
                            ConfigPrefs.getInstance().putInt(KEY_BIT_RATE, bitRate);
                            refreshParamText();
							mDialog.dismiss();
						}
					}));
					buttonItems.add(new ButtonItem("4Mbps",new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							bitRate = 4000 * 1000;
                            ConfigPrefs.getInstance().putInt(KEY_BIT_RATE, bitRate);
                            refreshParamText();
							mDialog.dismiss();
						}
					}));
					buttonItems.add(new ButtonItem("6Mbps",new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							bitRate = 6000 * 1000;
                            ConfigPrefs.getInstance().putInt(KEY_BIT_RATE, bitRate);
                            refreshParamText();
							mDialog.dismiss();
						}
					}));
					buttonItems.add(new ButtonItem("10Mbps",new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							bitRate = 10000 * 1000;
                            ConfigPrefs.getInstance().putInt(KEY_BIT_RATE, bitRate);
                            refreshParamText();
							mDialog.dismiss();
						}
					}));
					buttonItems.add(new ButtonItem("15Mbps",new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							bitRate = 15000 * 1000;
                            ConfigPrefs.getInstance().putInt(KEY_BIT_RATE, bitRate);
                            refreshParamText();
							mDialog.dismiss();
						}
					}));
					buttonItems.add(new ButtonItem("20Mbps",new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							bitRate = 20000 * 1000;
                            ConfigPrefs.getInstance().putInt(KEY_BIT_RATE, bitRate);
                            refreshParamText();
							mDialog.dismiss();
						}
					}));
					buttonItems.add(new ButtonItem(String.format("default(%d)", camcorderProfile.videoBitRate),new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							bitRate = camcorderProfile.videoBitRate ;
                            ConfigPrefs.getInstance().putInt(KEY_BIT_RATE, bitRate);
                            refreshParamText();
							mDialog.dismiss();
						}
					}));
					mDialog =  DialogHelper.showButtonList(RecorderParamActivity.this,buttonItems);
				}
				else if(KEY_OUTPUT_SIZE.equals(key))
				{
					// Sizes come from the currently open camera; if the helper returns null, the
					// dialog offers only the default entry added below.
					List<Camera.Size> sizes = CameraHelper.getSupportedVideoSizes(camera);
					List<ButtonItem> buttonItems = new ArrayList<>();
					if(sizes != null)
					{
						for (final Camera.Size size : sizes) {
							// Each listener captures its own final Size, so clicking a row stores
							// exactly that row's width and height.
							buttonItems.add(new ButtonItem(String.format("%d * %d", size.width, size.height), new ButtonItem.ClickListener() {
								@Override
								public void onClick() {
									outputWidth = size.width;
									outputHeight = size.height;
                                    // The size is stored as "width-height", for example 1280 by
                                    // 720 becomes "1280-720", which is the format loadParams
                                    // splits on '-'.
                                    ConfigPrefs.getInstance().putString(KEY_OUTPUT_SIZE, String.format("%d-%d", outputWidth, outputHeight));
									refreshParamText();
									mDialog.dismiss();
								}
							}));
						}
					}
					buttonItems.add(new ButtonItem(String.format("default(%d * %d)", camcorderProfile.videoFrameWidth,camcorderProfile.videoFrameHeight), new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							outputWidth = camcorderProfile.videoFrameWidth ;
							outputHeight = camcorderProfile.videoFrameHeight ;
                            ConfigPrefs.getInstance().putString(KEY_OUTPUT_SIZE, String.format("%d-%d", outputWidth, outputHeight));
							refreshParamText();
							mDialog.dismiss();
						}
					}));
					mDialog = DialogHelper.showButtonList(RecorderParamActivity.this, buttonItems);
				}
				else if(KEY_GLOBAL_QUALITY.equals(key))
				{
					List<ButtonItem> buttonItems = new ArrayList<>();
					// The three choices store 17, 23 and 28; the middle one equals the field's
					// starting value of 23.
					buttonItems.add(new ButtonItem("高",new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							quality = 17;
                            ConfigPrefs.getInstance().putInt(KEY_GLOBAL_QUALITY, quality);
                            refreshParamText();
							mDialog.dismiss();
						}
					}));
					buttonItems.add(new ButtonItem("中",new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							quality = 23;
                            ConfigPrefs.getInstance().putInt(KEY_GLOBAL_QUALITY, quality);
                            refreshParamText();
							mDialog.dismiss();
						}
					}));
					buttonItems.add(new ButtonItem("低",new ButtonItem.ClickListener() {
						@Override
						public void onClick() {
							quality = 28;
                            ConfigPrefs.getInstance().putInt(KEY_GLOBAL_QUALITY, quality);
                            refreshParamText();
							mDialog.dismiss();
						}
					}));
					mDialog =  DialogHelper.showButtonList(RecorderParamActivity.this,buttonItems);
				}
			}
		});

		// The first render at creation shows whatever is already stored, because refreshParamText
		// always calls loadParams first.
		refreshParamText();
	}

	private void refreshParamText()
	{
		// Reloading here makes the summary show the values stored in ConfigPrefs, not just the
		// fields set by the click.
		loadParams();

		StringBuilder builder = new StringBuilder();
		builder.append(KEY_FRAME_RATE).append("=").append(frameRate).append("\n");
		builder.append(KEY_BIT_RATE).append("=").append(bitRate).append("\n");
		builder.append(KEY_GLOBAL_QUALITY).append("=").append(quality).append("\n");
		// The size is shown with " * " between the numbers, unlike the "-" used in storage.
		builder.append(KEY_OUTPUT_SIZE).append("=").append(String.format("%d * %d",outputWidth,outputHeight)).append("\n");
		paramText.setText(builder.toString());
	}



	private void loadParams()
	{
		// Each getInt passes the current field as the default, so a key that was never stored
		// keeps the field's starting value.
		frameRate = ConfigPrefs.getInstance().getInt(KEY_FRAME_RATE,frameRate);
        bitRate = ConfigPrefs.getInstance().getInt(KEY_BIT_RATE,bitRate);
        quality = ConfigPrefs.getInstance().getInt(KEY_GLOBAL_QUALITY,quality);
        String str = ConfigPrefs.getInstance().getString(KEY_OUTPUT_SIZE);
		// A missing or empty stored size falls back to "320-240".
		if(StringHelper.isEmpty(str))
			str = "320-240";

		// For "1280-720", split("-") gives ["1280", "720"], so the width is 1280 and the height is
		// 720.
		outputWidth = Integer.parseInt(str.split("-")[0]) ;
		outputHeight = Integer.parseInt(str.split("-")[1]) ;

	}

	private void initTitleBar()
	{
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftLayoutRes(R.layout.layout_title_left_icon_and_text);
		titleBar.setRightLayoutRes(R.layout.layout_video_record_title_right);
		titleBar.setBackgroundResource(R.color.progress_green);

		TextView headerTitle = (TextView) titleBar.findViewById(R.id.header_title);
		headerTitle.setText("返回");
		headerTitle.setTextColor(getResources().getColor(R.color.white));
		ImageView back = (ImageView) titleBar.findViewById(R.id.sys_header_back);
		back.setImageResource(R.drawable.ic_nav_back);
		// The listener goes on the icon's parent, so the whole left area of the title bar reacts,
		// not just the icon.
		View backView = (View) back.getParent();
		backView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onResume(){
		super.onResume();
		// The null check skips the first onResume after onCreate, when the camera is already open,
		// and avoids opening it twice.
		if(camera==null)
		{
			camera = CameraHelper.openCamera(cameraId);
		}
	}

	/**
	 * Releasing the camera here lets other screens open it. onResume opens it again after a pause.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		if(camera!=null)
		{
			camera.release();
			camera = null;
		}
	}

	/**
	 * Supplies one inflated TextView per key; the rows carry no other state.
	 */
	private class ParamAdapter extends BaseAdapter
	{

		@Override
		public Object getItem(int i) {
			// The key string returned here is what onItemClick casts to String.
			return getKey(i);
		}

		@Override
		public int getCount() {
			return paramKeys.size();
		}

		public String getKey(int position)
		{
			return paramKeys.get(position);
		}




		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = (TextView) LayoutInflater.from(RecorderParamActivity.this).inflate(R.layout.item_recorder_param,null,false);
			textView.setText(paramKeys.get(position));
			return textView;
		}

	}
}
