/*
 * Converts between JSON text and Java objects through Gson, building a new Gson instance on every
 * call instead of sharing one.
 */
package com.bradalia.http810.json;

import com.google.gson.Gson;

public class Gson_
{
    public static <T> T json2Object(String json, Class<T> clazz) throws Exception
    {
        Gson gson = new Gson();
        T object = gson.fromJson(json, clazz);
        return object;
    }

    public static String json2String(Object object)
    {
        Gson gson = new Gson();
        String string = gson.toJson(object);
        return string;
    }
}
