package com.bradalia.http810.algo;

import java.util.HashMap;
import java.util.Map;

/**
 * 어플리케이션에서 한번만 생성하여 사용하면 되는 클래스 객체는 가급적 싱글턴을 사용하는게 좋다.
 */
public class Singleton {

    private static Map<Class<? extends Singleton>, Singleton> map = new HashMap<Class<? extends Singleton>, Singleton>();

    /**
     * Creates the instance on first request through the public no-argument constructor and reuses
     * it after that, keyed by the exact class passed.
     */
    public static synchronized <T extends Singleton> T getInstance(Class<T> c) throws InstantiationException, IllegalAccessException {
        if (map.containsKey(c)) {
            return (T) map.get(c);
        }
        Singleton s = c.newInstance();
        map.put(c, s);
        return (T) s;
    }
}
