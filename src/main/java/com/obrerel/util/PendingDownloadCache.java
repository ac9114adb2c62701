package com.obrerel.util;

import com.obrerel.model.Item;

import java.util.List;

/**
 * Holds the items of the latest download request until the download hint (DownLoadHintUtils.kt)
 * shows them. Process-wide; one entity at a time.
 */
public final class PendingDownloadCache {

    private static volatile Entity entity;

    private PendingDownloadCache() {
    }

    public static boolean hasEntity() {
        return entity != null;
    }

    public static Entity getEntity() {
        return entity;
    }

    public static void setEntity(Entity value) {
        entity = value;
    }

    public static class Entity {

        private List<Item> items;

        public Entity(List<Item> items) {
            this.items = items;
        }

        public List<Item> getItems() {
            return items;
        }

        public void setItems(List<Item> items) {
            this.items = items;
        }
    }
}
