/*
 * Event payload holding the downloaded object and an optional caller tag.
 */
package app.download;

public class DownloadEvent {

    public DownloadEvent(Object target, Object extra) {
        this.target = target;
        this.extra = extra;
    }

    public Object target;

    public Object extra;

}
