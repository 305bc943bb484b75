/*
 * Public-field payload built by UserDataManager and posted to storyart/buy by PostMan via
 * fastjson; boxed types let unset fields stay null rather than zero or false.
 */
package com.prilaren.instories.feedback;

import java.util.List;

public class ReportBuyRequest {
    public String userId;
    public String appVersion;
    public String location;
    public Integer os;
    public String language;

    public Integer launch;

    public Integer own;
    public Integer save1;
    public Integer save2;
    public Integer subscribe1;
    public Integer subscribe2;
    public Integer subscribe3;
    public Boolean bought;
    public String purchase1;
    public List<String> purchase;
}
