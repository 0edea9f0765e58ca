/*
 * Immutable pair of a string code and an untyped data object, read through getters.
 */
package com.meldavik.phoneface.model.result;

/**
 * 检测结果：结果码和数据
 */
public class Result {
    private final String code;
    private final Object data;

    public Result(String code, Object data) {
        this.code = code;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
