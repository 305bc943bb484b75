/*
 * Font download progress whose events are FontDownloadEvent; setting 100 percent marks
 * downloadState SUCCESS.
 */
package app.download;

import com.garviria.animatedstory.bean.event.FontDownloadEvent;

/**
 * 储存了特定的下载 消息对象 如 EventBus
 */
public class FontDownloadProgress extends Downloadable {

    public boolean ready = false;

    @Override
    public Class getDownloadEventClass() {
        return FontDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        // Only exactly 100 changes the state; lower values leave it as it was.
        if (percent == 100) {
            this.downloadState = DownloadState.SUCCESS;
        }
    }

    @Override
    public void setPercent(int percent, Object versionName) {
        // The second argument is ignored, so both overloads behave the same.
        super.setPercent(percent);
        if (percent == 100) {
            this.downloadState = DownloadState.SUCCESS;
        }
    }
}
