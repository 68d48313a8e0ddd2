package com.welvavan.utils.jsbridge;

/**
 * Handles one action a web page asks for through the bridge (see ActionCodes). data is the page's
 * JSON payload; the answer, if any, goes back through the callback.
 */
public interface JsProcessor {
    void handle(String data, JsCallback callback);

    /** Releases what the processor holds (pending requests) when the page goes away. */
    void destroy();
}
