/*
 * Holds a videoRes string list and an errorType string, both initialised non-null.
 */
package com.prilaren.instories.feedback;

import java.util.ArrayList;
import java.util.List;

public class Ext {

    public List<String> videoRes = new ArrayList<>();
    public String errorType = "";
}
