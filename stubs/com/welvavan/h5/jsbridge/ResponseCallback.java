// Stand-in for the renamed copy of a JS bridge web view library: answers the page's call of a
// handler (its JavaScript callback gets the data).
package com.welvavan.h5.jsbridge;

public interface ResponseCallback {
    void respond(String data);
}
