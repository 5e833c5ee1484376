package com.bradalia.secret810.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version shown on the app's store page. The page's address is the setting
 * "market.url" (a system property) followed by the package name.
 */
public class MarketVersionChecker
{
    private static final String MARKET_URL = "https://play.google.com/store/apps/details?id=";

    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([^<\\s]+)\\s*<");

    /**
     * The version on the store page, or null when the page can't be read or shows none.
     */
    public static String getMarketVersion(String packageName)
    {
        HttpURLConnection con = null;
        try
        {
            con = (HttpURLConnection) new URL(System.getProperty("market.url", MARKET_URL) + packageName).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return null;
            }

            InputStream in = con.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int bread;
            while ((bread = in.read(buffer)) > 0)
            {
                page.write(buffer, 0, bread);
            }
            in.close();

            Matcher m = VERSION.matcher(page.toString("UTF-8"));
            return m.find() ? m.group(1) : null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (con != null)
            {
                con.disconnect();
            }
        }
    }
}
