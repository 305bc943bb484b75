/*
 * Payload for storyart/stat: user id, os code, and stat-name to semicolon-delimited string map.
 */
package com.prilaren.instories.feedback;

import java.util.Map;

public class ReportStatRequest {
    public String userId;
    public Integer os;
    public Map<String, String> stat;
}
