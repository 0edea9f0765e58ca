package com.smartshino.face;

/**
 * Stand-in for the face SDK's attribute holder (a vendor SDK with native code, not served): the
 * arrays that SsDuck.SsMobiIsoGo fills, and the values read from them.
 */
public class FaceAttr {
    private final int[] clarityArray = new int[1];
    private final int[] eyePoints = new int[4];
    private final int[] eyeArrayDegree = new int[1];
    private final int[] mouthArrayDegree = new int[1];
    /** turned (yaw), nod (pitch) and roll degrees */
    private final int[] headPosition = new int[3];
    private final int[] arrayConfidence = new int[1];

    public int[] getClarityArray() {
        return clarityArray;
    }

    public int[] getEyePoints() {
        return eyePoints;
    }

    public int[] getEyeArrayDegree() {
        return eyeArrayDegree;
    }

    public int[] getMouthArrayDegree() {
        return mouthArrayDegree;
    }

    public int[] getHeadPosition() {
        return headPosition;
    }

    public int[] getArrayConfidence() {
        return arrayConfidence;
    }

    public int getClarity() {
        return clarityArray[0];
    }

    public int getEyeDegree() {
        return eyeArrayDegree[0];
    }

    public int getMouthDegree() {
        return mouthArrayDegree[0];
    }

    public int getTurnedDegree() {
        return headPosition[0];
    }

    public int getNodDegree() {
        return headPosition[1];
    }

    public int getConfidence() {
        return arrayConfidence[0];
    }
}
