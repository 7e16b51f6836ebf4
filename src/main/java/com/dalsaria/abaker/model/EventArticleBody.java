/*
 * Holds one uuid, which only its setter writes and nothing here reads.
 */
package com.dalsaria.abaker.model;

public class EventArticleBody {

    private String uuid;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
