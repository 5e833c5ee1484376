/*
 * Declares a history table on the same TABLE base as the other tables. It has a long id marked NOT
 * NULL UNIQUE PRIMARY KEY and three string columns with no options. Instances bind to the database
 * instance held by DB_SECRET810.
 */
package com.bradalia.secret810.db;

import com.bradalia.db810.db.TABLE;

// :: NOTICE ------------------------------------------------------------------
//
// :: 여찌되었든 최대한 사용할 수 있는 컬럼을 다 뺐다.
//
public class TBL_HISTORY extends TABLE<TBL_HISTORY> {
	
	// :: NOTICE IMPLEMENT -------------------------------------------------- //
	@_Attribute(_field = false)
	private final static String tag = "TBL_HISTORY";	
	// ---------------------------------------------------------------------- //
	

	@_Attribute(_field = false)
	final public static String IGNORE_FIELD = null;
	
	// -----------------------------------------------------------------
	// :: DB FIELD
	// -----------------------------------------------------------------
	@_Attribute(_option = "NOT NULL UNIQUE PRIMARY KEY")
	public long _id = 0;

	/**
	 * Unlike _id, these three columns carry no attribute, so no constraint is declared for them.
	 */
	public String reserved1 = null;
	public String reserved2 = null;
	public String reserved3 = null;


	// -----------------------------------------------------------------
	// :: NOTICE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	// :: whereNull 가 없으면 DB의 모든 데이터를 처리하게 될지도 모른다... 
	// -----------------------------------------------------------------
	public TBL_HISTORY(Boolean whereNull) {
		// This depends on a DB_SECRET810 having been constructed first, since its static instance
		// is passed to the base table.
		super(DB_SECRET810.__INSTANCE__(), whereNull);
	}	


}
