/*
 * Names where a bus subscriber runs: current, main or new thread.
 */
package com.prilaren.instories.mediaselector.rxbus2;

public enum ThreadMode {
    CURRENT_THREAD,
    MAIN,
    NEW_THREAD,
}
