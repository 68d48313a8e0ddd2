package com.welvavan.utils.jsbridge;

/**
 * Base of the bridge's action processors; nothing to release unless a processor says so.
 */
public abstract class JsActionHandler implements JsProcessor {

    @Override
    public abstract void handle(String data, JsCallback callback);

    @Override
    public void destroy() {
    }
}
