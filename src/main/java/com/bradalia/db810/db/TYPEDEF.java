/*
 * Holds string and int constants: Java type names paired with SQLite column type names, numeric
 * codes for SQL keyword kinds, and database status codes.
 */
package com.bradalia.db810.db;

@SuppressWarnings("unused")
public class TYPEDEF {

    /* SQLite 간 변수 타입 변환 */
    public final static String JAVA_STRING = "String";
    public final static String JAVA_INT = "int";
    public final static String JAVA_LONG = "long";
    public final static String JAVA_FLOAT = "float";
    public final static String JAVA_DOUBLE = "double";
    public final static String JAVA_SHORT = "short";

    public final static String SQLITE_STRING = "TEXT";
    public final static String SQLITE_INT = "INTEGER";
    public final static String SQLITE_LONG = "LONG";
    public final static String SQLITE_FLOAT = "FLOAT";
    public final static String SQLITE_DOUBLE = "DOUBLE";
    public final static String SQLITE_SHORT = "SHORT INTEGER";

    /* 실제 SQL을 생성하기 위한 키워드 타입 */
    public final static int SELECT = 1;
    public final static int UPDATE = 2;
    public final static int INSERT = 3;
    public final static int DELETE = 4;
    public final static int JOIN = 5;
    public final static int WHERE = 6;

    public final static int SQLITE_STATUS_CREATE = 1;
    public final static int SQLITE_STATUS_UPGRADE = 2;
    public final static int SQLITE_STATUS_NONE = 3;
    public final static int SQLITE_STATUS_OPEN = 4;

}
