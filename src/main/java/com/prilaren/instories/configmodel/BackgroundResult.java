/*
 * Plain holder for a success flag plus a toast string and a flag for it.
 */
package com.prilaren.instories.configmodel;

public class BackgroundResult {

    public boolean success;

    public boolean hasToast;
    public String toast;

}
