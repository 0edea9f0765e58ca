/*
 * Bank card recognizer that wraps the LFBankCardScan native library: it initialises and releases
 * the library, clips NV21 camera frames and scans them. recognizeCard passes the frame size and
 * both orientation flags to scanBankCard. It then scales the rectified image to a fixed size
 * chosen by orientation and reports card and bitmap through the callback, even when either is
 * null.
 */
package com.almetix.kgocr.bankcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.almetix.kgocr.card.CardRecognizer;
import com.almetix.kgocr.card.RecognizerInitFailException;
import com.almetix.kgocr.util.KGImageUtils;
import com.welvarex.ocr.bankcard.BankCard;
import com.welvarex.ocr.bankcard.LFBankCardScan;

/**
 * 银行卡简单识别器
 */

public class BankCardRecognizer extends CardRecognizer {

    private static final String TAG = BankCardRecognizer.class.getSimpleName();

    /**
     * True until the first non-null frame has been scanned, and passed to the library on that
     * scan.
     */
    private boolean firstRecognition = true;

    public BankCardRecognizer(Context context) throws RecognizerInitFailException {
        super(context);
    }

    /**
     * Returns {width, height}: 500x800 for a vertical card and 800x500 for a horizontal one.
     */
    private int[] getTargetSize(boolean isCardOrientationVertical) {
        return new int[] {
                isCardOrientationVertical ? 500 : 800,
                isCardOrientationVertical ? 800 : 500
        };
    }

    @Override
    public byte[] clipNv21Byte(byte[] nv21, Rect rect, int width, int height) {
        return LFBankCardScan.clipNv21Byte(nv21, rect, width, height);
    }

    @Override
    protected void destroyRecognizer() {
        LFBankCardScan.releaseIDCardScan();
    }

    @Override
    protected boolean initRecognizer(String modelPath) {
        return LFBankCardScan.initBankCardScan(getContext(), modelPath);
    }

    @Override
    protected void recognizeCard(byte[] nv21, int frameWidth, int frameHeight, Rect overlayRect,
                                 boolean isCardOrientationVertical, boolean cardIsCompleteExists,
                                 ICardRecognizeCallback callback) {
        BankCard bankCard = null;
        Bitmap bitmap = null;

        if (nv21 != null) {
            bankCard = LFBankCardScan.scanBankCard(nv21, frameWidth, frameHeight, null, firstRecognition,
                    isCardOrientationVertical, cardIsCompleteExists);
            if (bankCard != null) {
                byte[] rectifiedImage = bankCard.getRectifiedImage();

                int[] targetSize = getTargetSize(isCardOrientationVertical);
                bitmap = KGImageUtils.getBitmap(rectifiedImage, targetSize[0], targetSize[1]);
            }

            // Cleared after any non-null frame, even one where no card was found, so only the
            // first scan gets true.
            firstRecognition = false;
        }

        // Reached with both values null when the frame was null or no card came back.
        if (callback != null) {
            callback.callback(bankCard, bitmap);
        }
    }

}
