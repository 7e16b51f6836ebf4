package com.dalsaria.abaker.model;

import java.util.List;

/**
 * The promo codes the reader has used.
 */
public class PromoCodes {

    private List<String> codes;

    public List<String> getCodes() {
        return codes;
    }
}
