/*
 * Lets any subclass serialize its own fields to JSON through Gson_.
 */
package com.bradalia.http810.json;

abstract public class HttpJson
{
    public String json2String()
    {
        return Gson_.json2String(this);
    }
}
