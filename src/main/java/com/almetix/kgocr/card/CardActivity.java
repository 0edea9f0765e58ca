/*
 * Hosts card scanning with a title bar, a SurfaceView preview and an overlay that draws the
 * capture frame. The left title button cancels, and the right one calls an overridable hook. Each
 * onResume asks the subclass for a fresh CardScanner and starts it on the preview surface. The
 * first scanned bitmap goes into KGIntentTransportData under KEY_CARD_IMAGE, and the activity then
 * finishes with RESULT_OK. onPause stops the scanner and drops it. The same getOverlayRect
 * geometry is applied to the view size when drawing and to the preview size when cropping, so the
 * drawn frame and the cropped region match in proportion.
 */
package com.almetix.kgocr.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.almetix.kgocr.R;
import com.almetix.kgocr.util.KGIntentTransportData;

/**
 * 卡片扫描界面：标题栏、摄像头预览和竖向或横向卡片的取景框。识别到的卡片图像通过
 * KGIntentTransportData 的 KEY_CARD_IMAGE 交给调用方，结果为 RESULT_OK
 */
public abstract class CardActivity extends Activity {
    private static final String TAG = "CardActivity";
    /** 识别到的卡片图像在 KGIntentTransportData 中的键 */
    public static final String KEY_CARD_IMAGE = "key_card_image";
    /** 银行卡的长宽比 85.6 : 54 */
    private static final float CARD_RATIO = 85.6f / 54f;

    protected ImageView mIvTitleRightBtn;
    private ViewGroup overlayContainer;
    private SurfaceView previewView;
    /**
     * Read when each scanner is built, when the overlay is added and when the right icon is
     * chosen.
     */
    private boolean cardOrientationVertical = true;
    /** 开始识别前的等待毫秒数 */
    private int detectDelayMillis = 1000;
    /**
     * Non-null from onResume until onPause; a new one is built on every resume.
     */
    private CardScanner cardScanner;

    /**
     * Called from every onResume with the current delay and orientation, so an orientation set
     * before resume is honoured.
     */
    protected abstract CardScanner initCardScanner(Context context, int detectDelayMillis, boolean vertical);

    /**
     * 宽 x 高区域中居中的卡片取景框，长边占 80%，坐标取偶数
     */
    public static Rect getOverlayRect(int width, int height, boolean vertical) {
        // Vertical frames take 80% of the height as the long side; horizontal ones take 80% of the
        // width.
        int frameWidth = vertical ? (int) (height * 0.8f / CARD_RATIO) : (int) (width * 0.8f);
        int frameHeight = vertical ? (int) (height * 0.8f) : (int) (width * 0.8f / CARD_RATIO);
        // Shrinks both sides by one factor when either exceeds 90% of its dimension, keeping the
        // card ratio. For example, horizontal in 1000 x 200 gives 800 x 504, then scales to
        // roughly 285 x 180.
        if (frameWidth > width * 0.9f || frameHeight > height * 0.9f) {
            float scale = Math.min(width * 0.9f / frameWidth, height * 0.9f / frameHeight);
            frameWidth = (int) (frameWidth * scale);
            frameHeight = (int) (frameHeight * scale);
        }
        // The & ~1 clears the low bit, rounding down to even so the crop stays on whole 2x2 chroma
        // blocks of an NV21 frame. For example, horizontal in 640 x 480 gives 512 x 322, left 64,
        // and top 79 rounded to 78.
        int left = ((width - frameWidth) / 2) & ~1;
        int top = ((height - frameHeight) / 2) & ~1;
        // Width and height are also made even, so right and bottom stay even too.
        return new Rect(left, top, left + (frameWidth & ~1), top + (frameHeight & ~1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.almetix_activity_card);
        // initView must run first because it sets overlayContainer, which initOverlayView uses.
        initView();
        initOverlayView();
    }

    protected void initView() {
        previewView = (SurfaceView) findViewById(R.id.card_preview);
        overlayContainer = (ViewGroup) findViewById(R.id.card_overlay);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mIvTitleRightBtn = (ImageView) findViewById(R.id.iv_title_right);
        mIvTitleRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTitleRightBtn(v);
            }
        });
        // Makes the right icon match the starting orientation.
        refreshRightTitleBtnView();
    }

    /**
     * Empty here; clicks on the right title button arrive here for subclasses to handle.
     */
    protected void onClickTitleRightBtn(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        cardScanner = initCardScanner(this, detectDelayMillis, cardOrientationVertical);
        try {
            // Any failure to start, whether recognizer init, camera open or preview display, ends
            // the activity with RESULT_CANCELED.
            cardScanner.start(previewView.getHolder(), new CardScanner.OnCardScanListener() {
                @Override
                public void onCardScanned(Bitmap bitmap) {
                    // The bitmap travels through the shared KGIntentTransportData rather than the
                    // result Intent; the caller reads it by KEY_CARD_IMAGE.
                    KGIntentTransportData.getInstance().putData(KEY_CARD_IMAGE, bitmap);
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "扫描启动失败: " + e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stop also runs after a failed start, and it copes with a half-started scanner because it
        // checks each resource for null.
        if (cardScanner != null) {
            cardScanner.stop();
            cardScanner = null;
        }
    }

    protected CardScanner getCardScanner() {
        return cardScanner;
    }

    protected boolean getCardOrientationVertical() {
        return cardOrientationVertical;
    }

    /**
     * A running scanner picks up the new orientation on its next frame, but the overlay and icon
     * stay unchanged until they are rebuilt.
     */
    protected void setCardOrientationVertical(boolean vertical) {
        cardOrientationVertical = vertical;
        if (cardScanner != null) {
            cardScanner.setCardOrientationVertical(vertical);
        }
    }

    protected void clearOverlayView() {
        overlayContainer.removeAllViews();
    }

    protected void initOverlayView() {
        // Adds without removing, so call clearOverlayView first or two frames will be stacked.
        overlayContainer.addView(new OverlayView(this, cardOrientationVertical));
    }

    protected void refreshRightTitleBtnView() {
        mIvTitleRightBtn.setImageResource(cardOrientationVertical
                ? R.drawable.almetix_card_vertical : R.drawable.almetix_card_horizontal);
    }

    /**
     * 取景框：框外半透明遮罩，框线为白色
     */
    static class OverlayView extends View {
        /**
         * Fixed at construction, so showing a new orientation needs a new OverlayView.
         */
        final boolean vertical;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        OverlayView(Context context, boolean vertical) {
            super(context);
            this.vertical = vertical;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Recomputed from the current view size on each draw.
            Rect frame = getOverlayRect(getWidth(), getHeight(), vertical);
            Path mask = new Path();
            // With EVEN_ODD the inner rectangle becomes a hole, so only the area outside the frame
            // is darkened.
            mask.setFillType(Path.FillType.EVEN_ODD);
            mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mask.addRect(frame.left, frame.top, frame.right, frame.bottom, Path.Direction.CW);
            paint.setStyle(Paint.Style.FILL);
            // An alpha of 0x99 is about 60% opaque black.
            paint.setColor(0x99000000);
            canvas.drawPath(mask, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
        }
    }
}
