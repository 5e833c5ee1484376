package com.bradalia.http810.http;

import com.bradalia.http810.algo.Singleton;

/**
 * HttpTaskController 를 싱글턴으로 생성하고 관리하기 위한 객체
 * 어플리케이션 수준에서 한번만 생성하도록 한다.
 */
public class HttpTaskStorage extends Singleton
{
    private HttpTaskController httpTaskController = null;

    public HttpTaskStorage()
    {
        // Turns off HTTP keep-alive for the whole process, and allows at most 16 requests at once.
        System.setProperty("http.keepAlive", "false");
        this.httpTaskController = new HttpTaskController(16);
    }

    public HttpTaskController getHttpTaskController()
    {
        return this.httpTaskController;
    }
}
