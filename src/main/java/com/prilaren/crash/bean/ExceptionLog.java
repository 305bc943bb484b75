/*
 * Records a thrown exception as its class name, message and stack frames, with a field-by-field
 * comparison of two records and a text form of the trace.
 */
package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ExceptionLog {
    public String exceptionClass;
    public String message;
    public StackTraceElement[] stackTracks;

    public ExceptionLog(){}
    public ExceptionLog(String exceptionClass, String message, StackTraceElement[] stackTracks) {
        this.exceptionClass = exceptionClass;
        this.message = message;
        this.stackTracks = stackTracks;
    }

    @JsonIgnore
    public boolean equalsObj(ExceptionLog o) {
        // Class name and then message are each equal only when both are null or both are equal by
        // String.equals.
        if (this.exceptionClass == null && o.exceptionClass != null) {
            return false;
        }

        if (this.exceptionClass != null && !this.exceptionClass.equals(o.exceptionClass)) {
            return false;
        }


        if (this.message == null && o.message != null) {
            return false;
        }

        if (this.message != null && !this.message.equals(o.message)) {
            return false;
        }


        // Two null traces match and one null trace does not; otherwise the lengths and then each
        // frame in order must match.
        if (this.stackTracks == null || o.stackTracks == null) {
            return this.stackTracks == o.stackTracks;
        }

        if (this.stackTracks.length != o.stackTracks.length) {
            return false;
        }

        for (int i = 0; i < this.stackTracks.length; i++) {
            if (!this.stackTracks[i].equals(o.stackTracks[i])) {
                return false;
            }
        }

        return true;
    }

    @JsonIgnore
    public String getStackTraceContent() {
        // Without frames the result is empty even when a message is set; otherwise it is the
        // message, a blank line, then one tab-indented "at" line per frame, so message boom with
        // two frames gives boom, an empty line, then two frame lines.
        if (this.stackTracks == null) {
            return "";
        }

        String stackTraceContent = "";
        stackTraceContent = this.message + "\n\n";

        for (StackTraceElement stackTraceElement : this.stackTracks) {
            stackTraceContent += "\tat " + stackTraceElement + "\n";
        }

        return stackTraceContent;
    }
}
