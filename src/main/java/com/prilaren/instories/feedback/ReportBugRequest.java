/*
 * Data holder of seven public strings covering app, device, stack trace and extra text.
 */
package com.prilaren.instories.feedback;

public class ReportBugRequest {

    public String appName;
    public String appVersion;
    public String os;
    public String deviceBrand;
    public String deviceVersion;
    public String stackTrace;
    public String ext;

}
