/*
 * Keeps the play history of collections (Col) and shows (ShowDTO) as an in-memory LinkedList
 * mirrored into the history_col_record table through PlaylistCache2. Index 0 is reserved for a
 * placeholder header Col of history type, and real entries follow it, newest first. The
 * constructor loads from the database once the migration flag is set, otherwise from the legacy
 * PlayHistoryCol JSON file; the first write then migrates the whole list into the database. Writes
 * run on BackgroundExecutor's write queue: each takes a copy from getValidHistory, edits it, then
 * replaces historyItems with it.
 */
package com.obrerel.storage.cache;

import com.obrerel.model.Col;
import com.obrerel.model.Item;
import com.obrerel.model.Ower;
import com.obrerel.model.podcast.ShowDTO;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.manager.BackgroundExecutor;
import prefs.PreferenceUtils;

public class HistoryCache {

    /**
     * Background writers replace this list wholesale instead of editing it in place; the only
     * in-place edit is the header cleanup in getValidHistory.
     */
    private LinkedList<Item> historyItems;

    public HistoryCache() {

        // The same flag chooses the source: true means the database table, false means the legacy
        // internal JSON file.
        boolean moveToDb = PreferenceUtils.getBoolean("historyPlayItemCache_moved_to_db", false);
        try {
            String json = null;
            if (moveToDb) {
                json = readHistoryJson();
            } else {
                JsonElement element = CacheFiles.readInternalJsonElement("PlayHistoryCol");
                if (element != null) {
                    json = element.toString();
                }
            }
            if (json != null) {
                JSONArray jsonArray = new JSONArray(json);
                historyItems = new LinkedList<Item>();
                Gson gson = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // Each entry's type is chosen by its key: showID makes a ShowDTO, colID makes
                    // a Col, and any other object is skipped. An exception stops parsing but keeps
                    // the entries read so far.
                    if (jsonObject.has("showID")) {
                        ShowDTO iv_Show = gson.fromJson(jsonObject.toString(), ShowDTO.class);
                        historyItems.add(iv_Show);
                    } else if (jsonObject.has("colID")) {
                        Col col = gson.fromJson(jsonObject.toString(), Col.class);
                        historyItems.add(col);
                    }
                }
            }
        } catch (Exception e) {
        }
        // After a failure or an empty source, the list is made non-null. A header Col (history
        // type, ID "0", empty owner) is then put at the front unless the first entry is already a
        // history-type Col or ShowDTO.
        if (historyItems == null) {
            historyItems = new LinkedList<Item>();
        }
        //历史列表为空 添加placeholder的col
        if (historyItems.isEmpty()) {
            Col placeholderCol = new Col();
            placeholderCol.setColType(Col.COL_TYPE_HISTORY);
            placeholderCol.setColID("0");
            placeholderCol.setOwner(new Ower());
            historyItems.addFirst(placeholderCol);
        } else {
            // 第一个item不是placeholder，添加placeholder的col
            Item item = historyItems.get(0);
            if (item instanceof Col) {
                if (((Col) item).getColType() != Col.COL_TYPE_HISTORY) {
                    Col placeholderCol = new Col();
                    placeholderCol.setColType(Col.COL_TYPE_HISTORY);
                    placeholderCol.setColID("0");
                    placeholderCol.setOwner(new Ower());
                    historyItems.addFirst(placeholderCol);
                }
            } else if (item instanceof ShowDTO) {
                if (((ShowDTO) item).getShowType() != ShowDTO.SHOW_TYPE_HISTORY) {
                    Col placeholderCol = new Col();
                    placeholderCol.setColType(Col.COL_TYPE_HISTORY);
                    placeholderCol.setColID("0");
                    placeholderCol.setOwner(new Ower());
                    historyItems.addFirst(placeholderCol);
                }
            }
        }
    }

    /**
     * Passes the IDs to deleteByItemIds, removing those rows from history_col_record.
     */
    private void recordHistoryIds(String... itemIds) {
        PlaylistCache2.getInstance().deleteByItemIds("history_col_record", itemIds);
    }

    /**
     * 将一个Col或ShowDTO添加到历史列表中
     */
    private synchronized void addToHistory(Item item, LinkedList<Item> itemList) {
        // The count is captured before any change so the item is incremented only once. If the
        // loops below already bumped it because the same object sat in the list, the check further
        // down skips a second increment.
        int playCount = 0;
        if (item instanceof Col) {
            playCount = ((Col) item).getPlayCount();
        } else if (item instanceof ShowDTO) {
            playCount = ((ShowDTO) item).getPlayCount();
        }
        boolean isExistItem = false;
        //旧历史信息迁移到数据库
        if (!PreferenceUtils.getBoolean("historyPlayItemCache_moved_to_db", false)) {
            // Migration runs once: the flag is set first, then the whole in-memory list, header
            // included, is inserted into the table. A failed insert is ignored and not retried.
            PreferenceUtils.putBoolean("historyPlayItemCache_moved_to_db", true);
            if (!itemList.isEmpty()) {
                try {
                    saveHistory(itemList);
                } catch (Exception e) {
                }
            }
        }
        // Trims from the tail until 49 entries remain and deletes each dropped ID from the table.
        // With the insert below, the list then holds at most 50 including the header; for example,
        // 52 entries lose their last three.
        while (itemList.size() > 49) {
            Item rItem = itemList.getLast();
            if (rItem != null && rItem.getItemID().equals(item.getItemID())) {
                if (rItem instanceof Col) {
                    ((Col) rItem).setPlayCount(((Col) rItem).getPlayCount() + 1);
                } else if (rItem instanceof ShowDTO) {
                    ((ShowDTO) rItem).setPlayCount(((ShowDTO) rItem).getPlayCount() + 1);
                }
            }
            itemList.removeLast();
            recordHistoryIds(rItem.getItemID());
        }
        //1.如果播放历史列表中已经有当前的被点击的Col，则将次Col从原来的位置移除
        for (int i = 0; i < itemList.size(); i++) {
            // A matching entry has its count bumped and is removed, so the item is re-added at the
            // top rather than duplicated.
            if (itemList.get(i).getItemID().equals(item.getItemID())) {
                isExistItem = true;
                if (itemList.get(i) instanceof Col) {
                    ((Col) itemList.get(i)).setPlayCount(((Col) itemList.get(i)).getPlayCount() + 1);
                } else if (itemList.get(i) instanceof ShowDTO) {
                    ((ShowDTO) itemList.get(i)).setPlayCount(((ShowDTO) itemList.get(i)).getPlayCount() + 1);
                }
                itemList.remove(i);
                break;
            }
        }
        if (item instanceof Col) {
            if (((Col) item).getPlayCount() == playCount) {
                ((Col) item).setPlayCount(((Col) item).getPlayCount() + 1);
            }
        } else if (item instanceof ShowDTO) {
            if (((ShowDTO) item).getPlayCount() == playCount) {
                ((ShowDTO) item).setPlayCount(((ShowDTO) item).getPlayCount() + 1);
            }
        }
        // An item already in history has its row updated with the new count, while a new item is
        // inserted further down instead.
        if (isExistItem) {
            persistItem(item);
        }
        //2.将item插入到列表的第二个位置
        Item historyHeader = itemList.remove(0);
        // The header was lifted off so the item lands at index 1 beneath it. For a new item, only
        // that single element (subList 0..1) is inserted, and the header row is updated
        // afterwards.
        itemList.addFirst(item);
        if (!isExistItem) {
            saveHistory(itemList.subList(0, 1));
        }
        itemList.addFirst(historyHeader);
        persistItem(historyHeader);
    }

    /**
     * Matches entries with items.contains, so by equals. It collects the removed IDs, deletes
     * their rows and posts history.music.changed.action with a null payload, but only when
     * something was removed.
     */
    private void removeItems(List<? extends Item> items, LinkedList<? extends Item> itemList) {
        Iterator<? extends Item> ite = itemList.iterator();
        List<String> ids = new ArrayList<>();
        while (ite.hasNext()) {
            Item item = ite.next();
            if (items.contains(item)) {
                ite.remove();
                ids.add(item.getItemID());
            }
        }
        if (!ids.isEmpty()) {
            recordHistoryIds(ids.toArray(new String[ids.size()]));
            LiveEventBus.get("history.music.changed.action").post(null);
        }
    }

    /**
     * Inserts each given item as a row of history_col_record.
     */
    private void saveHistory(List itemList) {
        PlaylistCache2.getInstance().insertItems("history_col_record", itemList);
    }

    private String readHistoryJson() {
        // Reads the table as a JSON array string using the "desc" order argument; the constructor
        // parses this just like the legacy file.
        return PlaylistCache2.getInstance().queryJson("history_col_record", "desc");
    }

    private void persistItem(Item item) {
        PlaylistCache2.getInstance().updateItem("history_col_record", item);
    }

    /**
     * 仅适用于Col,ShowDTO
     */
    public void addPlayedItem(Item item) {
        // Null items and history-type headers are rejected. Anything else is queued on the write
        // executor, so the in-memory list changes later, not on return.
        if (item == null) {
            return;
        }
        //校验合法性
        if (item instanceof Col) {
            if (((Col) item).getColType() == Col.COL_TYPE_HISTORY) {
                return;
            }
        } else if (item instanceof ShowDTO) {
            if (((ShowDTO) item).getShowType() == ShowDTO.SHOW_TYPE_HISTORY) {
                return;
            }
        }
        BackgroundExecutor.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                // Works on a copy and publishes it by reassigning historyItems only after
                // addToHistory has finished.
                LinkedList<Item> itemList = getValidHistory();
                if (itemList.isEmpty()) {
                    return;
                }
                addToHistory(item, itemList);
                historyItems = itemList;
            }
        });
    }

    /**
     * Removes extra history-type placeholders after index 0 from the live list, then returns a new
     * LinkedList copy. Index 0 is never examined, so the header stays.
     */
    public synchronized LinkedList<Item> getValidHistory() {
        Iterator<Item> ite = historyItems.iterator();
        int index = 0;
        while (ite.hasNext()) {
            Item item = ite.next();
            if (index > 0) {
                if (item instanceof Col) {
                    if (((Col) item).getColType() == Col.COL_TYPE_HISTORY) {
                        ite.remove();
                    }
                } else if (item instanceof ShowDTO) {
                    if (((ShowDTO) item).getShowType() == ShowDTO.SHOW_TYPE_HISTORY) {
                        ite.remove();
                    }
                }
            }
            index++;
        }
        return new LinkedList<Item>(historyItems);
    }

    public void removeHistoryItems(final List<? extends Item> items) {
        // Null or empty input does nothing. Otherwise removal runs on the write executor against a
        // copy, the same way as addPlayedItem.
        if (items != null && items.size() != 0) {
            BackgroundExecutor.getInstance().postWrite(new Runnable() {
                @Override
                public void run() {
                    LinkedList<Item> itemList = getValidHistory();
                    if (itemList.size() == 0) {
                        return;
                    }
                    removeItems(items, itemList);
                    historyItems = itemList;
                }
            });
        }

    }
}
