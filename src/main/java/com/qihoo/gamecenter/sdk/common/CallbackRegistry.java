package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the callbacks of requests handed to the container activity, by the callback_id extra.
 * Ids start at 1: 0 is what getLongExtra("callback_id", 0) reads when there is none.
 */
public class CallbackRegistry {
    private static final Map<Long, IDispatcherCallback> callbacks = new HashMap<Long, IDispatcherCallback>();
    private static long nextId = 1;

    public static synchronized long register(IDispatcherCallback callback) {
        long id = nextId++;
        callbacks.put(id, callback);
        return id;
    }

    public static synchronized boolean contains(long id) {
        return callbacks.containsKey(id);
    }

    public static synchronized IDispatcherCallback getCallback(long id) {
        return callbacks.get(id);
    }

    public static synchronized void removeCallback(long id) {
        callbacks.remove(id);
    }
}
