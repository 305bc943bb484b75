package com.prilaren.cdn;

import java.io.IOException;

/**
 * One failed request handed to DDosKiller's worker: the exception (may be null), the HTTP code
 * (-1 when there is none) and the URL.
 */
class ReportException {
    final IOException ioException;
    final int responseCode;
    final String url;

    ReportException(IOException ioException, int responseCode, String url) {
        this.ioException = ioException;
        this.responseCode = responseCode;
        this.url = url;
    }
}
