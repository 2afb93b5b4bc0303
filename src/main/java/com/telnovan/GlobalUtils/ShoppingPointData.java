/*
 * Gives typed access to the four positions of the point-inquiry result, so callers pass the same
 * list to each getter instead of casting by index. Each getter only casts: a list too short for
 * the position throws IndexOutOfBoundsException, an element of another class throws
 * ClassCastException in the getter, and wrong contents inside a list surface only when they are
 * read.
 */
package com.telnovan.GlobalUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Reads the result of CheckShoppingPointAsync, a list of four parts:
 * 0 the sections (one map whose "info" entry is the month's records, maps of T556701, T556702,
 * T556705, T556707, T556708; empty when there are none), 1 the section header (the month queried,
 * yyyyMM; empty when there are no records), 2 the first expiring-points bucket, 3 all buckets
 * (maps of T553204 points, T553205 expiry date yyyyMMdd).
 */
@SuppressWarnings("unchecked")
public class ShoppingPointData {

    public static ArrayList<Map<String, String>> getShoppingPointArray(ArrayList<Object> pointData) {
        return (ArrayList<Map<String, String>>) pointData.get(0);
    }

    public static ArrayList<String> getHeaderArray(ArrayList<Object> pointData) {
        return (ArrayList<String>) pointData.get(1);
    }

    public static Map<String, String> getPointMap(ArrayList<Object> pointData) {
        return (Map<String, String>) pointData.get(2);
    }

    public static ArrayList<Map<String, String>> getPointMapArray(ArrayList<Object> pointData) {
        return (ArrayList<Map<String, String>>) pointData.get(3);
    }
}
