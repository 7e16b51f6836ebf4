package com.dalsaria.abaker.model;

/**
 * Posted on EventBus when a push message arrives; the shelf refreshes on it.
 */
public class RefreshShelfMessageEvent {
}
