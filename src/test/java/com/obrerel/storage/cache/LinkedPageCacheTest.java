/*
 * Builds a cache with page size 2 and checks what appendPage returns for pages in order, out of
 * order and after the end, then checks that clear resets paging.
 */
package com.obrerel.storage.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/** The page cache that the artist and playlist lists page through. */
public class LinkedPageCacheTest {

    @Test
    public void pagesComeInOrderAndAShortPageEndsTheList() {
        LinkedPageCache<String> cache = new LinkedPageCache<>(2);
        assertTrue(cache.appendPage(0, Arrays.asList("a", "b")));
        assertFalse("a page out of order is refused", cache.appendPage(2, Arrays.asList("e", "f")));
        // One item is fewer than the page size of 2, so this page marks the end.
        assertTrue(cache.appendPage(1, Arrays.asList("c")));
        assertTrue(cache.isReachedEnd());
        assertFalse("nothing after the end", cache.appendPage(2, Arrays.asList("d", "e")));
        // Three items from the two accepted pages; the refused pages added nothing.
        assertEquals(3, cache.size());
        assertEquals(2, cache.getPageCount());

        cache.clear();
        assertTrue("a cleared cache starts again at page 0", cache.appendPage(0, Arrays.asList("x", "y")));
        assertEquals("x", cache.getItem(0));
    }
}
