/*
 * Wraps the platform FingerprintManager, which is obtained only on API 23 and above; below that,
 * both query methods answer false. startIdentify keeps one listening session at a time. It cancels
 * any earlier session, makes a new CancellationSignal and hands it to both the platform and a
 * FingerprintHandler, so the handler can end the session itself once the tries run out.
 */
package tech.belnevex.core.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import tech.belnevex.core.fingerprint.handler.FingerprintHandler;

/**
 * Fingerprint identification over the platform's FingerprintManager.
 */
public class FingerprintIdentify {
    private final FingerprintManager mFingerprintManager;
    private CancellationSignal mCancellationSignal;

    public FingerprintIdentify(Context context) {
        mFingerprintManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE) : null;
    }

    public boolean isHardwareEnable() {
        return mFingerprintManager != null && mFingerprintManager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return mFingerprintManager != null && mFingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Starts listening for a finger; callback hears each outcome, with maxAvailableTimes tries.
     */
    public void startIdentify(int maxAvailableTimes, FingerprintHandler.AuthCallback callback) {
        cancelIdentify();
        mCancellationSignal = new CancellationSignal();
        FingerprintHandler handler = new FingerprintHandler(maxAvailableTimes, callback, mCancellationSignal);
        // No crypto object, flags 0, and a null Handler, so the platform delivers events on the
        // main looper.
        mFingerprintManager.authenticate(null, mCancellationSignal, 0, handler, null);
    }

    public void cancelIdentify() {
        if (mCancellationSignal != null) {
            // A cancel reported back as FINGERPRINT_ERROR_CANCELED is dropped by
            // FingerprintHandler, so a deliberate stop reaches no callback.
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
}
