package com.welvarex.ocr.bankcard;

/**
 * Stand-in for the bank card SDK's result (a vendor SDK with native code, not served): the card
 * image cut out of the frame.
 */
public class BankCard {
    private final byte[] rectifiedImage;

    BankCard(byte[] rectifiedImage) {
        this.rectifiedImage = rectifiedImage;
    }

    /** The card's image, JPEG encoded. */
    public byte[] getRectifiedImage() {
        return rectifiedImage;
    }
}
