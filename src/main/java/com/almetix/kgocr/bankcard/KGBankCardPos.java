/*
 * Fastjson bean for a box given by four int edges, used for KGBankCardItem's rect and digit_pos
 * entries. Keys equal the field names. Nothing checks that left is at most right or top at most
 * bottom, and missing keys stay 0.
 */
package com.almetix.kgocr.bankcard;

import com.alibaba.fastjson.annotation.JSONField;

public class KGBankCardPos {
    private int bottom;
    private int left;
    private int right;
    private int top;

    @JSONField(name = "bottom")
    public int getBottom() {
        return this.bottom;
    }

    @JSONField(name = "left")
    public int getLeft() {
        return this.left;
    }

    @JSONField(name = "right")
    public int getRight() {
        return this.right;
    }

    @JSONField(name = "top")
    public int getTop() {
        return this.top;
    }

    @JSONField(name = "bottom")
    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    @JSONField(name = "left")
    public void setLeft(int left) {
        this.left = left;
    }

    @JSONField(name = "right")
    public void setRight(int right) {
        this.right = right;
    }

    @JSONField(name = "top")
    public void setTop(int top) {
        this.top = top;
    }
}
