/*
 * Checks a collection for content, treating null the same as an empty collection.
 */
package net.galrevan.shopgui.util;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class CollectionUtils {
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
