/*
 * Stores and reads string settings as key/value rows in TBL_CONFIG, in place of shared
 * preferences. set fills a row and inserts it. get looks the row up by key and falls back to the
 * caller's default.
 */
package com.bradalia.secret810.db;

// :: NOTICE ------------------------------------------------------------------
//
// :: SharedPreference 설정변수 대신 간단히 쓰기/읽기가 가능하게 만들었음.
//
public class Secret810DBAPIHelper {

    public static final String EXECUTE_COUNT = "execute_count";
    public static final String ANIM_BACKGROUND_TYPE = "anim_background_type";
    public static final String SOUND_TYPE = "sound_type";

    public static void set(String key, String value) {
        TBL_CONFIG tbl = new TBL_CONFIG(true);
        tbl.key = key;
        tbl.value = value;
        // The key column is declared UNIQUE ON CONFLICT REPLACE, so inserting a key that already
        // exists replaces its row instead of adding a second one.
        tbl.insert();
    }

    public static String get(String key, String dvalue) {
        TBL_CONFIG tbl = new TBL_CONFIG(true);
        tbl.key = key;
        TBL_CONFIG val = tbl.select();
        if (val != null) {
            return val.value;
        }
        // When select finds no row, the caller's default is returned unchanged.
        return dvalue;
    }
}
