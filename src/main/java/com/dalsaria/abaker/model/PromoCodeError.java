/*
 * Gson target for an error body. errors stays null when the body has no errors array, so check it
 * before iterating.
 */
package com.dalsaria.abaker.model;

import java.util.List;

/**
 * The server's error body: {"errors":[{"message":"e_promo_used"}]}.
 */
public class PromoCodeError {

    private List<Error> errors;

    public List<Error> getErrors() {
        return errors;
    }

    public static class Error {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
