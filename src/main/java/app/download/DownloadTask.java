/*
 * Carries one URL-to-file download and relays its progress and failure to a Downloadable and over
 * EventBus. DownloadHelper calls setTotalBytes, then updateProgress for each chunk, or fail; each
 * percent change or failure posts an event object that is built lazily by reflection from the
 * Downloadable's event class and then reused. The segment fields let several tasks share one
 * Downloadable by scaling each task's percent into its slice of an overall 0 to 100.
 */
package app.download;

import com.garviria.animatedstory.bean.event.StoryAssetsDownloadEvent;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.greenrobot.eventbus.EventBus;

/**
 * 管理下载的任务
 */
public class DownloadTask {

    public String url;
    public File file;
    /**
     * Written by DownloadHelper and set here to FAIL by fail and to SUCCESS when the percent
     * reaches 100.
     */
    public DownloadState state;

    private long downloadedBytes = 0;
    private long totalBytes;
    private int segmentCount = 1;
    private int segmentIndex = 0;

    private Downloadable downloadable;
    private Object eventTag;

    private DownloadEvent event;

    /**
     * Set on the first attempt even when construction throws, so reflection runs once and event
     * may stay null.
     */
    private boolean eventCreated = false;

    public DownloadTask(String url, File file, Downloadable downloadable) {
        this.url = url;
        this.file = file;
        this.downloadable = downloadable;
    }

    private DownloadEvent createEvent() {
        if (eventCreated) {
            return event;
        }
        eventCreated = true;
        Class clazz = downloadable.getDownloadEventClass();
        try {
            // The event class needs a public (Object, Object) constructor, which receives the
            // Downloadable and eventTag; eventTag is read only here, so it must be set before the
            // first event.
            Constructor constructor = clazz.getConstructor(Object.class, Object.class);
            event = (DownloadEvent) constructor.newInstance(downloadable, eventTag);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return event;
    }

    private void postEvent() {
        if (event == null) {
            createEvent();
        }
        if (event != null) {
            // For story asset events the target is taken as the progress object and gets this
            // task's URL, so subscribers can tell which file moved.
            if (event instanceof StoryAssetsDownloadEvent) {
                StoryAssetsDownloadProgress progress = (StoryAssetsDownloadProgress) ((StoryAssetsDownloadEvent) event).target;
                progress.url = url;
            }
            EventBus.getDefault().post(event);
            String log = "postEvent: " + event;
        }
    }

    public void fail(String msg) {
        String log = "fail: " + msg;
        this.state = DownloadState.FAIL;
        // Without a Downloadable the state still becomes FAIL, but no event is posted.
        if (downloadable == null) {
            return;
        }
        downloadable.downloadState = DownloadState.FAIL;
        postEvent();
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    public void setEventTag(Object eventTag) {
        this.eventTag = eventTag;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public void updateProgress(long len) {
        if (downloadable == null) {
            return;
        }
        downloadedBytes += len;
        String log = "updateProgress: " + downloadedBytes + "  " + totalBytes + "  " + segmentIndex + "  " + segmentCount;
        // 按分段计算总进度
        int percent = (int) ((downloadedBytes * 100 / totalBytes + segmentIndex * 100) / segmentCount);

        // Events are posted only when the integer percent changes, not on every chunk.
        if (percent != downloadable.getPercent()) {
            if (this.eventTag == null) {
                downloadable.setPercent(percent);
            } else {
                downloadable.setPercent(percent, this.eventTag);
            }
            // Only the final segment's task can reach 100 here, since earlier segments top out
            // below it.
            if (percent == 100) {
                state = DownloadState.SUCCESS;
            }
            postEvent();
        }
    }

}
