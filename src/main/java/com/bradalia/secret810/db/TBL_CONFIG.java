/*
 * Maps the configuration table. Its annotated public fields are an autoincrement id, a key that
 * replaces on conflict, and a value declared not null. Instances bind to the database held by
 * DB_SECRET810. Secret810DBAPIHelper sets key, and value for writes, before calling insert or
 * select on a fresh instance.
 */
package com.bradalia.secret810.db;

import com.bradalia.db810.db.TABLE;

public class TBL_CONFIG extends TABLE<TBL_CONFIG> {
	
	// :: NOTICE IMPLEMENT -------------------------------------------------- //
	@_Attribute(_field = false)
	private final static String tag = "TBL_CONFIG";	
	// ---------------------------------------------------------------------- //
	

	@_Attribute(_field = false)
	final public static String IGNORE_FIELD = null;
	
	// -----------------------------------------------------------------
	// :: DB FIELD
	// -----------------------------------------------------------------
	@_Attribute(_key = false, _option = "PRIMARY KEY AUTOINCREMENT")
	public int _id = 0;
	
	@_Attribute(_key = true, _option = "UNIQUE ON CONFLICT REPLACE")
	public String key = null;
	
	@_Attribute(_null = false)
	public String value = null;


	// -----------------------------------------------------------------
	// :: NOTICE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	// :: whereNull 가 없으면 DB의 모든 데이터를 처리하게 될지도 모른다... 
	// -----------------------------------------------------------------
	public TBL_CONFIG(Boolean whereNull) {
		// The database comes from DB_SECRET810's static instance, so a DB_SECRET810 must already
		// have been constructed when this runs.
		super(DB_SECRET810.__INSTANCE__(), whereNull);
	}	
}
