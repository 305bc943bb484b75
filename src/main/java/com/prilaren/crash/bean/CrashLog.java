/*
 * Holds one recorded failure with its count, last time and resolved flag; type picks whether the
 * exception or the ANR detail supplies the trace text.
 */
package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class CrashLog {

    public static final int CRASH = 0;
    public static final int ANR = 1;

    public int type;
    public long lastCrashTime;
    public boolean resolved;
    public int crashCount;

    public ExceptionLog exception;
    public AnrLog anr;

    @JsonIgnore
    public String getStackTraceContent() {
        if (this.type == CRASH) {
            if (this.exception != null) {
                return this.exception.getStackTraceContent();
            }
        }

        // Any other type, or a null detail for the chosen type, gives an empty string.
        if (this.type == ANR) {
            if (this.anr != null) {
                return this.anr.getStackTraceContent();
            }
        }

        return "";
    }
}
