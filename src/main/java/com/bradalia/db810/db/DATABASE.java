/*
 * Tracks how the SQLite helper opened the database file and passes that state to each TABLE that
 * registers with it. The helper callbacks onCreate, onUpgrade and onOpen only record a status and
 * do no schema work. A TABLE calls connect after it has fetched the writable database, and that
 * fetch is what runs those callbacks, so the status is already set when connect dispatches the
 * matching table hook. Registered tables are kept in a map by simple class name, which clears
 * walks to empty every table.
 */
package com.bradalia.db810.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/* Database 초기화 클래스 */
public abstract class DATABASE extends SQLiteOpenHelper {
//	-------------------------------------------------------------------------------------------------
//	Global Variables
//	-------------------------------------------------------------------------------------------------
	private final static String tag = "DATABASE";

	/**
	 * One entry per table class simple name; a second table of the same class is not registered
	 * again.
	 */
	private Map<String, TABLE> map = new HashMap<String, TABLE>();
	/**
	 * Starts as NONE; onOpen only replaces NONE, so a CREATE or UPGRADE mark survives the open and
	 * stays in effect for tables that connect later.
	 */
	private int status = TYPEDEF.SQLITE_STATUS_NONE; /*	onConnect */

//	-------------------------------------------------------------------------------------------------
//	Work Methods
//	-------------------------------------------------------------------------------------------------
	public DATABASE(Context context, String name, int version) {
		super(context, name, null, version);
	} /* end */

	@Override /* 테이블 최초 생성 */
	public void onCreate(SQLiteDatabase db) {
		status = TYPEDEF.SQLITE_STATUS_CREATE;
	} /* end */

	@Override /* 테이블 변경 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {
			status = TYPEDEF.SQLITE_STATUS_UPGRADE;
		}
	} /* end */

	/* 테이블 오픈 시 */
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// The helper runs onCreate or onUpgrade before onOpen in the same open, so this check
		// keeps their mark.
		if (status == TYPEDEF.SQLITE_STATUS_NONE) {
			status = TYPEDEF.SQLITE_STATUS_OPEN;
		}
	} /* end */

	/* 전체 테이블 리스너 호출 */
	private void onEvent(boolean create) {
		Set<String> set = map.keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			try {
				String key = iterator.next();
				if (key != null) {
					TABLE table = map.get(key);
					if (table != null) {
						if (create) {
							table.onCreate();
						}
						else {
							table.onUpgrade();
						} /* end */
					} /* end */
				} /* end */
			} catch (Exception e) {
				 e.printStackTrace();
			} /* end */
		} /* end */
	} /* end */

	/* TABLE 등록 확인 */
	public void connect(TABLE table) {
		if (table == null) { return; } /* end */
		String name = table.getClass().getSimpleName();
		if (map.get(name) != null) { return; } /* end */

		map.put(name, table);
		// Example: on a fresh install the status is CREATE, so the table gets onCreate, which
		// returns early because TABLE.connect has already created the table.
		switch (status) {
			case	TYPEDEF.SQLITE_STATUS_CREATE: table.onCreate(); break;
			case	TYPEDEF.SQLITE_STATUS_UPGRADE: table.onUpgrade(); break;
			case	TYPEDEF.SQLITE_STATUS_NONE: table.onConnect(); break;
			case	TYPEDEF.SQLITE_STATUS_OPEN: table.onOpen(); break;
		} /* end */
	} /* end */

	/* 해제 */
	public void release() {
		if (map != null) {
			map.clear();
			map = null;
		} /* end */
	} /* end */

	/* 초기화 */
	public void clears() {
		// Each table is cleared in its own try, so a failure in one still lets the rest be
		// emptied.
		Set<String> set = map.keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			try {
				String key = iterator.next();
				if (key != null) {
					TABLE table = map.get(key);
					if (table != null) {
						table.clear();
					} /* end */
				} /* end */
			} catch (Exception e) {
				 e.printStackTrace();
			} /* end */
		} /* end */
	} /* end */
}
