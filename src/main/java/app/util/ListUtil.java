package app.util;

import java.util.Iterator;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public class ListUtil {

    /**
     * Decides whether an element is removed.
     */
    public interface Filter<T> {
        boolean accept(T item);
    }

    /**
     * The list's size, 0 for null.
     */
    public static int size(List list) {
        return list == null ? 0 : list.size();
    }

    /**
     * Removes every element the filter accepts; a null list is left alone. Works on every API
     * level, unlike Collection.removeIf.
     */
    public static <T> void removeIf(List<T> list, Filter<? super T> filter) {
        if (list == null) {
            return;
        }
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (filter.accept(iterator.next())) {
                iterator.remove();
            }
        }
    }
}
