/*
 * Per-key integer counts with user details; PostMan posts it directly or converts times into
 * strings.
 */
package com.prilaren.instories.feedback;

import java.util.Map;

public class ReportTimesRequest {
    public String userId;
    public String appVersion;
    public Integer os;
    public Map<String, Integer> times;
}
