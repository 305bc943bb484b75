/*
 * Plain data holder pairing a token string with a list of NotifyRecord entries.
 */
package com.prilaren.instories.updatenotify;

import java.util.List;

public class NotifyHistory {

    public String token;

    public List<NotifyRecord> records;

}
