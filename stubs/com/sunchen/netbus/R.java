package com.sunchen.netbus;

/**
 * Stand-in for the R class of the netbus library (com.sunchen.netbus), which can't be had: in a
 * merged app a library's R ids are the app's, so its one id used here (RateUsDialog2's content
 * text) points at the app's own.
 */
public final class R {

    public static final class id {
        public static final int content = com.prilaren.instories.R.id.content;
    }
}
