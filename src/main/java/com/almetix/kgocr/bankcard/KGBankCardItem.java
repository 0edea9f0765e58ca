/*
 * Fastjson bean for the card-number part of a bank card result. Getters and setters carry the same
 * snake_case @JSONField names, so parsing and serialising use identical keys. It holds the digit
 * string and count, a list of KGBankCardPos boxes under digit_pos, one more box under rect, and an
 * int valid value.
 */
package com.almetix.kgocr.bankcard;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class KGBankCardItem {
    private String digitContent;
    private int digitCount;
    private List<KGBankCardPos> digitPos;
    private KGBankCardPos rect;
    private int valid;

    /**
     * Renaming a field needs no change here, but the getter and setter annotations must stay in
     * step or read and write keys diverge.
     */
    @JSONField(name = "digit_content")
    public String getDigitContent() {
        return this.digitContent;
    }

    @JSONField(name = "digit_count")
    public int getDigitCount() {
        return this.digitCount;
    }

    @JSONField(name = "digit_pos")
    public List<KGBankCardPos> getDigitPos() {
        return this.digitPos;
    }

    @JSONField(name = "rect")
    public KGBankCardPos getRect() {
        return this.rect;
    }

    @JSONField(name = "valid")
    public int getValid() {
        return this.valid;
    }

    @JSONField(name = "digit_content")
    public void setDigitContent(String digitContent) {
        this.digitContent = digitContent;
    }

    @JSONField(name = "digit_count")
    public void setDigitCount(int digitCount) {
        this.digitCount = digitCount;
    }

    @JSONField(name = "digit_pos")
    public void setDigitPos(List<KGBankCardPos> digitPos) {
        this.digitPos = digitPos;
    }

    @JSONField(name = "rect")
    public void setRect(KGBankCardPos rect) {
        this.rect = rect;
    }

    @JSONField(name = "valid")
    public void setValid(int valid) {
        this.valid = valid;
    }
}
