/*
 * Ties the app's database to the DATABASE base class with a fixed file name and schema version. It
 * also keeps the most recently built instance in a static field, so table classes can reach it
 * without a Context.
 */
package com.bradalia.secret810.db;

import android.content.Context;

import com.bradalia.db810.db.DATABASE;

// :: USER IMPLEMENT
public class DB_SECRET810 extends DATABASE {
    
    private final static String DATABASE_NAME = "secret810.db";
    private final static int DATABASE_VERSION = 1;
    
    // :: TODO instance of self for static get sql class.
    static private DB_SECRET810 _this = null;
    public DB_SECRET810(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);        
        // Until this constructor has run, __INSTANCE__ returns null. Each later construction
        // replaces the stored instance.
        _this = this;
    }
    public static DB_SECRET810 __INSTANCE__() {
        return _this;
    }
}
