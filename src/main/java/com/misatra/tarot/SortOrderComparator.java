/*
 * Orders ids of entries in AssetLoader.entries by their numeric sortOrder, then by title, for
 * sorts that take a Comparator.
 */
package com.misatra.tarot;

import java.util.Comparator;
import java.util.HashMap;

class SortOrderComparator implements Comparator {

    @SuppressWarnings("unchecked")
    public int compareSortOrder(Integer object1, Integer object2) {
        HashMap<String,String> firstValue = (HashMap<String,String>) AssetLoader.entries.get(object1);
        HashMap<String,String> secondValue = (HashMap<String,String>) AssetLoader.entries.get(object2);
        String firstSort = firstValue.get("sortOrder");
        String secondSort = secondValue.get("sortOrder");
        // A missing sortOrder counts as 100000, so such entries follow numbered ones; e.g. "3"
        // against none returns 3 - 100000, a negative value.
        int order1 = firstSort == null ? 100000 : Integer.parseInt(firstSort);
        int order2 = secondSort == null ? 100000 : Integer.parseInt(secondSort);
        if (order1 != order2) {
            return order1 - order2;
        }

        String title1 = firstValue.get("title");
        // Equal orders fall back to titles, with a missing title read as empty and so sorted
        // first.
        if (title1 == null) {
            title1 = "";
        }
        String title2 = secondValue.get("title");
        if (title2 == null) {
            title2 = "";
        }
        return title1.compareTo(title2);
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compare(Object object1, Object object2) {
        return compareSortOrder((Integer) object1, (Integer) object2);
    }
}
