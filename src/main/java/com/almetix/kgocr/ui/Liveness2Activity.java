/*
 * Runs one liveness-check screen. onCreate reads the motion sequence, result directory and options
 * from the launching intent. A FaceOverlapFragment reports integer codes through livenessCallback,
 * and onLivenessResult maps each code on the UI thread to a motion prompt with countdown and
 * sound, a restart, or saving the final files and returning them with setResult. The screen starts
 * in a waiting state with the wait notice shown and prompts hidden, and one code switches it to
 * the first motion in motionOrder. Sensor events go to the fragment only between onResume and
 * onPause.
 */
package com.almetix.kgocr.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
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
import com.almetix.kgocr.view.WelvarexAlertDialog;
import com.almetix.kgocr.view.TimeViewContoller;
import com.welvarex.liveness.LFLivenessSDK;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class Liveness2Activity extends Activity
{
    /**
     * Read with getBoolean in onCreate, so a missing extra turns sound off even though
     * soundEnabled starts as true.
     */
    public static final String SOUND_NOTICE =  "soundNotice";
    
    /**
     * The same sequence string is parsed twice in onCreate: into action names, which pick the
     * notice sound, and into motions, which give the first motion shown. The launching intent must
     * carry extras, because getExtras() returns null otherwise and onCreate dereferences it.
     */
    public final static String EXTRA_MOTION_SEQUENCE = "com.almetix.liveness.motionSequence";
    
    public final static String UIID = "uiid";
    //默认返回结果存放文件夹名字
    public static final String EXTRA_RESULT_PATH = "com.almetix.liveness.resultPath";
    /** 加密结果数据和视频文件的实际保存目录 */
    private String resultDir;
    //默认返回结果文件名字
    public static final String LIVENESS_FILE_NAME = "livenessResult";
    public static final String EXTRA_INFO = "com.almetix.liveness.info";
    private Context context;
    private TextView noteTextView;
    private CircleTimeView timeView;
    private FaceOverlapFragment overlapFragment;
    private TimeViewContoller timeViewController;
    LinearLayout noticeLayout;
    RelativeLayout waitTimeNotice;
    private View animFrame;
    WelvarexAlertDialog alertDialog;
    
    private int noteTextResId;
    private int movieResId;
    /**
     * Set when the begin-wait code arrives and not cleared anywhere here. From then on, every
     * onResume re-registers the callback and restarts detection.
     */
    private boolean detectWaiting = false;
    private int sequenceIndex;
    private boolean soundEnabled = true;
    private KGMediaPlayer mediaPlayer = new KGMediaPlayer();
    private String[] detectActionNames = null;
    private LFLivenessSDK.LFLivenessMotion[] motionOrder = null;
    /**
     * 1-based step number, taken as index + 1 from the latest callback. restartDetection uses it
     * to replay that step's notice sound.
     */
    private int currentStep = 0;
    private KGSensorManager sensorManager;
    public static final int RESULT_CAMERA_ERROR_NOPRERMISSION_OR_USED = 2;
    public static final int RESULT_INTERNAL_ERROR = 3;
    public static final int RESULT_SDK_INIT_FAIL_APPLICATION_ID_ERROR = 4;
    public static final int RESULT_SDK_INIT_FAIL_OUT_OF_DATE = 5;
    public static final int RESULT_CREATE_HANDLE_ERROR= 1001;
    public static final String KEY_DETECT_VIDEO_RESULT = "key_detect_video_result";
    /**
     * Used both ways: as a boolean input extra that asks for image results, and as the output
     * extra key that holds the KGReturnResult.
     */
    public static final String KEY_DETECT_IMAGE_RESULT = "key_detect_image_result";
    public static final String KEY_DETECT_LIVENESS_ENCRYPT_RESULT = "key_livenessEncrypt_result";
    /**
     * Only forwards to onLivenessResult, which posts the work to the UI thread. It is registered
     * again on each restart and cleared in onDestroy.
     */
    private FaceOverlapFragment.OnLivenessCallBack livenessCallback = new FaceOverlapFragment.OnLivenessCallBack() {
        @Override
        public void onLivenessDetect(int value, int index, byte[] encryptFile, byte[] videoFile, LFLivenessSDK.LFLivenessImageResult[] imageResults) {
                Log.i("LivenessActivity", "onLivenessDetect***value***" + value);
                onLivenessResult(value, index, encryptFile, videoFile, imageResults);
        }
    };
    /**
     * Converts against the 160 dpi baseline and truncates: 8 dp at 480 dpi gives 8 * 3 = 24 px.
     */
    private int dpToPx(float dpValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        return (int) (dpValue * (dpi / 160f));
    }
    
    private String getStringById(int id) {
        return getResources().getString(id);
    }
    
    /**
     * Must run after setContentView because it looks up views and the fragment by id. It also
     * hooks the fragment's result callback here.
     */
    private void initViews() {
        //实时显示文字提示框
        noteTextView = (TextView) findViewById(R.id.noteText);
        timeView = (CircleTimeView)findViewById(R.id.time_view);
        timeViewController = new TimeViewContoller(timeView);
        FragmentManager fm = getFragmentManager();
        overlapFragment = (FaceOverlapFragment)fm.findFragmentById(R.id.overlapFragment);
        overlapFragment.registerLivenessDetectCallback(livenessCallback);
        ImageView imageView = (ImageView)findViewById(R.id.image_mask);
        imageView.setImageBitmap(readBitMap(this, R.drawable.almetix_mask_background2));
    }
    
    
    /**
     * movieResId is stored and only compared against 0. Any non-zero value starts the countdown,
     * and sIndex selects the notice sound.
     */
    private void showStep(int noteRs,int movieResId,int sIndex) {
        this.sequenceIndex = sIndex;
        this.noteTextResId = noteRs;
        this.movieResId = movieResId;
    	noteTextView.setText(getStringById(noteRs));
        
        if(movieResId != 0) {
            startCountdown(movieResId);
        }
        
        playNoticeSound(sIndex);
    }
    
    /**
     * value is either a motion code, which shows that motion's prompt as step index + 1, or a
     * status code, which ends, restarts or gates detection. The whole branch runs on the UI thread
     * because it updates views.
     */
    private void onLivenessResult(final int value, final int index,final byte[] encryptFile, final byte[] videoFile, final LFLivenessSDK.LFLivenessImageResult[] imageResults) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is set for every code, including status codes, from whatever index the
                // fragment passes; showFirstMotion passes 0, which gives step 1.
                currentStep = index+1;
                  // Each motion branch passes a non-zero raw id, so it shows the prompt, starts
                  // the countdown unless an alert is showing, and plays the notice for step index
                  // + 1.
                  if( value == LFLivenessSDK.LFLivenessMotion.BLINK.getValue()) {
                    Log.i("LivenessActivity", "onLivenessDetect***BLINKS***");
                    showStep(R.string.note_blink_2, R.raw.raw_liveness_detect_blink,index+1);
                } else if( value == LFLivenessSDK.LFLivenessMotion.MOUTH.getValue()) {
                    Log.i("LivenessActivity", "onLivenessDetect***MOUTH***");
                    showStep(R.string.note_mouth_2, R.raw.raw_liveness_detect_mouth,index+1);
                } else if( value == LFLivenessSDK.LFLivenessMotion.NOD.getValue()) {
                    Log.i("LivenessActivity", "onLivenessDetect***NOD***");
                    showStep(R.string.note_nod_2, R.raw.raw_liveness_detect_nod,index+1);
                } else if( value == LFLivenessSDK.LFLivenessMotion.YAW.getValue()) {
                    Log.i("LivenessActivity", "onLivenessDetect***YAW***");
                    showStep(R.string.note_yaw_2, R.raw.raw_liveness_detect_yaw, index+1);
                } else if( value == -2044447951) {
                    Log.i("LivenessActivity", "onLivenessDetect***LIVENESS_SUCCESS***");
                    saveFinalEncrytFile(encryptFile,videoFile,imageResults);
                } else if( value == -2044447950) {
                    Log.i("LivenessActivity", "onLivenessDetect***LIVENESS_TRACKING_MISSED***");
                    // overlapFragment is null only after onDestroy; in that case the encrypted
                    // data is written to disk and no restart happens.
                    if (overlapFragment != null){
                        overlapFragment.registerLivenessDetectCallback(livenessCallback);
                        restartDetection();
                    }else {
                        LivenessUtils.saveFile(encryptFile, resultDir, LIVENESS_FILE_NAME);
                    }
                } else if( value == FaceOverlapFragment.LIVENESS_TIME_OUT) {
                    Log.i("LivenessActivity", "onLivenessDetect***LIVENESS_TIME_OUT***");
                    if (overlapFragment != null){
                        overlapFragment.registerLivenessDetectCallback(livenessCallback);
                        restartDetection();
                    }else {
                        LivenessUtils.saveFile(encryptFile, resultDir, LIVENESS_FILE_NAME);
                    }
                }
                else if( value == FaceOverlapFragment.DETECT_BEGIN_WAIT)
                {
                    Log.i("LivenessActivity", "onLivenessDetect***DETECT_BEGIN_WAIT***");
                    showDetectBeginWait();
                }
                else if( value == 5001)
                {
                    Log.i("LivenessActivity", "onLivenessDetect***DETECT_END_WAIT***");
                    showFirstMotion();
                }
            }
            
        });
    }
    
    /**
     * Becomes a no-op once onDestroy has nulled the fragment.
     */
    private void setLivenessPaused(boolean pause)
    {
        if (overlapFragment != null)
        {
            if (pause)
            {
                overlapFragment.stopLiveness();
            }
            else
            {
                overlapFragment.startLiveness();
            }
        }
    }
    
    private void showDetectBeginWait()
    {
        waitTimeNotice.setVisibility(View.VISIBLE);
        detectWaiting = true;
        if (timeViewController != null)
        {
            // Drops the countdown callback, so a timer that ends during the wait does not call the
            // fragment's onTimeEnd.
            timeViewController.setCallBack(null);
            
        }
        noticeLayout.setVisibility(View.INVISIBLE);
        
    }
    
    private void startCountdown(int movieResId) {
        // Only -1, passed by restartDetection, restarts the timer while an alert dialog is
        // showing; any other id is skipped in that case.
        if(movieResId != -1) {
            if(isAlertShowing()) {
                return;
            }
        } 
        timeViewController.start();
        // A new callback replaces the previous one, so each countdown end notifies the fragment
        // once.
        timeViewController.setCallBack(new TimeViewContoller.CallBack() {
            @Override
            public void onTimeEnd() {
                overlapFragment.onTimeEnd();
            }
        });
    }
    
    private void showFirstMotion() {
        waitTimeNotice.setVisibility(View.GONE);
        setLivenessPaused(false);
        noticeLayout.setVisibility(View.VISIBLE);
        animFrame.setVisibility(View.VISIBLE);
        // Needs at least one parsed motion. This call goes back through onLivenessResult, so the
        // prompt is applied in a later UI-thread pass rather than right away.
        onLivenessResult(motionOrder[0].getValue(),0,null,null,null);
    }
    
    /**
     * step is 1-based and must not exceed detectActionNames.length; step 0 plays nothing. Names
     * are compared case-insensitively against the localized action strings, and no sound is set
     * when sound is disabled.
     */
    private void playNoticeSound(int step) {
    	if (step>0) {
    		if(detectActionNames[step-1].equalsIgnoreCase(getString(R.string.blink))) {
                if (soundEnabled) {
                    mediaPlayer.setMediaSource(context, "welvarex_notice_blink.mp3", true);
                }
        	} else if (detectActionNames[step-1].equalsIgnoreCase(getString(R.string.nod))) {
                if (soundEnabled) {
                    mediaPlayer.setMediaSource(context, "welvarex_notice_nod.mp3", true);
                }
    		} else if (detectActionNames[step-1].equalsIgnoreCase(getString(R.string.mouth))) {
                if (soundEnabled) {
        			mediaPlayer.setMediaSource(context, "welvarex_notice_mouth.mp3", true);
                }
    		} else if (detectActionNames[step-1].equalsIgnoreCase(getString(R.string.yaw))) {
                if (soundEnabled) {
                    mediaPlayer.setMediaSource(context, "welvarex_notice_yaw.mp3", true);
                }
    		}
        }
    }
    
    /**
     * Resumes the fragment, deletes the files left in resultDir by the failed attempt, and
     * restarts the countdown past the alert check. The player is released before the current
     * step's notice is queued again.
     */
    private void restartDetection() {
        setLivenessPaused(false);
        LivenessUtils.deleteFiles(resultDir);
        
    	startCountdown(-1);
        mediaPlayer.release();
        playNoticeSound(currentStep);
        
    }
    
    private boolean isAlertShowing() {
        if(alertDialog != null && alertDialog.isShowing()) {
            return true;
        }
        return false;
    }
    
    public static Bitmap readBitMap(Context context, int resId){
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves the
        // memory for the full-screen mask.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
        // The stream is closed once decoding is done; a close failure is only logged and the
        // bitmap is still returned.
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

	@Override
	public void onBackPressed() {
		// The cancel result is set before super.onBackPressed(), which finishes the activity.
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", "\u6d3b\u4f53\u68c0\u6d4b\u88ab\u53d6\u6d88!");
		data.putExtras(bundle);
		this.setResult(Activity.RESULT_CANCELED,data);
		super.onBackPressed();
		this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must be called before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.almetix_activity2_liveness);

        context = this;
        sensorManager = new KGSensorManager(this);
        

        Bundle extras = this.getIntent().getExtras();
        detectActionNames = LivenessUtils.getDetectActionOrder(extras.getString(EXTRA_MOTION_SEQUENCE));
        motionOrder = LivenessUtils.getMctionOrder(extras.getString(EXTRA_MOTION_SEQUENCE));
        resultDir = extras.getString(EXTRA_RESULT_PATH);
        if(resultDir == null)
        {
            // Without a caller path, results go to a liveness folder in the app's private files
            // directory. The path ends with a separator.
            resultDir= getFilesDir()
                    .getAbsolutePath()+ File.separator +"liveness" + File.separator;
        }
        //判断目录是否存在没有则创建一个目录
        File resultFile = new File(resultDir);
        if(!resultFile.exists())
        {
            resultFile.mkdirs();
        }
        // Stored in a static field, so it is shared by all instances and outlives this activity.
        OUTPUT_TYPE = extras.getString(OUTTYPE);
        soundEnabled = extras.getBoolean(SOUND_NOTICE);
        ImageButton btn = (ImageButton) findViewById(R.id.welvarex_return_btn);
        btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Finishes without setResult, so the caller receives RESULT_CANCELED with no data,
				// unlike the back key.
				finish();
			}
		});
        if(detectActionNames.length >= 1) {
            for(int i = 0; i < detectActionNames.length;i++) {
                TextView aView = new TextView(this);
                aView.setBackgroundResource(R.drawable.drawable_liveness_detect_bottom_cicle_bg_selector);
                aView.setEnabled(true);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(8), dpToPx(8));
                lp.leftMargin = dpToPx(8);
            }
        }
        animFrame = findViewById(R.id.anim_frame);
        // Stays hidden until showFirstMotion reveals it.
        animFrame.setVisibility(View.INVISIBLE);

        initViews();
        waitTimeNotice = (RelativeLayout) findViewById(R.id.wait_time_notice);
        // Initial state is waiting: the wait notice is visible and the motion prompts are hidden
        // until the end-wait code arrives.
        waitTimeNotice.setVisibility(View.VISIBLE);
        noticeLayout = (LinearLayout) findViewById(R.id.noticeLinearLayout);
        noticeLayout.setVisibility(View.INVISIBLE);
        
	}


    /**
     * Unregistering and nulling the fragment makes later timeout or restart codes take the
     * save-only branch and makes setLivenessPaused do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (overlapFragment != null)
        {
            overlapFragment.registerLivenessDetectCallback(null);
            overlapFragment = null;
        }
        
        if (timeViewController != null)
        {
            timeViewController.setCallBack(null);
            timeViewController = null;
        }
        
    }
    
	/**
	 * errorCode becomes the activity result code; for example, RESULT_INTERNAL_ERROR returns 3 to
	 * the caller.
	 */
	public void onErrorHappen(int errorCode) {
    	setResult(errorCode);
    	finish();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registration in onResume, so no sensor events reach the fragment while the
        // activity is paused.
        sensorManager.unregisterListener(sensorListener);
        mediaPlayer.stop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isAlertShowing()) {
            mediaPlayer.stop();
        }
        sensorManager.registerListener(sensorListener);
        // After a pause in the detection phase, the attempt starts over from the current step
        // instead of resuming mid-motion.
        if (detectWaiting)
        {
            overlapFragment.registerLivenessDetectCallback(livenessCallback);
            restartDetection();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
    }
    
    SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Passes the sensor type and raw values to the fragment, which receives them in
            // arrival order.
            overlapFragment.addSequentialInfo(event.sensor.getType(), event.values);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    /**
     * Saves the returned data under resultDir and fills the result intent. Image results are
     * attached only when the caller asked for them. Video is written to disk whenever present, but
     * its path is attached only when KEY_DETECT_VIDEO_RESULT is true. The result is set and the
     * activity finished only when encryptFile is non-null; otherwise the screen stays open with no
     * result set.
     */
    public void saveFinalEncrytFile(byte[] encryptFile,byte[] videoFile,LFLivenessSDK.LFLivenessImageResult[] imageResults) {
        Intent intent = new Intent();
        
        KGReturnResult  kgReturnResult = new KGReturnResult();
        if(getIntent().getBooleanExtra(KEY_DETECT_IMAGE_RESULT, false))
            
        {
            kgReturnResult.setImageResults(imageResults);
        }
        if(videoFile!=null)
        {
           String videoPath= LivenessUtils.saveFile(videoFile, resultDir, LIVENESS_VIDEO_NAME);
           if(getIntent().getBooleanExtra(KEY_DETECT_VIDEO_RESULT,false))
           {
               kgReturnResult.setVideoResultPath(videoPath);
           }
        }
        
        intent.putExtra(KEY_DETECT_IMAGE_RESULT, kgReturnResult);
        if(encryptFile!=null) {
            // The encrypted data goes into resultDir as livenessResult, and its returned path is
            // what the caller receives.
            String encryFilePath = LivenessUtils.saveFile(encryptFile, resultDir, LIVENESS_FILE_NAME);
            intent.putExtra(KEY_DETECT_LIVENESS_ENCRYPT_RESULT, encryFilePath);
            setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }

    public static String SEQUENCE_JSON = "sequence_json";
    public final static String OUTTYPE = "outType";
    /**
     * Name of the video file written into resultDir.
     */
    public final static String LIVENESS_VIDEO_NAME = "livenessVideoResult.mp4";
    public static String OUTPUT_TYPE = "";
    public final static String COMPLEXITY = "complexity";
}
