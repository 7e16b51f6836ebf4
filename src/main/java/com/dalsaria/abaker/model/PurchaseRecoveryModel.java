/*
 * Built once with the device uuid and the application name, then given one addItem call per owned
 * purchase. items starts empty, so addItem never meets a null list.
 */
package com.dalsaria.abaker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The items the store says the reader owns, sent to the server when purchases are restored.
 */
public class PurchaseRecoveryModel {

    private String uuid;
    private String applicationName;
    private List<Item> items = new ArrayList<>();

    public PurchaseRecoveryModel(String uuid, String applicationName) {
        this.uuid = uuid;
        this.applicationName = applicationName;
    }

    /**
     * Duplicates are not filtered, so adding the same product twice sends it twice.
     */
    public void addItem(String productId, String purchaseToken, String purchaseTime) {
        Item item = new Item();
        item.productId = productId;
        item.purchaseToken = purchaseToken;
        item.purchaseTime = purchaseTime;
        items.add(item);
    }

    private static class Item {
        private String productId;
        private String purchaseToken;
        private String purchaseTime;
    }
}
