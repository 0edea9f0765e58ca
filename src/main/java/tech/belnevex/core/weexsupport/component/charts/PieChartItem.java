/*
 * Holds one sector's values as plain fields. Nothing here derives the angle from the percent or
 * the start angle from earlier sectors, so the code that fills an item must keep these values
 * consistent. Being Serializable lets items travel in a Bundle or Intent extra.
 */
package tech.belnevex.core.weexsupport.component.charts;

import java.io.Serializable;

/**
 * One sector of the pie: its share, colour, sweep angle and start angle in degrees.
 */
public class PieChartItem implements Serializable {
    private float percent;
    private int color;
    private float angle;
    private float startAngle;

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }
}
