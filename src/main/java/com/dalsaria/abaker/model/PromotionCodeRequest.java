/*
 * Wraps a single promo code as a request body, fixed at construction.
 */
package com.dalsaria.abaker.model;

public class PromotionCodeRequest {

    private String code;

    public PromotionCodeRequest(String code) {
        this.code = code;
    }
}
