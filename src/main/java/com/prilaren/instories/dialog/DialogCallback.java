/*
 * A single-method callback that the dialogs in this package call when their main button is pressed
 * or they are acknowledged.
 */
package com.prilaren.instories.dialog;

public interface DialogCallback {

    void onConfirm();
}
