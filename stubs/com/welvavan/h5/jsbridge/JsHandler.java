// Stand-in for the renamed copy of a JS bridge web view library: a native handler a page calls by
// name.
package com.welvavan.h5.jsbridge;

public interface JsHandler {
    void handle(String data, ResponseCallback function);
}
