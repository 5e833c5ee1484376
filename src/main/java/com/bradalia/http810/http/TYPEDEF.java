/*
 * Holds shared HTTP constants: the CRLF line terminator and enums for request method, request
 * stage and error outcome, where each stage and error carries a fixed integer code.
 */
package com.bradalia.http810.http;

public class TYPEDEF
{
    public  static final String CRLF                    = "\r\n";

    public enum E_HTTP_METHOD
    {
        GET, POST, PUT, DELETE
    }

    public enum E_HTTP_STEP
    {
        INIT(0), CONNECT(1), REQUEST(2), RESPONSE(3);

        private int step = 0;

        E_HTTP_STEP(int step)
        {
            this.step = step;
        }

    }

    public enum E_HTTP_ERROR
    {
        /**
         * Failure codes start at 10000 and rise by one, from SOCKET_TIMEOUT at 10000 to REQUEST at
         * 10005, while SUCCEED alone is 0.
         */
        SUCCEED(0), SOCKET_TIMEOUT(10000), EXECUTE_TIMEOUT(10001), CANCELED(10002), IO_EXCEPTION(10003), PREPARE(10004),
        REQUEST(10005);

        private int error = 0;

        E_HTTP_ERROR(int error)
        {
            this.error = error;
        }

    }
}
