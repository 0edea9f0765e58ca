/*
 * Mutable settings holder for face capture and liveness checking. It covers the camera choice, the
 * angle thresholds for each action, the action selection, the output image size and compression,
 * the timeout, the eye-distance bounds, and flags for audio, encryption, quality filtering,
 * liveness and network mode. There is no constructor and no setter checks its input. Fields with
 * no initializer start at zero, false or null until a setter runs; mAction is the one field that
 * another setter also changes.
 */
package com.meldavik.phoneface.ui.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置信息
 */
public class CameraFaceConfig {
    /**
     * Values meant for cameraId; nothing in this class checks that cameraId holds one of them.
     */
    public static final int CAMERA_FRONT = 0;   //0 前置 1 后置
    public static final int CAMERA_BACK = 1;
    /**
     * The static constants are reference values only. No instance field takes them on its own,
     * except mConfidence, which starts at CONFIDENCE.
     */
    public static final int NOD_DEGREE = 8;//点头角度
    public static final int FRONT_EYE_DEGREE = 3;//睁眼角度
    public static final int FRONT_MOUTH_DEGREE = 20;//张嘴角度
    public static final int CLOSE_EYE_DEGREE = 18;//眨眼动作的闭眼角度
    public static final int TURNED_DEGREE = 14;//左右摇/
    /**
     * FRONT_TURNED_MIN and FRONT_TURNED_MAX bound a range from -2 to 14, so the frontal-face range
     * crosses zero.
     */
    public static final int FRONT_TURNED_MIN = -2;//检验正脸
    public static final int FRONT_TURNED_MAX = 14;//检验正脸
    public static final int MOUTH_DEGREE = 18;//张嘴角度
    public static final int CIRCL_LEFT_DEGREE = 8;//绕圈向左角度
    public static final int CIRCL_RIGHT_DEGREE = 8;//绕圈向右角度
    /**
     * Counted in seconds, while mTimeoutS starts at 0 rather than 30.
     */
    public static final long TIME_OUT_DELAY_S = 30;//30s超时时间
    /**
     * These bounds are doubles, but mDistanceEyesMin and mDistanceEyesMax are int. Copying one
     * over therefore needs a cast, for example 80.0 to 80.
     */
    public static final double DISTANCE_EYES_MIN = 80.0;//两眼之间的距离下限
    public static final double DISTANCE_EYES_MAX = 180.0;//两眼之间的距离上限
    /**
     * Default for mConfidence, so getConfidence returns 600 until setConfidence is called.
     */
    public static final int CONFIDENCE = 600;//进行防伪识别

    /**
     * Starts at 0, which equals CAMERA_FRONT, so the front camera is selected unless setCameraId
     * changes it.
     */
    private int cameraId;//0 前置 1 后置
    private int mInterfaceType;
    private int mFrontEyeDegree;//睁眼角度
    private int mFrontMouthDegree;//张嘴角度
    private int mCloseEyeDegree;//眨眼动作的闭眼角度
    private int mOpenMouthDegree;//张嘴角度
    private int mTurnedDegree;//左右摇/
    private int mFrontTurnedMinDegree;//检验正脸
    private int mFrontTurnedMaxDegree;//检验正脸
    private int mTurnLeftDegree;//左摇头角度
    private int mTurnRightDegree;//右摇头角度
    private int mNodUpDegree;//点头向上角度
    private int mNodDownDegree;//点头向下角度
    private int mNodDegree;//点头角度
    /**
     * Starts as an empty list, so getCheckActionList does not return null unless
     * setCheckActionList was given null.
     */
    private List<Integer> mCheckActionList = new ArrayList<>();//动作编码
    private int mActived;//是否激活
    /**
     * Only setCheckActionList keeps this count equal to the list size; setAction overwrites it on
     * its own.
     */
    private int mAction;//动作数量
    private int mImgCompress;//进行图片压缩的比例
    private int mImgHeight;//输出的图片尺寸
    private int mImgWidth;
    private long mTimeoutS;
    private int mDistanceEyesMin;//两眼之间的距离下限
    private int mDistanceEyesMax;//两眼之间的距离上限
    private int mDefinitionAsk;//清晰度
    private boolean isAudio;//是否进行语音提示
    private boolean isEncrypt;//是否进行图片和特征值进行加密
    private String mEncryptKey;//加密点key
    private boolean isSingle = false;//是否进行图片质量的筛选
    private String mActionList;//传入动作列表
    private String mActionOrder;//传入动作次序
    /**
     * The only boolean here that starts as true; isAudio, isEncrypt, isSingle, isRandomCheck and
     * isNetMode all start false.
     */
    private boolean isCheckLive = true;//是否进行防伪校验
    private boolean isRandomCheck;//进行随机拿取校验动作
    private int mConfidence = CONFIDENCE;//进行防伪识别
    private boolean isNetMode;//是否为网络模式
    private String faceId;

