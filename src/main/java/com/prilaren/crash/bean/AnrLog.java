/*
 * Records an ANR as the activity name plus its stack frames, with a field-by-field comparison of
 * two records and a text form of the trace; @JsonIgnore keeps both derived helpers out of Jackson
 * output.
 */
package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class AnrLog {
    public String activity;
    public StackTraceElement[] stackTracks;

    public AnrLog() {
    }

    public AnrLog(String activity, StackTraceElement[] stackTracks) {
        this.activity = activity;
        this.stackTracks = stackTracks;
    }

    @JsonIgnore
    public boolean equalsObj(AnrLog o) {
        if (this.activity == null && o.activity != null) {
            return false;
        }

        if (this.activity != null && !this.activity.equals(o.activity)) {
            return false;
        }


        // Two null traces match, but a null trace never matches a present one.
        if (this.stackTracks == null || o.stackTracks == null) {
            return this.stackTracks == o.stackTracks;
        }

        if (this.stackTracks.length != o.stackTracks.length) {
            return false;
        }

        for (int i = 0; i < this.stackTracks.length; i++) {
            // Frames are compared in order with StackTraceElement.equals, so the same frames in
            // another order differ.
            if (!this.stackTracks[i].equals(o.stackTracks[i])) {
                return false;
            }
        }

        return true;
    }

    @JsonIgnore
    public String getStackTraceContent() {
        String stackTraceContent = "";
        // A null trace gives an empty string; otherwise each frame becomes a tab, "at ", the frame
        // text and a newline.
        if (this.stackTracks == null) {
            return stackTraceContent;
        }

        for (StackTraceElement element : stackTracks) {
            stackTraceContent += "\tat " + element + "\n";
        }

        return stackTraceContent;
    }
}
