package com.meldavik.phoneface.model;

/**
 * 检活失败的原因
 */
public enum LiveCode {
    /** 超时 */
    TIMEOUT,
    /** 置信度不足 */
    LOW_CONFIDENCE,
    /** 人脸丢失 */
    FACE_LOST
}
