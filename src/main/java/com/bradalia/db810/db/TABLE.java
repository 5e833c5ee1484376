/*
 * Maps a subclass to one SQLite table named after its simple class name, using the subclass's
 * public fields as columns. fieldsAttribute reads each public field's name, type name, current
 * value and _Attribute settings through reflection, and each schema or SQL builder calls it
 * afresh, so statements reflect the instance's values at call time. connect fetches the writable
 * database from DATABASE, creates the table if it is missing and registers with DATABASE, which
 * then calls one of the lifecycle hooks. init marks fields unset (numbers -1, others null) so that
 * select and delete filter only on fields assigned afterwards, and select builds result objects
 * through the subclass's public Boolean constructor.
 */
package com.bradalia.db810.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")																		/* 테이블 1:1 매핑 구조체 */
public class TABLE<T> {
//	-------------------------------------------------------------------------------------------------
//	Global Variables
//	-------------------------------------------------------------------------------------------------
	private final static String tag = "TABLE";
    /**
     * Options for a public field: _option is copied after the column type, and text containing
     * PRIMARY or AUTOINCREMENT also sets flags read in fieldsAttribute; _null false adds NOT NULL;
     * _field false leaves the field out of the schema and all generated SQL; _key marks the column
     * used as the key by update, updateAlgo, key and join.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface _Attribute{
    	String _option() default "";
    	boolean _null() default true;
    	boolean _key() default false;
    	boolean _field() default true;
    } /* end */

	private DATABASE db = null;
	/**
	 * Null until connect; methods that check it return early, or return null, false, -1 or 0,
	 * without touching the database.
	 */
	private SQLiteDatabase sqlite = null;

//	-------------------------------------------------------------------------------------------------
//	Constructor
//	-------------------------------------------------------------------------------------------------
	public TABLE() {}
	/**
	 * select creates result rows through this constructor with false, so a subclass needs a public
	 * constructor taking a Boolean; false skips connect and leaves the instance unregistered.
	 */
	public TABLE(DATABASE database, Boolean connect) {
		if (connect == true) {
			this.connect(database);
		} /* end */
	} /* end */

//	-------------------------------------------------------------------------------------------------
//	Excution Table Methods
//	-------------------------------------------------------------------------------------------------
	/* 변수타입 to 테이블 열 타입 */
	private String java2Sqlite(String variable) {
		if (variable.equals("int")) { return "INTEGER"; }
		else if (variable.equals("short")) { return "SHORT INTEGER"; }
		else if (variable.equals("long")) { return "LONG"; }
		else if (variable.equals("double")) { return "DOUBLE"; }
		else if (variable.equals("float")) { return "FLOAT"; } /* end */
		// Only the five primitive names map to numeric types; any other type name, including boxed
		// numbers and String, becomes a TEXT column.
		return "TEXT";
	} /* end */

	/* 테이블 생성 */
	public void create() {
		if (sqlite == null) { return; } /* end */
		// Creation is skipped when the table already exists, so later changes to the subclass
		// fields do not alter an existing table; only onUpgrade rebuilds it.
		if (exist()) { return; } /* end */

		String qry = "";
		_Field[] attributes = fieldsAttribute(this);
		if (attributes.length > 0) {
			for (int i = 0; i < attributes.length; i++) {
				if (qry.length() > 0) {
					qry += ",";
				} /* end */
				// Example: a class User with public int id marked _option "PRIMARY KEY
				// AUTOINCREMENT" and public String name marked _null false yields CREATE TABLE IF
				// NOT EXISTS User (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL); with
				// columns in reflection order.
				qry += attributes[i].name() + " " + java2Sqlite(attributes[i].variable());
				if (attributes[i].option().length() > 0) {
					qry += " " + attributes[i].option();
				} /* end */
				if (attributes[i].NULL() == false) {
					qry += " NOT NULL";
				} /* end */
			} /* end */
			if (qry.length() > 0) {
				qry = "CREATE TABLE IF NOT EXISTS " + tableName() + " (" + qry + ");";
				try {
					sqlite.execSQL(qry);
				} catch (Exception e) {
					e.printStackTrace();
				} /* end */
			} /* end */
		} /* end */
	} /* end */

