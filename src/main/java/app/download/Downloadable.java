package app.download;

/**
 * Something DownloadHelper fetches: holds its download state and percent, and names the event
 * class that DownloadTask builds to report progress.
 */
public abstract class Downloadable {

    public DownloadState downloadState;

    private int percent;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * The extra value is for subclasses that track progress per key; by default it is ignored.
     */
    public void setPercent(int percent, Object extra) {
        setPercent(percent);
    }

    /**
     * The event class, built through its (Object, Object) constructor with this object and the
     * task's tag.
     */
    public abstract Class getDownloadEventClass();
}