    /**
     * This setter is protected, as are the setters for the turned angle and the frontal range, so
     * only subclasses or classes in this package can change them. Their getters are public.
     */
    protected void setNodDegree(int mNodDegree) {
        this.mNodDegree = mNodDegree;
    }

    public int getFrontEyeDegree() {
        return mFrontEyeDegree;
    }

    public void setFrontEyeDegree(int mFrontEyeDegree) {
        this.mFrontEyeDegree = mFrontEyeDegree;
    }

    public int getFrontMouthDegree() {
        return mFrontMouthDegree;
    }

    public void setFrontMouthDegree(int mFrontMouthDegree) {
        this.mFrontMouthDegree = mFrontMouthDegree;
    }

    public int getTurnedDegree() {
        return mTurnedDegree;
    }

    protected void setTurnedDegree(int mTurnedDegree) {
        this.mTurnedDegree = mTurnedDegree;
    }

    public int getFrontTurnedMinDegree() {
        return mFrontTurnedMinDegree;
    }

    protected void setFrontTurnedMinDegree(int mFrontTurnedMinDegree) {
        this.mFrontTurnedMinDegree = mFrontTurnedMinDegree;
    }

    public int getFrontTurnedMaxDegree() {
        return mFrontTurnedMaxDegree;
    }

    protected void setFrontTurnedMaxDegree(int mFrontTurnedMaxDegree) {
        this.mFrontTurnedMaxDegree = mFrontTurnedMaxDegree;
    }

    public int getTurnLeftDegree() {
        return mTurnLeftDegree;
    }

    public void setTurnLeftDegree(int mTurnLeftDegree) {
        this.mTurnLeftDegree = mTurnLeftDegree;
    }

    public int getTurnRightDegree() {
        return mTurnRightDegree;
    }

    public void setTurnRightDegree(int mTurnRightDegree) {
        this.mTurnRightDegree = mTurnRightDegree;
    }

    public int getNodUpDegree() {
        return mNodUpDegree;
    }

    public void setNodUpDegree(int mNodUpDegree) {
        this.mNodUpDegree = mNodUpDegree;
    }

    public int getNodDownDegree() {
        return mNodDownDegree;
    }

    public void setNodDownDegree(int mNodDownDegree) {
        this.mNodDownDegree = mNodDownDegree;
    }

    public int getAction() {
        return mAction;
    }

    /**
     * Changes the count without touching mCheckActionList, so after this call getAction and the
     * list size can disagree.
     */
    public void setAction(int mAction) {
        this.mAction = mAction;
    }

    /**
     * Returns the stored list itself, so changes made by the caller go straight into this config
     * and leave mAction unchanged.
     */
    public List<Integer> getCheckActionList() {
        return mCheckActionList;
    }

    /**
     * Keeps the caller's list by reference and sets mAction to its size; for example, a list of
     * three action codes makes getAction return 3. A null list is stored first, and then the
     * size() call throws NullPointerException.
     */
    public void setCheckActionList(List<Integer> mCheckActionList) {
        this.mCheckActionList = mCheckActionList;
        mAction = this.mCheckActionList.size();
    }

