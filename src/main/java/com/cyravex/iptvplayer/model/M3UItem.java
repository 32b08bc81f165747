/*
 * Immutable pair of a playlist entry's display name and stream URL, built by MyDB from each row it
 * reads.
 */
package com.cyravex.iptvplayer.model;

public class M3UItem {

    private final String itemName;
    private final String itemUrl;

    public M3UItem(String itemName, String itemUrl) {
        this.itemName = itemName;
        this.itemUrl = itemUrl;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemUrl() {
        return itemUrl;
    }
}
