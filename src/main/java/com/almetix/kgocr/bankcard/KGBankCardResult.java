/*
 * Fastjson bean for a full bank card result. It carries bank and card identity strings, holder,
 * date and a cropped image string. It also holds the card number as a KGBankCardItem, corner
 * points as KGPoint, and the fields code, status, valid, version and request_id. Each getter and
 * setter pair shares one @JSONField name. There is no logic beyond field access.
 */
package com.almetix.kgocr.bankcard;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class KGBankCardResult {
    private String bankId;
    private String bankName;
    private String cardName;
    private String cardType;
    private int code;
    /**
     * No size is enforced; the list keeps whatever points and order the JSON gives.
     */
    private List<KGPoint> corners;
    private String date;
    private String holder;
    /**
     * Kept as a plain String under image_crop; nothing here decodes it.
     */
    private String imageCrop;
    private int layout;
    /**
     * Nested object parsed through KGBankCardItem's own annotations, so its inner keys follow that
     * class.
     */
    private KGBankCardItem numItem;
    private String requestId;
    private String status;
    private int valid;
    private String version;

    /**
     * Four keys run words together without a separator (bankid, bankname, cardname, cardtype),
     * unlike image_crop, num_item and request_id. The JSON must use exactly these spellings.
     */
    @JSONField(name = "bankid")
    public String getBankId() {
        return this.bankId;
    }

    @JSONField(name = "bankname")
    public String getBankName() {
        return this.bankName;
    }

    @JSONField(name = "cardname")
    public String getCardName() {
        return this.cardName;
    }

    @JSONField(name = "cardtype")
    public String getCardType() {
        return this.cardType;
    }

    /**
     * code is an int while status is a String; both are copied as given with no mapping between
     * them.
     */
    @JSONField(name = "code")
    public int getCode() {
        return this.code;
    }

    @JSONField(name = "corners")
    public List<KGPoint> getCorners() {
        return this.corners;
    }

    @JSONField(name = "date")
    public String getDate() {
        return this.date;
    }

    @JSONField(name = "holder")
    public String getHolder() {
        return this.holder;
    }

    @JSONField(name = "image_crop")
    public String getImageCrop() {
        return this.imageCrop;
    }

    @JSONField(name = "layout")
    public int getLayout() {
        return this.layout;
    }

    @JSONField(name = "num_item")
    public KGBankCardItem getNumItem() {
        return this.numItem;
    }

    @JSONField(name = "request_id")
    public String getRequestId() {
        return this.requestId;
    }

    @JSONField(name = "status")
    public String getStatus() {
        return this.status;
    }

    @JSONField(name = "valid")
    public int getValid() {
        return this.valid;
    }

    @JSONField(name = "version")
    public String getVersion() {
        return this.version;
    }

    @JSONField(name = "bankid")
    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    @JSONField(name = "bankname")
    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    @JSONField(name = "cardname")
    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    @JSONField(name = "cardtype")
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    @JSONField(name = "code")
    public void setCode(int code) {
        this.code = code;
    }

    @JSONField(name = "corners")
    public void setCorners(List<KGPoint> corners) {
        this.corners = corners;
    }

    @JSONField(name = "date")
    public void setDate(String date) {
        this.date = date;
    }

    @JSONField(name = "holder")
    public void setHolder(String holder) {
        this.holder = holder;
    }

    @JSONField(name = "image_crop")
    public void setImageCrop(String imageCrop) {
        this.imageCrop = imageCrop;
    }

    @JSONField(name = "layout")
    public void setLayout(int layout) {
        this.layout = layout;
    }

    @JSONField(name = "num_item")
    public void setNumItem(KGBankCardItem numItem) {
        this.numItem = numItem;
    }

    @JSONField(name = "request_id")
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @JSONField(name = "status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JSONField(name = "valid")
    public void setValid(int valid) {
        this.valid = valid;
    }

    @JSONField(name = "version")
    public void setVersion(String version) {
        this.version = version;
    }
}
