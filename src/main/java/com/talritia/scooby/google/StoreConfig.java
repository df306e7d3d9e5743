/*
 * Passes product id lists built by the two helpers, plus a label, to the inherited setConfig.
 */
package com.talritia.scooby.google;

import billing.ProductConfig;

import java.util.ArrayList;

public class StoreConfig extends ProductConfig {
	public StoreConfig() {
		// Both non-null lists passed here hold the single id com.talritia.scooby.revive.
		setConfig(
				getStandardConsumableInapp(getStandardInapp(null)), 
				null, 
				getStandardConsumableInapp(null),
				"(Tiled Map Maker)"
			);
	}
	
	/**
	 * Returns the given list, or a new empty one for null, without adding any ids.
	 */
	public ArrayList<String> getStandardInapp(ArrayList<String> list) {
		if (list == null) {
			list = new ArrayList<>();
		}
		return list;
	}
	
	public ArrayList<String> getStandardConsumableInapp(ArrayList<String> list) {
		if (list == null) {
			list = new ArrayList<>();
		}
		list.add("com.talritia.scooby.revive");
		return list;
	}
}
