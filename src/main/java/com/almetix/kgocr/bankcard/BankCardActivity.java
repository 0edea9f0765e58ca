/*
 * Bank card scanning screen built on the shared card activity. It supplies a bank-card scanner and
 * shows a title-bar button that flips the expected card orientation. Each flip rebuilds the
 * overlay for the new orientation and restarts the scanner's detection timer.
 */
package com.almetix.kgocr.bankcard;

import android.content.Context;
import android.view.View;

import com.almetix.kgocr.card.CardActivity;
import com.almetix.kgocr.card.CardScanner;

public class BankCardActivity extends CardActivity {

    @Override
    protected CardScanner initCardScanner(Context context, int detectDelayMillis, boolean vertical) {
        return new BankCardScanner(context, detectDelayMillis, vertical);
    }

    @Override
    protected void initView() {
        super.initView();

        mIvTitleRightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onClickTitleRightBtn(View v) {
        // 切换方向
        setCardOrientationVertical(!getCardOrientationVertical());

        clearOverlayView();
        initOverlayView();

        refreshRightTitleBtnView();

        CardScanner cardScanner = getCardScanner();
        // The scanner may not exist yet, so the timer reset is skipped when none is available.
        if (cardScanner != null) {
            cardScanner.resetStartDetectTime();
        }
    }

}
