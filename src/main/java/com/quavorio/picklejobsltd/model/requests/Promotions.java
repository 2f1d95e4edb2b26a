package com.quavorio.picklejobsltd.model.requests;

/**
 * Model object received for each active promotion (JSON: promotionCode, isActive). Both are
 * strings, e.g. "2" and "true".
 */
public class Promotions {

    private String promotionCode;
    private String isActive;

    public String getPromotionCode() {
        return promotionCode;
    }

    public String getIsActive() {
        return isActive;
    }
}