    public int getImgCompress() {
        return mImgCompress;
    }

    public void setImgCompress(int mImgCompress) {
        this.mImgCompress = mImgCompress;
    }

    public int getImgHeight() {
        return mImgHeight;
    }

    /**
     * Height and width are set separately, and each stays 0 until set.
     */
    public void setImgHeight(int mImgHeight) {
        this.mImgHeight = mImgHeight;
    }

    public int getImgWidth() {
        return mImgWidth;
    }

    public void setImgWidth(int mImgWidth) {
        this.mImgWidth = mImgWidth;
    }

    public int getInterfaceType() {
        return mInterfaceType;
    }

    public void setInterfaceType(int mInterfaceType) {
        this.mInterfaceType = mInterfaceType;
    }

    public int getActived() {
        return mActived;
    }

    public void setActived(int mActived) {
        this.mActived = mActived;
    }

    public long getTimeoutS() {
        return mTimeoutS;
    }

    public void setTimeoutS(long mTimeoutS) {
        this.mTimeoutS = mTimeoutS;
    }

    public int getDistanceEyesMin() {
        return mDistanceEyesMin;
    }

    /**
     * Any int is accepted for either bound, and nothing keeps the minimum below the maximum.
     */
    public void setDistanceEyesMin(int mDistanceEyesMin) {
        this.mDistanceEyesMin = mDistanceEyesMin;
    }

    public int getDistanceEyesMax() {
        return mDistanceEyesMax;
    }

    public void setDistanceEyesMax(int mDistanceEyesMax) {
        this.mDistanceEyesMax = mDistanceEyesMax;
    }

    public int getDefinitionAsk() {
        return mDefinitionAsk;
    }

    public void setDefinitionAsk(int mDefinitionAsk) {
        this.mDefinitionAsk = mDefinitionAsk;
    }

    public boolean isEncrypt() {
        return isEncrypt;
    }

    public void setEncrypt(boolean encrypt) {
        isEncrypt = encrypt;
    }

    public String getEncryptKey() {
        return mEncryptKey;
    }

    /**
     * Stored as given; setting a key leaves isEncrypt unchanged, which only setEncrypt alters.
     */
    public void setEncryptKey(String mEncryptKey) {
        this.mEncryptKey = mEncryptKey;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public void setSingle(boolean single) {
        isSingle = single;
    }

    public String getActionList() {
        return mActionList;
    }

    public void setActionList(String mActionList) {
        this.mActionList = mActionList;
    }

    public String getActionOrder() {
        return mActionOrder;
    }

    public void setActionOrder(String mActionOrder) {
        this.mActionOrder = mActionOrder;
    }

    public boolean isCheckLive() {
        return isCheckLive;
    }

    public void setIsCheckLive(boolean checkLive) {
        isCheckLive = checkLive;
    }

    public int getNodDegree() {
        return mNodDegree;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setIsRandomCheck(boolean randomCheck) {
        isRandomCheck = randomCheck;
    }

    public int getCloseEyeDegree() {
        return mCloseEyeDegree;
    }

    public void setCloseEyeDegree(int mCloseEyeDegree) {
        this.mCloseEyeDegree = mCloseEyeDegree;
    }

    public void setOpenMouthDegree(int mOpenMouthDegree) {
        this.mOpenMouthDegree = mOpenMouthDegree;
    }

    public int getOpenMouthDegree() {
        return mOpenMouthDegree;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public void setAudio(boolean audio) {
        isAudio = audio;
    }

    /**
     * Replaces the starting value of 600 taken from CONFIDENCE; any int is accepted, including
     * zero or a negative value.
     */
    public void setConfidence(int defintion) {
        this.mConfidence = defintion;
    }

    public int getConfidence() {
        return mConfidence;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public boolean isNetMode() {
        return isNetMode;
    }

    public void setIsNetMode(boolean isNetMode) {
        this.isNetMode = isNetMode;
    }
}
