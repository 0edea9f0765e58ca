/*
 * Checked exception thrown by CardRecognizer's constructor when initRecognizer returns false; it
 * carries only a message.
 */
package com.almetix.kgocr.card;

/**
 * 识别器初始化失败
 */
public class RecognizerInitFailException extends Exception {
    public RecognizerInitFailException(String message) {
        super(message);
    }
}