	/* 테이블 존재 확인 */
	public boolean exist() {
		if (sqlite == null) { return false; } /* end */

		boolean result = false;
		Cursor cursor = null;
		try {
			// Any row in sqlite_master whose tbl_name equals the table name counts as existing.
			cursor = sqlite.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = '" + tableName() + "'", null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				result = true;
			} /* end */
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			} /* end */
		} /* end */
		return result;
	} /* end */

	/*
	 * *************************************************************
	 * 1. onCreate()
	 * 2. onUpgrade()
	 * 3. onConnect
	 * 4. onOpen()
	 * 처음 상태는 3 onConnect 상태 (Database with TABLE)
	 * *************************************************************
	 */
	/* DATABASE 테이블 생성자 호출 함수 */
	protected void onCreate() {
		create();
	} /* end */

	/* DATABASE 테이블 업데이트 호출 함수 -> 기존 테이블을 삭제하고 onCreate 이벤트 호출 */
	protected void onUpgrade() {
		// Dropping loses every stored row, and the table is then rebuilt empty from the current
		// fields. A failed drop is printed and creation is still attempted, which returns early if
		// the old table is still there.
		if (sqlite == null) { return; } /* end */
		try {
			String qry = "DROP TABLE IF EXISTS " + tableName();
			sqlite.execSQL(qry);
		} catch (Exception e) {
			e.printStackTrace();
		} /* end */
		onCreate();
	} /* end */

	/* DATABASE & 유지상태 */
	protected void onConnect() {
	} /* end */

	/* DATABASE 오픈시 이벤트 함수 */
	protected void onOpen() {
	} /* end */

	/* DATABASE 연결 확인 및 테이블 생성 */
	public void connect(DATABASE database) {
		db = database;
		// getWritableDatabase is what makes the helper run its onCreate, onUpgrade or onOpen
		// callbacks, so the DATABASE status is settled before the registration below.
		sqlite = database.getWritableDatabase();
		// The table is created here whatever the status; on an upgrade the following registration
		// then drops it and recreates it empty.
		if (!exist()) { create(); } /* end */
		// If a table of the same class is already registered, this instance still keeps its own
		// connection but receives no lifecycle hook.
		database.connect(this);
	} /* end */

	/* 연결 상태 */
	public boolean verify() {
		if (sqlite == null) { return false; } /* end */
		return true;
	} /* end */

	/* 테이블 명 */
	protected String tableName() {
		// DATABASE registers tables under the same simple class name; overriding this changes the
		// SQL table name but not that registry key.
		return getClass().getSimpleName();
	} /* end */

//	-------------------------------------------------------------------------------------------------
//	ANNOTATION TABLE
//	-------------------------------------------------------------------------------------------------
	/* 멤버변수 속성 */
	private _Field[] fieldsAttribute(TABLE<T> self) {
		_Field[] result = null;
		// getFields returns only public fields, including inherited public ones, so private or
		// protected members never become columns.
		Field[] fields = self.getClass().getFields();
		if ((fields != null) && (fields.length > 0)) {
			_Field[] items = new _Field[fields.length];

			// count starts at the total and drops by one for each field marked _field false, which
			// sizes the result; for example, 4 public fields with one excluded give a result of 3.
			int count = fields.length;
			int length = fields.length;
			for (int i = 0; i < length; i++) {
				try {
					String key = fields[i].getName();
					Object value = fields[i].get(self);

					// The value is read now, so each caller works from a snapshot of the instance
					// at that moment.
					items[i] = new _Field(fields[i], key, value);
					Annotation annotation = fields[i].getAnnotation(_Attribute.class);
					if (annotation != null) {
						items[i].option(((_Attribute)annotation)._option());																		/* 속성 옵션 */
						if (items[i].option() != null) {
							items[i].PK(items[i].option().contains("PRIMARY"));													/* 기본 키 확인 */
							items[i].KEY(items[i].PK()); 																							/* 키 설정값 */
							items[i].ignore(items[i].option().contains("AUTOINCREMENT"));											/* ignore */
						} /* end */

						items[i].NULL(((_Attribute)annotation)._null());																			/* NULL */
						items[i].FIELD(((_Attribute)annotation)._field());																			/* 테이블 적용 */
						// _key is applied after the PRIMARY check and decides the final key flag,
						// so a primary key column acts as key only if it also sets _key true.
						items[i].KEY(((_Attribute)annotation)._key());
						if (items[i].FIELD() == false) { count -= 1; } /* end */
					} /* end */
				} catch (Exception e) {
					e.printStackTrace();
				} /* end */
			} /* end */

			result = new _Field[count];
			count = 0;
			for (int i = 0; i < length; i++) {
				if (items[i].FIELD() == true) {
					result[count] = items[i];
					count += 1;
				} /* end */
			} /* end */
		} /* end */
		return result;
	} /* end */

