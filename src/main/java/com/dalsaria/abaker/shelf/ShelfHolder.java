package com.dalsaria.abaker.shelf;

import android.content.Context;
import android.preference.PreferenceManager;

import pl.calvofen.R;

/**
 * The shelf the app shows: the first of R.array.shelf_ids, unless a login saved the reader's
 * parent newspaper id ("Saved_new_newspaper_id"), which then wins.
 */
public enum ShelfHolder {

    INSTANCE;

    private Shelf currentShelf;

    public void init(Context context) {
        String id = context.getResources().getStringArray(R.array.shelf_ids)[0];
        String savedId = PreferenceManager.getDefaultSharedPreferences(context).getString("Saved_new_newspaper_id", null);
        currentShelf = new Shelf(savedId != null ? savedId : id);
    }

    public Shelf getCurrentShelf() {
        return currentShelf;
    }

    public static class Shelf {
        private final String id;

        Shelf(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
