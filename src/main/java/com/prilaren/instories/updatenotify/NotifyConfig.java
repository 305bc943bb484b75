/*
 * Plain data holder for a notification's title, content, numeric type and parameter string.
 */
package com.prilaren.instories.updatenotify;

public class NotifyConfig {

    public String title;

    public String content;

    public Integer type;

    public String param;

}