//	-------------------------------------------------------------------------------------------------
//	CRUD
//	-------------------------------------------------------------------------------------------------
	/* 세부사항 COUNT */
	public int count() {
		// Returns -1 without a connection or on a query error, and otherwise the row count of the
		// whole table.
		if (sqlite == null) { return -1; } /* end */
		int result = -1;
		Cursor cursor = null;
		try {
			cursor = sqlite.rawQuery("SELECT COUNT(*) FROM " + tableName(), null);
			if (cursor != null) {
				cursor.moveToFirst();
				result = cursor.getInt(0);
			} /* end */
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			} /* end */
		} /* end */
		return result;
	} /* end */

	/* 테이블 URI 생성 */
	public Uri tableUri(Context mContext) {
		Uri result = null;
		String url = null;
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			if (info != null) {
				url = "sqlite://";
				url += info.packageName;
				url += "/table/" + tableName();
			} /* end */
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} /* end */
		if (url != null) {
			result = Uri.parse(url);
		} /* end */
		return result;
	} /* end */

	/* 쓰기락 시작 */
	public void lock() {
		if (sqlite != null) {
			try {
				sqlite.beginTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} /* end */
		} /* end */
	} /* end */

	/* 쓰기락 종료 */
	public void unlock() {
		if (sqlite != null) {
			try {
				// The transaction is always marked successful before it ends, so everything run
				// through sqlite since lock is committed together.
				sqlite.setTransactionSuccessful();
				sqlite.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} /* end */
		} /* end */
	} /* end */

	/* 적용 여부 확인 */
	private boolean valid(_Field field) {
		boolean enable = false;
		if (field.variable().equals("int") || field.variable().equals("long") || field.variable().equals("short") || field.variable().equals("float") || field.variable().equals("double")) {
			// A numeric field counts as set unless its value is -1, the value init writes by
			// default; longValue truncates, so a float of -1.5 also counts as unset. Other fields
			// count as set when non-null.
			if (((Number)field.value()).longValue() != -1) {
				enable = true;
			} /* end */
		}
		else {
			if (field.value() != null) {
				enable = true;
			} /* end */
		} /* end */
		return enable;
	} /* end */

	/* SQL WHERE구 생성 */
	private String genwhere(_Field[] fields) {
		String qry = "";
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].ignore()) { continue; } /* end */
			if (valid(fields[i]) == false) { continue; } /* end */
			if (fields[i].name() != null) {
				if (qry.length() > 0) {
					qry += (" AND ");
				} /* end */
				// Each condition compares the column to its value as quoted text with single
				// quotes doubled, and conditions are joined by AND; for example, name = O'Hara and
				// age = -1 give name='O''Hara'. Fields marked AUTOINCREMENT are never used as
				// filters.
				qry += fields[i].name() + "='" + String.valueOf(fields[i].value()).replace("'", "''") + "'";
			} /* end */
		} /* end */
		return qry;
	} /* end */

	/* SQL 생성자 / 데이터베이스 테이블 선택 / 업데이트 / 삭제 */
	private static final int GEN_REFER				= 1;
	private static final int GEN_UPDATE				= 2;
	private static final int GEN_INSERT				= 3;
	private static final int GEN_DELETE				= 4;

	private static final int GEN_WHERE				= 6;

	private String gensql(int type) {
		String qry = "";
		String fullname = "";
		String fullvalue = "";

		String field = null;
		_Field[] fields = fieldsAttribute(this);
		// When there are no mapped fields, qry stays empty, which select and insert treat as
		// nothing to run.
		if (fields.length > 0) {
			switch (type) {
				/* SQL WHERE 구문 생성 */
				case GEN_WHERE: {
					qry += genwhere(fields);
					break;
				}
				/* 테이블 읽기 */
				case GEN_REFER: {
					field = genwhere(fields);
					qry += "SELECT * FROM " + tableName();
					// With no set field the SELECT has no WHERE and returns every row.
					if (field.length() > 0) {
						qry += " WHERE " + field;
					} /* end */
					break;
				}
				/* 테이블 업데이트 */
				case GEN_UPDATE: {
					for (int i = 0; i < fields.length; i++) {
						if (fields[i].ignore()) { continue; } /* end */
						// Only null values are skipped here, not -1, so primitive fields always
						// appear in the SET list, even after init.
						if (fields[i].value() == null) { continue; } /* end */
						if (fields[i].name() != null) {
							if (fullname.length() > 0) {
								fullname += ",";
							} /* end */
							fullname += fields[i].name() + "='" + String.valueOf(fields[i].value()).replace("'", "''") + "'";
							if (fields[i].KEY() == true) {
								// The WHERE uses the last key field in field order; an
								// AUTOINCREMENT key is skipped by the check above and never
								// reaches it. Example: key code=7 and name=x give UPDATE User SET
								// code='7',name='x' WHERE code='7'.
								fullvalue = fields[i].name() + "='" + String.valueOf(fields[i].value()).replace("'", "''") + "'";
							} /* end */
						} /* end */
					} /* end */
					qry += "UPDATE " + tableName() + " SET " + fullname + " WHERE " + fullvalue;
					break;
				}
				/* 테이블 데이터 삽입 */
				case GEN_INSERT: {
					for (int i = 0; i < fields.length; i++) {
						if (fields[i].ignore()) { continue; } /* end */
						if (fields[i].value() == null) { continue; } /* end */
						if (fields[i].name() != null) {
							if (fullname.length() > 0) {
								fullname += ",";
							} /* end */
							fullname += fields[i].name();
							if (fullvalue.length() > 0) {
								fullvalue += ",";
							} /* end */
							// Values are written as quoted text in the same order as the column
							// names; after init, primitive fields are inserted as '-1'.
							fullvalue += "'" + String.valueOf(fields[i].value()).replace("'", "''") + "'";
						} /* end */
					} /* end */
					qry += "INSERT INTO " + tableName() + " (" + fullname + ") VALUES(" + fullvalue + ");";
					break;
				}
				/* 데이터 삭제 */
				case GEN_DELETE: {
					field = genwhere(fields);
					qry += "DELETE FROM " + tableName();
					// Without any set field the statement is DELETE FROM with no WHERE, which
					// removes every row.
					if (field.length() > 0) {
						qry += " WHERE " + field;
					} /* end */
					break;
				}
			} /* end */
		} /* end */

		return qry;
	} /* end */

	/*
	 *	1. cursor()
	 *	2. cursor(SQL)
	 */

	public Cursor cursor() {
		// The caller owns the returned cursor and must close it; null comes back when the query
		// fails or there is no connection, since the failing call is caught.
		Cursor cursor = null;
		try {
			String qry = gensql(GEN_REFER);
			if (qry.length() > 0) {
				cursor = sqlite.rawQuery(qry, null);
			} /* end */
		} catch (Exception e) {
			e.printStackTrace();
		} /* end */
		return cursor;
	} /* end */

	public Cursor cursor(String qry) {
		Cursor cursor = null;
		try {
			cursor = sqlite.rawQuery(qry, null);
		} catch (Exception e) {
			e.printStackTrace();
		} /* end */
		return cursor;
	} /* end */

	/*
	 * *************************************************************
	 * 1. init()
	 * 2. init(int value)
	 * 테이블 초기화
	 * *************************************************************
	 */
	/* -1로 초기화  */
	public T init() {
		// Marks every mapped field unset so that only fields assigned afterwards filter select and
		// delete; returns this as T for chaining.
		return init(-1);
	} /* end */

	public T init(int value) {
		_Field[] fields = fieldsAttribute(this);
		if (fields.length > 0) {
			int length = fields.length;
			for (int i = 0; i < length; i++) {
				try {
					Object obj = null;
					if (fields[i].variable().equals("int") || fields[i].variable().equals("long") || fields[i].variable().equals("short") || fields[i].variable().equals("float") || fields[i].variable().equals("double")) {
						// The Integer is widened when set into long, float or double fields; a
						// short field takes a short. Non-numeric fields are set to null.
						obj = fields[i].variable().equals("short") ? (Object)(short)value : value;
					} /* end */
					// Each field is set in its own try, so one failing assignment leaves that
					// field unchanged and the rest are still reset.
					fields[i].field().set(this, obj);
				} catch (Exception e) {
					e.printStackTrace();
				} /* end */
			} /* end */
		} /* end */
		return (T)this;
	} /* end */

	/*
	 * *************************************************************
	 * 1. update()
	 * 2. updateAlgo()
	 * 테이블 업데이트 (Field값 존재)
	 * *************************************************************
	 */
	public void update() {
		// The statement is built before the connection check, so reflection runs even when nothing
		// is executed.
		String qry = gensql(GEN_UPDATE);
		if (sqlite == null) { return; } /* end */
		try {
			sqlite.execSQL(qry);
		} catch (Exception e) {
			e.printStackTrace();
		} /* end */
	} /* end */

	/*
	 * *************************************************************
	 * 1. select()
	 * 테이블 한개 Select
	 * 커서와 유사하지만 SQL Command 없이 Field List
	 * *************************************************************
	 */
	/* 오토매핑 리스트 생성 */
	public List<T> selectx() {
		List<T> data = null;
		String qry = gensql(GEN_REFER);
		if (qry.length() > 0) {
			try {
				// Returns every matching row, an empty list when none match, or null without a
				// connection or on failure.
				data = select(qry);
			} catch (Exception e) {
				e.printStackTrace();
			} /* end */
		} /* end */
		return data;
	} /* end */

	/* 오토매핑 한개 선택 */
	public T select() {
		T data = null;
		String qry = gensql(GEN_REFER);
		if (qry.length() > 0) {
			try {
				List<T> list = select(qry);
				if ((list != null) && (list.size() > 0)) {
					// Only the first matching row is kept; the result is null when nothing matches
					// or there is no connection.
					data = list.get(0);
				} /* end */
			} catch (Exception e) {
				e.printStackTrace();
			} /* end */
		} /* end */
		return data;
	} /* end */

	public List<T> select(String qry) {
		if (sqlite == null) { return null; } /* end */

		List<T> data = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = sqlite.rawQuery(qry, null);
			if (cursor != null) {
				/* 자식 클래스 반환 함수 호출 */
				String[] columns = cursor.getColumnNames();
				int length = columns.length;

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Each row gets a new instance made with the Boolean constructor and false,
					// which then shares this instance's connection so returned rows can run update
					// or delete themselves.
					TABLE<T> item = (TABLE<T>)getClass().getConstructor(Boolean.class).newInstance(false);
					item.sqlite = this.sqlite;
					_Field[] fields = fieldsAttribute(item);
					if ((fields != null) && (fields.length > 0)) {
						for (int i = 0; i < length; i++) {
							String column = columns[i];
							for (int u = 0; u < fields.length; u++) {
								// Columns are matched to field names by exact, case-sensitive
								// equality; unmatched columns are ignored, and fields without a
								// column keep their constructor values.
								if (column.equals(fields[u].name())) {
									if (fields[u].variable().equals("int")) {
										fields[u].field().set(item, cursor.getInt(i));
									}
									else if (fields[u].variable().equals("short")) {
										fields[u].field().set(item, cursor.getShort(i));
									}
									else if (fields[u].variable().equals("float")) {
										fields[u].field().set(item, cursor.getFloat(i));
									}
									else if (fields[u].variable().equals("long")) {
										fields[u].field().set(item, cursor.getLong(i));
									}
									else if (fields[u].variable().equals("double")) {
										fields[u].field().set(item, cursor.getDouble(i));
									}
									else {
										// Any non-primitive field is filled with the column's
										// string value.
										fields[u].field().set(item, cursor.getString(i));
									} /* end */
								} /* end */
							} /* end */
						} /* end */
						data.add((T)item);
					} /* end */
					cursor.moveToNext();
				} /* end */
			} /* end */
		} catch (Exception e) {
			// An exception ends the row loop, and the rows read so far are still returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			} /* end */
		} /* end */
		return data;
	} /* end */

	/*
	 * *************************************************************
	 * 1. insert()
	 * 테이블 데이터 삽입 (Field값 사용)
	 * *************************************************************
	 */
	public void insert() {
		String qry = gensql(GEN_INSERT);
		if (qry.length() > 0) {
			try {
				sqlite.execSQL(qry);
			} catch (Exception e) {
				e.printStackTrace();
			} /* end */
		} /* end */
	} /* end */

	/*
	 * *************************************************************
	 * 1. clear()
	 * 테이블 초기화
	 * *************************************************************
	 */
	public void clear() {
		if (sqlite == null) { return; } /* end */
		try {
			// A null where clause deletes all rows while keeping the table.
			sqlite.delete(tableName(), null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} /* end */
	} /* end */

	/*
	 * *************************************************************
	 * 1. delete(where)
	 * 2. delete()
	 * 테이블 삭제 (Field 값 존재)
	 * *************************************************************
	 */
	public void delete(String where) {
		if (sqlite == null) { return; } /* end */
		try {
			// where is a clause without the WHERE keyword, for example "code=7"; null deletes all
			// rows.
			sqlite.delete(tableName(), where, null);
		} catch (Exception e) {
			e.printStackTrace();
		} /* end */
	} /* end */

	public void delete() {
		if (sqlite == null) { return; } /* end */
		try {
			String qry = gensql(GEN_DELETE);
			// Filters on the fields set on this instance, so an instance with every field unset
			// empties the table.
			sqlite.execSQL(qry);
		} catch (Exception e) {
			e.printStackTrace();
		} /* end */
	} /* end */

	/*
	 * *************************************************************
	 * 1. execute()
	 * 테이블에 종속되는 모든 조작부터 SQL만 입력해서 실행
	 * *************************************************************
	 */
	/* execute("SQL") 쓰기 / 읽기  */
	public void execute(String qry) {
		if (sqlite == null) { return; } /* end */
		try {
			// execSQL returns no rows, so this suits statements other than queries; use
			// cursor(String) or selectAlgo to read.
			sqlite.execSQL(qry);
		} catch (Exception e) {
			e.printStackTrace();
		} /* end */
	} /* end */

	/*
	 * *************************************************************
	 * 1. selectAlgo()
	 * 리스트 선택 (Algorithnm) 읽기만
	 * ************************************************************
	 */
	public List<HashMap<String, String>> selectAlgo(String qry) {
		if (sqlite == null) { return null; } /* end */

		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		Cursor cursor = null;
		try {
			cursor = sqlite.rawQuery(qry, null);
			if (cursor != null) {
				String[] columns = cursor.getColumnNames();
				int length = columns.length;

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					HashMap<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < length; i++) {
						// Every column is read as a string; when a join returns two columns with
						// the same name, the later column's value overwrites the earlier one in
						// the map.
						map.put(columns[i], cursor.getString(i));
					} /* end */
					data.add(map);
					cursor.moveToNext();
				} /* end */
			} /* end */
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			} /* end */
		} /* end */
		return data;
	} /* end */

	/*
	 * *************************************************************
	 * 1. insertAlgo()
	 * 시퀀스와 무관하게 테이블에 데이터 삽입 (Algorithnm)
	 * ************************************************************
	 */
	/* 시퀀스와 무관하게 데이터 삽입 * Field값 사용 */
	public int insertAlgo() {
		if (sqlite == null) { return -1; } /* end */
		ContentValues initValues = new ContentValues();
		_Field[] fields = fieldsAttribute(this);
		if (fields.length > 0) {
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].ignore() == true) { continue; } /* end */
				if (fields[i].value() == null) { continue; } /* end */
				// Values go through ContentValues as strings, so the library binds them instead of
				// quoting them into SQL; AUTOINCREMENT and null fields are left out.
				initValues.put(fields[i].name(), "" + fields[i].value());
			} /* end */
			try {
				// Returns the new row id cast to int, or -1 when the insert fails; the result is
				// also -1 without a connection, and 0 when there are no fields or an exception is
				// thrown.
				return (int)sqlite.insert(tableName(), null, initValues);
			} catch (Exception e) {
				e.printStackTrace();
			} /* end */
		} /* end */
		return 0;
	} /* end */

	public long insertAlgoList(ArrayList<ContentValues> values) {
		if (sqlite == null) { return 0; } /* end */
		long result = 0;				/* 삽입된 개수 ROW 개수 다름 */
		try {
			sqlite.beginTransaction();
			for (ContentValues v : values) {
				long id = sqlite.insert(tableName(), null, v);
				// The sum adds row ids, not a row count: ids 5, 6 and 7 give 18, and a failed
				// insert adds -1.
				result += id;
			} /* end */
			sqlite.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If an exception skipped setTransactionSuccessful, ending the transaction rolls back
			// every insert in the list.
			sqlite.endTransaction();
		} /* end */
		return result;
	} /* end */

	public boolean updateAlgo() {
		if (sqlite == null) { return false; } /* end */

		_Field key = null;
		_Field[] fields = fieldsAttribute(this);
		if (fields.length > 0) {
			ContentValues initValues = new ContentValues();
			for (int i = 0; i < fields.length; i++) {
				if ((fields[i].ignore() == false) && (fields[i].value() != null)) {
					initValues.put(fields[i].name(), "" + fields[i].value());
				} /* end */
				if (fields[i].KEY() == true) {
					// The last KEY field is used as the filter even if it is AUTOINCREMENT, and
					// its value is bound as a string argument.
					key = fields[i];
				} /* end */
			} /* end */
			if (key != null) {
				try {
					sqlite.update(tableName(), initValues, key.name() + " = ?", new String[]{"" + key.value()});
					// true means the update call did not throw, even if no row matched the key.
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				} /* end */
			} /* end */
		} /* end */
		return false;
	} /* end */

	/*
	 * *************************************************************
	 * 1. key()
	 * 테이블 키 획득
	 * *************************************************************
	 */
	/* 테이블 키 값 */
	public String key() {
		String key = "";
		_Field[] fields = fieldsAttribute(this);
		if (fields.length > 0) {
			for (int i = 0; i < fields.length; i++) {
				try {
					if (fields[i].KEY() == true) {
						// The last key field wins; an empty string means no field is marked as
						// key.
						key = fields[i].name();
					} /* end */
				} catch (Exception e) {
					e.printStackTrace();
				} /* end */
			} /* end */
		} /* end */
		return key;
	} /* end */

	/*
	 * *************************************************************
	 * 1. join(table)
	 * 테이블 조인
	 * *************************************************************
	 */
	public List<HashMap<String, String>> join(TABLE<?> table) {
		String a = tableName();
		String b = table.tableName();
		// Joins on each table's key() column and filters with this instance's genwhere text placed
		// after "a."; for example, User keyed by id, Item keyed by uid and name=x give SELECT *
		// FROM User a INNER JOIN Item b ON a.id=b.uid WHERE a.name='x'.
		String qry = "SELECT * FROM " + a + " a INNER JOIN " + b + " b ON a." + key() + "=b." + table.key() + " WHERE a." + gensql(GEN_WHERE);
		return selectAlgo(qry);
	} /* end */
}
