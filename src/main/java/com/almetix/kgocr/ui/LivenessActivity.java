/*
 * Runs a guided face-liveness check: it reads the motion sequence, output directory and sound flag
 * from the launching intent, builds one progress dot per motion, and hands detection to the
 * embedded FaceOverlapFragment. The fragment reports through livenessCallBack, and
 * handleLivenessResult moves each report onto the UI thread. From there it dispatches on the
 * reported value to update the prompt text, GIF, countdown and voice cue, to restart after a miss
 * or timeout, or to save the results and finish with RESULT_OK. Sensor readings are forwarded to
 * the fragment only between onResume and onPause.
 */
package com.almetix.kgocr.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almetix.kgocr.R;
import com.almetix.kgocr.util.KGMediaPlayer;
import com.almetix.kgocr.util.KGReturnResult;
import com.almetix.kgocr.util.KGSensorManager;
import com.almetix.kgocr.util.LivenessUtils;
import com.almetix.kgocr.view.CircleTimeView;
import com.almetix.kgocr.view.KGGifView;
import com.almetix.kgocr.view.WelvarexAlertDialog;
import com.almetix.kgocr.view.TimeViewContoller;
import com.welvarex.liveness.LFLivenessSDK;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class LivenessActivity extends Activity {

	/**
	 * Both names are joined with resultDir by LivenessUtils.saveFile, so a restart's
	 * LivenessUtils.deleteFiles(resultDir) call covers the same directory.
	 */
	public static final String LIVENESS_FILE_NAME = "livenessResult";
	public static final String LIVENESS_VIDEO_NAME = "livenessVideoResult.mp4";
	/**活体检测sdk初始化失败*/
	public static final int RESULT_SDK_INIT_FAIL_APPLICATION_ID_ERROR = 4;
	/**活体检测sdk过期*/
	public static final int RESULT_SDK_INIT_FAIL_OUT_OF_DATE = 5;
	/**相机未开启权限*/
	public static final int RESULT_CAMERA_ERROR_NOPRERMISSION_OR_USED = 2;
	/**内部错误*/
	public static final int RESULT_INTERNAL_ERROR = 3;
	/**活体检测控件创建失败*/
	public static final int RESULT_CREATE_HANDLE_ERROR = 1001;
	/**限定开始活体检测的动作数据*/
	public static final String EXTRA_MOTION_SEQUENCE = "com.almetix.liveness.motionSequence";
	/**限定活体检测的UI*/
	public static final String UIID = "uiid";
	/** 是否需要进行动作声音播报  */
	public static final String SOUND_NOTICE = "soundNotice";
	/** 是否返回图片数据  */
	public static final String KEY_DETECT_IMAGE_RESULT = "key_detect_image_result";
	/** 是否返回视频文件路径*/
	public static final String KEY_DETECT_VIDEO_RESULT = "key_detect_video_result";
	/**返回的类型*/
	public static final String OUTTYPE = "outType";
	/** 返回加密结果文件路径*/
	public static final String KEY_DETECT_LIVENESS_ENCRYPT_RESULT = "key_livenessEncrypt_result";
	public static final String COMPLEXITY = "complexity";
	/** 用于指定最终的加密结果数据和视频文件数据目录  */
	public static final String EXTRA_RESULT_PATH = "com.almetix.liveness.resultPath";
	/** 加密结果数据和视频文件的实际保存目录  */
	private String resultDir;
	public static final String EXTRA_INFO = "com.almetix.liveness.info";
	public static String SEQUENCE_JSON = "sequence_json";
	/** 用于存储返回的实际类型  */
	public static String OUTPUT_TYPE = "";
	/** 用于标记是否已进入等待阶段  */
	private boolean waitingForTimer = false;
	/** 是否开启语音播放提示  */
	private boolean soundEnabled = true;

	/** 用于存储实际的动作数据播放声音播放器  */
	private KGMediaPlayer mediaPlayer = new KGMediaPlayer();
	private CircleTimeView timeView;
	private RelativeLayout waitTimeNotice;
	private View animFrame;
	private LinearLayout noticeLayout;
	private Context context;
	private KGGifView actionGif;
	/**
	 * Child i is the dot for motion i; updateStep disables a dot once its motion is passed, and
	 * restartLiveness re-enables all of them.
	 */
	private ViewGroup dotContainer;
	private WelvarexAlertDialog alertDialog;
	/** 检测活体的方法  */
	private String[] motionNames = null;
	/**
	 * Built from the same sequence string as motionNames; only motions[0] is read here, by
	 * onWaitEnd, to start the first step.
	 */
	private LFLivenessSDK.LFLivenessMotion[] motions = null;

	private int noteResId;
	private int stepIndex;
	private int movieResId;
	private TextView noteText;
	/**
	 * Holds index + 1 of the latest report, so restartLiveness can replay the voice cue for the
	 * step the user was on.
	 */
	private int currentStep = 0;
	private TimeViewContoller timeViewController;
	private FaceOverlapFragment overlapFragment;
	
	/** 用于记录用户选择的活体检测UI布局界面  */
	private int uiId = 1;

	// 用于回调活体检测的数据结果
	private FaceOverlapFragment.OnLivenessCallBack livenessCallBack = new FaceOverlapFragment.OnLivenessCallBack() {
		@Override
		public void onLivenessDetect(int value, int index, byte[] encrytResult, byte[] videoResult, LFLivenessSDK.LFLivenessImageResult[] imageResult) {
			Log.i("LivenessActivity", "onLivenessDetect***value***" + value);
			// The fragment may call from any thread; handleLivenessResult does all its work
			// through runOnUiThread.
			handleLivenessResult(value, index, encrytResult, videoResult, imageResult);
		}
	};

	/**
	 * Passes every sensor event's type and values to the fragment; it is registered in onResume
	 * and unregistered in onPause.
	 */
	SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			overlapFragment.addSequentialInfo(event.sensor.getType(), event.values);
		}
	};
	private KGSensorManager sensorManager;

	@Override
	public void onBackPressed() {
		// The cancel result is set before the default back handling finishes the activity, so the
		// caller receives "活体检测被取消!".
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", "活体检测被取消!");
		intent.putExtras(bundle);
		setResult(Activity.RESULT_CANCELED, intent);
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Without the extra, uiId keeps its default of 1.
		if (intent.hasExtra(UIID)) {
			uiId = intent.getIntExtra(UIID, 1);
		}
		// requestFeature must run before setContentView, or Android throws when the feature is
		// requested.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.almetix_activity_liveness);
		this.context = LivenessActivity.this;
		sensorManager = new KGSensorManager(this);

		Bundle bundle = getIntent().getExtras();
		String sequence = bundle.getString(EXTRA_MOTION_SEQUENCE); //选择动作序列数据

		// motionNames drives the dot count and the choice of voice cue, while motions supplies the
		// SDK values fed back into handleLivenessResult.
		motionNames =  LivenessUtils.getDetectActionOrder(sequence); //获取动作序列的名称：blink	nod	mouth	yaw


		motions = LivenessUtils.getMctionOrder(sequence);

		{ // 获取文件保存输出路径
			resultDir = bundle.getString(EXTRA_RESULT_PATH);
			// When the caller gives no path, results go to a "liveness" folder in the app's private
			// files directory.
			if(resultDir == null)
				resultDir = getFilesDir().getAbsolutePath() + File.separator + "liveness" + File.separator;
			File dirPath = new File(resultDir);
			// mkdirs also creates any missing parent folders; its return value is not checked.
			if (!dirPath.exists()) dirPath.mkdirs();
		}

		// 获取输出类型
		OUTPUT_TYPE = bundle.getString(OUTTYPE);

		//是否开启语音播放提示
		soundEnabled = bundle.getBoolean(SOUND_NOTICE);

		ImageButton imageButton = (ImageButton) findViewById(R.id.welvarex_return_btn);
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// No result is set here, so the caller gets Android's default RESULT_CANCELED with
				// no data intent, unlike the back key.
				finish();
			}

		});

		dotContainer = (ViewGroup) findViewById(R.id.viewGroup);
		if(motionNames.length >= 1){
			for (int i = 0; i < motionNames.length; i++) {
				TextView dotTextView = new TextView(this);
				dotTextView.setBackgroundResource(R.drawable.drawable_liveness_detect_bottom_cicle_bg_selector);
				dotTextView.setEnabled(true);

				// Each dot is an 8dp square with an 8dp left margin; the selector background shows
				// the enabled or disabled state.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(8), dpToPx(8));
				params.leftMargin = dpToPx(8.0f);
				dotContainer.addView(dotTextView, params);
			}
		}
		animFrame = findViewById(R.id.anim_frame);
		// Start in the waiting state: the wait notice is shown while the animation frame and
		// prompt layout stay hidden until onWaitEnd swaps them.
		animFrame.setVisibility(View.INVISIBLE);
		initViews();
		waitTimeNotice = (RelativeLayout) findViewById(R.id.wait_time_notice);
		waitTimeNotice.setVisibility(View.VISIBLE);
		noticeLayout = (LinearLayout) findViewById(R.id.noticeLinearLayout);
		noticeLayout.setVisibility(View.INVISIBLE);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing both callbacks stops the fragment and the countdown from calling back into this
		// finished activity.
		if (overlapFragment!=null) {
			overlapFragment.registerLivenessDetectCallback(null);
			overlapFragment = null;
		}
		if(timeViewController!=null){
			timeViewController.setCallBack(null);
			timeViewController = null;
		}
	}

	private int dpToPx(float dpValue){
		DisplayMetrics dm =getResources().getDisplayMetrics();
		// Scales by densityDpi / 160 and truncates, e.g. 8dp at 213dpi gives 8 × 1.33125 = 10.65,
		// so 10px.
		float density = dm.densityDpi / 160f;
		return (int)(dpValue * density);
	}

	/** 返回错误给到了上一级界面，同时返回错误码<br> */
	public void onErrorHappen(int resultCode){
		setResult(resultCode);
		finish();
	}

	/**
	 * 初始化各个界面UI。
	 */
	private void initViews() {

		actionGif = (KGGifView) findViewById(R.id.id_gv_play_action);
		noteText = (TextView) findViewById(R.id.noteText);
		timeView = (CircleTimeView) findViewById(R.id.time_view);
		timeViewController = new TimeViewContoller(timeView);

		// The fragment is declared in the layout, so this lookup only works after setContentView;
		// the callback is registered right away so no report is missed.
		overlapFragment = (FaceOverlapFragment) getFragmentManager().findFragmentById(R.id.overlapFragment);
		overlapFragment.registerLivenessDetectCallback(livenessCallBack);

		ImageView bgMask_iv = (ImageView) findViewById(R.id.image_mask);
		// The mask is decoded through readBitMap in RGB_565 to halve its memory per pixel.
		bgMask_iv.setImageBitmap(readBitMap(LivenessActivity.this, R.drawable.almetix_mask_background));
	}

	/**
	 *活体检测实时更新动作信息
	 * @param noteResId 动作类型资源ID <br>
	 * @param movieResId 动作播放gif <br>
	 * @param stepIndex  //动作执行的次序值 <BR>
	 */
	private void updateStep(int noteResId, int movieResId, int stepIndex) {
		// The stepIndex argument is the 1-based step number, index + 1 from handleLivenessResult.
		this.stepIndex = stepIndex;
		this.noteResId = noteResId;
		this.movieResId = movieResId;
		String noteString = getStringRes(noteResId);
		noteText.setText(noteString); //动作执行的提示文字
		// A zero movie id skips the GIF and also the countdown start, since startActionAnimation
		// is where the timer begins.
		if(movieResId != 0)
			startActionAnimation(movieResId); //播放动作提示动画
		// Shifting by 2 picks the dot of the motion just finished: index 0 gives step 1 and -1, so
		// no dot changes; index 1 gives step 2 and 0, so dot 0 is disabled.
		stepIndex = stepIndex - 2;
		if (stepIndex>=0) {
			dotContainer.getChildAt(stepIndex).setEnabled(false);
		}
		// Adding 2 back restores the 1-based step number, so the cue plays for the motion now
		// being asked for.
		playNoticeSound(stepIndex + 2);
	}

	// 返回资源ID的文字
	private String getStringRes(int resid) {

		return this.getResources().getString(resid);
	}

	private void handleLivenessResult(final int value, final int index, final byte[] encrytResult, final byte[] videoResult, final LFLivenessSDK.LFLivenessImageResult[] imageResult) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// currentStep is updated for every report, including the wait and result codes.
				currentStep = index + 1;
				if(value == LFLivenessSDK.LFLivenessMotion.BLINK.getValue()){
					Log.i("LivenessActivity", "onLivenessDetect***BLINKS***");
					updateStep(R.string.note_blink, R.raw.raw_liveness_detect_blink, index + 1);
				}else if(value == LFLivenessSDK.LFLivenessMotion.MOUTH.getValue()){
					Log.i("LivenessActivity", "onLivenessDetect***MOUTH***");
					updateStep(R.string.note_mouth, R.raw.raw_liveness_detect_mouth, index + 1);
				}else if(value == LFLivenessSDK.LFLivenessMotion.NOD.getValue()){
					Log.i("LivenessActivity", "onLivenessDetect***NOD***");
					updateStep(R.string.note_nod, R.raw.raw_liveness_detect_nod, index + 1);
				}else if(value == LFLivenessSDK.LFLivenessMotion.YAW.getValue()){
					Log.i("LivenessActivity", "onLivenessDetect***YAW***");
					updateStep(R.string.note_yaw, R.raw.raw_liveness_detect_yaw, index + 1);
				}else if(value == -2044447951){
					Log.i("LivenessActivity", "onLivenessDetect***LIVENESS_SUCCESS***");

					releasePlayer(dotContainer);
					saveFinalEncrytFile(encrytResult, videoResult, imageResult);
				}else if(value == -2044447950){
					Log.i("LivenessActivity", "onLivenessDetect***LIVENESS_TRACKING_MISSED***");
					// On a tracking miss, the callback is registered again and the check restarts.
					// When the fragment has already been cleared by onDestroy, only the encrypted
					// bytes are written to resultDir.
					if (overlapFragment!=null) {
						overlapFragment.registerLivenessDetectCallback(livenessCallBack);
						restartLiveness();
					}else{
						LivenessUtils.saveFile(encrytResult, resultDir, LIVENESS_FILE_NAME);
					}
				}else if(value == FaceOverlapFragment.LIVENESS_TIME_OUT){
					Log.i("LivenessActivity", "onLivenessDetect***LIVENESS_TIME_OUT***");
					if (overlapFragment!=null) {
						overlapFragment.registerLivenessDetectCallback(livenessCallBack);
						restartLiveness();
					}else{
						LivenessUtils.saveFile(encrytResult, resultDir, LIVENESS_FILE_NAME);
					}
				}else if(value == FaceOverlapFragment.DETECT_BEGIN_WAIT){
					Log.i("LivenessActivity", "onLivenessDetect***DETECT_BEGIN_WAIT***");
					onWaitBegin();
				}else if(value ==5001){
					Log.i("LivenessActivity", "onLivenessDetect***DETECT_END_WAIT***");
					onWaitEnd();
				}
			}
		});
	}

	private void releasePlayer(ViewGroup dotSlideLayout) {
		Log.i("LivenessActivity", "onLivenessDetect***mMediaPlayer***" + mediaPlayer);
		// Called once the check succeeds, so no prompt sound keeps playing while results are
		// saved.
		mediaPlayer.release();
	}

	private void setLivenessPaused(boolean pause) {
		// overlapFragment is set to null in onDestroy, so late calls do nothing.
		if(overlapFragment!=null){
			if (pause) {
				overlapFragment.stopLiveness();
			}else{
				overlapFragment.startLiveness();
			}
		}
	}

	private void onWaitBegin() {
		waitTimeNotice.setVisibility(View.VISIBLE);
		// This flag makes onResume restart the check, and clearing the countdown callback keeps a
		// running timer from notifying the fragment during the wait.
		waitingForTimer = true;
		if(timeViewController!=null)
		{
			timeViewController.setCallBack(null);
		}
		noticeLayout.setVisibility(View.INVISIBLE);
	}

	private void startActionAnimation(int movieRes) {
		// -1, as passed by restartLiveness, keeps the current GIF and always restarts the
		// countdown. Any other id swaps the GIF, and the countdown is skipped while the dialog is
		// showing.
		if (movieRes != -1) {
			actionGif.setMovieResource(movieRes);//设置gif的资源
			if (isDialogShowing()) {
				return;
			}
		}
		timeViewController.start(); //时间启动
		// When the countdown ends, the fragment is told through onTimeEnd.
		timeViewController.setCallBack(new TimeViewContoller.CallBack() {
			@Override
			public void onTimeEnd() {
				overlapFragment.onTimeEnd();
			}
		});
	}

	private void onWaitEnd() {
		waitTimeNotice.setVisibility(View.GONE);
		// Resumes the fragment before the first prompt is shown.
		setLivenessPaused(false);
		noticeLayout.setVisibility(View.VISIBLE);
		animFrame.setVisibility(View.VISIBLE);
		handleLivenessResult(motions[0].getValue(), 0, null, null, null);
	}

	private void playNoticeSound(int stepIndex) {

		// stepIndex is 1-based and picks motionNames[stepIndex - 1], e.g. names [blink, nod] with
		// step 2 play the nod cue. Step 0 or less, a name matching no string resource, or
		// soundEnabled false plays nothing.
		if (stepIndex > 0) {
			if (motionNames[stepIndex - 1].equalsIgnoreCase(getString(R.string.blink))) {
				if (soundEnabled)
					mediaPlayer.setMediaSource(context, "welvarex_notice_blink.mp3",
							true);
			} else if (motionNames[stepIndex - 1].equalsIgnoreCase(getString(R.string.nod))) {

				if (soundEnabled)
					mediaPlayer.setMediaSource(context, "welvarex_notice_nod.mp3",
							true);
			} else if (motionNames[stepIndex - 1].equalsIgnoreCase(getString(R.string.mouth))) {

				if (soundEnabled)
					mediaPlayer.setMediaSource(context, "welvarex_notice_mouth.mp3",
							true);
			} else if (motionNames[stepIndex - 1].equalsIgnoreCase(getString(R.string.yaw))) {

				if (soundEnabled)
					mediaPlayer.setMediaSource(context, "welvarex_notice_yaw.mp3",
							true);
			}
		}
	}

	private void restartLiveness() {
		setLivenessPaused(false);
		// Files saved for the previous attempt are deleted before the steps start again.
		LivenessUtils.deleteFiles(resultDir);
		if(motionNames.length >= 1){
			for (int i = 0; i < motionNames.length; i++) {
				View dotView = dotContainer.getChildAt(i);

				if (dotView != null) {
					dotView.setEnabled(true);
				}
			}
		}
		// -1 keeps the current motion's GIF and restarts the countdown for it.
		startActionAnimation(-1);
		// The old cue is released before the current step's cue is set again.
		mediaPlayer.release();
		playNoticeSound(currentStep); 
	}

	private boolean isDialogShowing() {
		return alertDialog != null && alertDialog.isShowing();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sensors and sound stop while the screen is not in the foreground.
		sensorManager.unregisterListener(sensorListener);

		mediaPlayer.stop();
	}

	@Override
	protected void onResume () {
		super.onResume();
		if (isDialogShowing()) {
			mediaPlayer.stop();
		}
		sensorManager.registerListener(sensorListener);
		// The check restarts only after the fragment has signalled the wait phase, so the first
		// resume after onCreate does not restart it.
		if (waitingForTimer) {
			overlapFragment.registerLivenessDetectCallback(livenessCallBack);
			restartLiveness();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public static Bitmap readBitMap(Context context, int resId){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel with no alpha channel, against 4 for ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565; 
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		// decodeStream returns null if the resource cannot be decoded; the stream is closed either
		// way, and a failed close is only logged.
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public void saveFinalEncrytFile(final byte[] encrytResult, final byte[] videoResult, final LFLivenessSDK.LFLivenessImageResult[] imageResult) {

		Intent intent = new Intent();
		KGReturnResult kgResult = new KGReturnResult();
		// Image results are attached only when the caller asked for them with
		// KEY_DETECT_IMAGE_RESULT set to true.
		boolean isReturnImageResult = getIntent().getBooleanExtra(KEY_DETECT_IMAGE_RESULT, false);
		if(isReturnImageResult){
			kgResult.setImageResults(imageResult);
		}
		if(videoResult!=null){
			// The video is written whenever it is present, but its path is only returned when
			// KEY_DETECT_VIDEO_RESULT is true.
			String resultPath = LivenessUtils.saveFile(videoResult, resultDir, LIVENESS_VIDEO_NAME); //用于保存视频
			boolean isReturnVideoPath = getIntent().getBooleanExtra(KEY_DETECT_VIDEO_RESULT, false);
			if(isReturnVideoPath)
				kgResult.setVideoResultPath(resultPath);
		}
		// The KGReturnResult is always attached under KEY_DETECT_IMAGE_RESULT, even when neither
		// field was set.
		intent.putExtra(KEY_DETECT_IMAGE_RESULT, kgResult);
		// The RESULT_OK result is set and the screen finishes only when encrypted bytes are
		// present.
		if(encrytResult != null) {
			String resultPath = LivenessUtils.saveFile(encrytResult, resultDir, LIVENESS_FILE_NAME);
			intent.putExtra(KEY_DETECT_LIVENESS_ENCRYPT_RESULT, resultPath);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

	}

}
