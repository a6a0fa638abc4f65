/*
 * Holds a visibility flag that only subclasses and this package can set.
 */
package com.dranoto.sdk.dialog2;

public class PermissionView {

    private boolean visible = false;

    protected void setVisible(boolean visible) {
        this.visible = visible;
    }
}
