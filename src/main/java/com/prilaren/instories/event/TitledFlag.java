/*
 * Pairs a public String title with a boolean checked flag, both set at construction.
 */
package com.prilaren.instories.event;

public class TitledFlag {

    public String title;

    public boolean checked;

    public TitledFlag(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }
}
