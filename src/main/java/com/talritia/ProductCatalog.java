/*
 * Builds the product setup that billing uses. addProductIds appends five fixed ids, creating the
 * list when given null, and the constructor fills both the consumable and the non-consumable list
 * this way before passing them to setConfig with null and "".
 */
package com.talritia;

import java.util.ArrayList;

import billing.ProductConfig;

public class ProductCatalog extends ProductConfig {

    public ProductCatalog() {
        ArrayList<String> consumable = ensureList(null);
        consumable = addProductIds(consumable);

        ArrayList<String> nonConsumable = null;
        nonConsumable = addProductIds(nonConsumable);

        setConfig(consumable, null, nonConsumable, "");
    }

    /**
     * Returns the same list with the ids appended; calling it twice on one list adds each id
     * twice.
     */
    public ArrayList<String> addProductIds(ArrayList<String> list) {
        if (list == null) {
            list = new ArrayList<String>();
        }
        list.add("com.talritia.scooby.revive");
        list.add("com.talritia.scooby.c01");
        list.add("com.talritia.scooby.c02");
        list.add("com.talritia.scooby.c03");
        list.add("com.talritia.scooby.c04");
        return list;
    }

    /**
     * Returns a new empty list for null, otherwise the given list unchanged.
     */
    public ArrayList<String> ensureList(ArrayList<String> list) {
        if (list == null) {
            list = new ArrayList<String>();
        }
        return list;
    }
}
