package com.prilaren.instories.jni;

/**
 * nativeInit runs in NativeResource's field initializer, before subclass constructors.
 */
public interface NativeHandle {

    // Init native handle.
    long nativeInit();

    // Release native handle.
    void nativeDestroy(long handle);

}
