/*
 * Counts mismatches against a budget and reports each one through AuthCallback; when the budget is
 * spent, it cancels the shared signal itself and reports a plain failure. Platform errors are
 * sorted three ways. Cancellation is ignored, and lockout becomes either a failure with
 * isDeviceLocked true or onStartFailedByDeviceLocked. Any other error becomes a failure carrying
 * the platform's message.
 */
package tech.belnevex.core.fingerprint.handler;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Turns the platform's authentication events into AuthCallback calls, counting down the tries.
 */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    public interface AuthCallback {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked, String errMsg);

        void onStartFailedByDeviceLocked();
    }

    private final AuthCallback mCallback;
    private final CancellationSignal mCancellationSignal;
    private int mAvailableTimes;
    /**
     * Set by the first mismatch; it separates a lockout caused during this session from one
     * already in force before any finger was tried.
     */
    private boolean mAttempted;

    public FingerprintHandler(int maxAvailableTimes, AuthCallback callback, CancellationSignal cancellationSignal) {
        mAvailableTimes = maxAvailableTimes;
        mCallback = callback;
        mCancellationSignal = cancellationSignal;
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        mCallback.onSucceed();
    }

    @Override
    public void onAuthenticationFailed() {
        mAttempted = true;
        // With maxAvailableTimes 3, mismatches give onNotMatch(2), (1), then (0), and the third
        // also cancels and calls onFailed(false, null); a budget of 0 or less fails on the first
        // mismatch.
        mAvailableTimes--;
        mCallback.onNotMatch(mAvailableTimes);
        if (mAvailableTimes <= 0) {
            // Cancelling first means a CANCELED error that follows is dropped below instead of
            // being reported again.
            mCancellationSignal.cancel();
            mCallback.onFailed(false, null);
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            return;
        }
        // A null errString is passed on as a null message.
        String message = errString == null ? null : errString.toString();
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
            if (mAttempted) {
                mCallback.onFailed(true, message);
            } else {
                mCallback.onStartFailedByDeviceLocked();
            }
        } else {
            mCallback.onFailed(false, message);
        }
    }
}
