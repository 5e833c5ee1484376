package com.bradalia.secret810.common;

public class Number
{
    /**
     * True when the whole string reads as a number, e.g. "08" or "1.5"; false for "", null or
     * "ff".
     */
    public static boolean isStringDouble(String s)
    {
        try
        {
            Double.parseDouble(s);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
