/*
 * Mutable holder describing one reflected field as a named value plus column flags for nullable,
 * primary key, key, ignore and field, and an option string. Accessors come in overloaded pairs:
 * the no-argument form reads and the one-argument form writes.
 */
package com.bradalia.db810.db;

import java.lang.reflect.Field;

public class _Field {

    private String name = null;
    private Object value = null;
    /**
     * Defaults are an empty option, nullable, counted as a field, not ignored, and neither a key
     * nor a primary key.
     */
    private String _option = "";
    private boolean _null = true;
    private boolean _field = true;
    private boolean _ignore = false;
    private Field field = null;
    private boolean pk = false;
    private boolean _key = false;

    public _Field() {

    }

    /**
     * Keeps the given Field so variable() can report its type; the no-argument constructor leaves
     * it null until field(Field) is called.
     */
    public _Field(Field f, String name, Object value) {
        this.name = name;
        this.value = value;
        this.field = f;
    }

    public boolean KEY() {
        return _key;
    }

    public void KEY(boolean key) {
        _key = key;
    }

    public boolean ignore() {
        return _ignore;
    }

    public void ignore(boolean ignore) {
        _ignore = ignore;
    }

    /**
     * PRIMARY KEY 설정을 한다.
     */
    public void PK(boolean pk) {
        this.pk = pk;
    }

    public boolean PK() {
        return pk;
    }

    public boolean FIELD() {
        return _field;
    }

    public void FIELD(boolean field) {
        _field = field;
    }

    public Field field() {
        return field;
    }

    public void field(Field f) {
        field = f;
    }

    public boolean NULL() {
        return _null;
    }

    public void NULL(boolean _null) {
        this._null = _null;
    }

    public String option() {
        return _option;
    }

    public void option(String option) {
        _option = option;
    }

    public Object value() {
        return value;
    }

    public void value(Object value) {
        this.value = value;
    }

    public String name() {
        return name;
    }

    public void name(String name) {
        this.name = name;
    }

    /**
     * Returns the declared type's Class.getName(), e.g. "int" for a primitive int or
     * "java.lang.String", and needs the Field to be set.
     */
    public String variable() {
        return field.getType().getName();
    }

}
