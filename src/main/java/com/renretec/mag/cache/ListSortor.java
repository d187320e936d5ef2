/*
 * Groups three independent comparators. Two order CacheInfo entries, either by last access with
 * the newest first or by expiry instant with the earliest first. The third orders request
 * parameters by name, ascending or reversed. None of them share state.
 */
package com.renretec.mag.cache;

import java.util.Comparator;

import org.apache.http.NameValuePair;

/**
 * Comparators for sorting cache items and request parameters.
 */
public class ListSortor {
    
    /**
     * Cache item access time descend order.
     */
    static class CacheAccessSortor implements Comparator<CacheInfo> {
        public int compare(CacheInfo object1, CacheInfo object2) {
            long access1 = object1.accessTime;
            long access2 = object2.accessTime;
            // The sign of the difference decides the order: access1 = 5 and access2 = 9 gives -4,
            // so the method returns 1 and the later access sorts first.
            if (access1 - access2 < 0) {
                return 1;
            } else if (access1 - access2 > 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }
    
    /**
     * Cache item expired ascend order.
     */
    static class CacheExpiredSortor implements Comparator<CacheInfo> {
        public int compare(CacheInfo object1, CacheInfo object2) {
            // The expiry instant is update time plus lifetime, so an entry with 1000 + 500 = 1500
            // sorts before one with 2000 + 0 = 2000.
            long expired1 = object1.updateTime + object1.expires;
            long expired2 = object2.updateTime + object2.expires;
            if (expired1 - expired2 > 0) {
                return 1;
            } else if (expired1 == expired2) {
                return 0;
            } else {
                return -1;
            }
        }
    }
    
    static class PostListSortor implements Comparator<NameValuePair> {
        
        private int orderStyle;
        
        public int compare(NameValuePair object1, NameValuePair object2) {
            // Both names must be non-null, because compareTo is called on the first name with the
            // second as its argument.
            int num = object1.getName().compareTo(object2.getName());
            // Only exactly -1 reverses the order; every other value, including 0, keeps ascending
            // name order.
            if (orderStyle == -1) {
                num = -num;
            }
            return num;
        }
        
        /**
         * 
         * @param orderStyle -1 descend order, any other value ascend order.
         */
        PostListSortor(int orderStyle) {
            this.orderStyle = orderStyle;
        }
    }
}
