/*
 * Package-private scanner that reuses the generic CardScanner and only supplies a
 * BankCardRecognizer. Its constructor passes the detection delay and orientation straight through.
 */
package com.almetix.kgocr.bankcard;

import android.content.Context;

import com.almetix.kgocr.card.CardRecognizer;
import com.almetix.kgocr.card.CardScanner;
import com.almetix.kgocr.card.RecognizerInitFailException;

class BankCardScanner extends CardScanner {

    BankCardScanner(Context context, int detectDelayMillis, boolean cardOrientationVertical) {
        super(context, detectDelayMillis, cardOrientationVertical);
    }

    @Override
    protected CardRecognizer initRecognizer(Context context) throws RecognizerInitFailException {
        return new BankCardRecognizer(context);
    }

}
