/*
 * nativeInit sets handle before subclass constructors run; release destroys it once, then zeroes
 * it so repeat calls do nothing.
 */
package com.prilaren.instories.jni;

public abstract class NativeResource implements NativeHandle {

    protected long handle = this.nativeInit();

    public void release() {
        if (handle == 0) {
            return;
        }
        this.nativeDestroy(handle);
        handle = 0;
    }

    public long getHandle() {
        return handle;
    }
}
