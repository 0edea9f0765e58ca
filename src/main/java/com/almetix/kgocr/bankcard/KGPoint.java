/*
 * Fastjson bean for a float x/y point, used in KGBankCardResult's corners list. toString prints
 * both coordinates, e.g. KGPoint{x=1.5, y=2.0}.
 */
package com.almetix.kgocr.bankcard;

import com.alibaba.fastjson.annotation.JSONField;

public class KGPoint {
    private float x;
    private float y;

    @JSONField(name = "x")
    public float getX() {
        return this.x;
    }

    @JSONField(name = "y")
    public float getY() {
        return this.y;
    }

    @JSONField(name = "x")
    public void setX(float x) {
        this.x = x;
    }

    @JSONField(name = "y")
    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "KGPoint{x=" + this.x + ", y=" + this.y + '}';
    }
}
