/*
 * Carries the terms-of-service text that the rules request returns.
 */
package com.dalsaria.abaker.model;

public class RulesData {

    private String tos;

    public String getTos() {
        return tos;
    }

    public void setTos(String tos) {
        this.tos = tos;
    }

}
