/*
 * Checked exception raised when navigation asks for a scene id that has no registered class.
 */
package com.solsabex.framework.navigate.error;

public class SceneNotFoundException extends Exception {

    public SceneNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
