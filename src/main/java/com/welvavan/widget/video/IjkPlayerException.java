/*
 * Checked exception carrying the native player's error codes as its message.
 */
package com.welvavan.widget.video;

public class IjkPlayerException extends Exception {
    public IjkPlayerException(String message) {
        super(message);
    }
}
