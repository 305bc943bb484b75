/*
 * Progress for a set of story asset files whose events are StoryAssetsDownloadEvent. DownloadTask
 * writes the URL of the task that is posting into url, and setting 100 percent marks downloadState
 * SUCCESS.
 */
package app.download;

import com.garviria.animatedstory.bean.event.StoryAssetsDownloadEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoryAssetsDownloadProgress extends Downloadable {
    public List<String> pendingUrls = new ArrayList<>();
    public Map<String, File> filesByName;
    public String url;
    public boolean finished = false;

    @Override
    public Class getDownloadEventClass() {
        return StoryAssetsDownloadEvent.class;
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
        // The tag is ignored; this has the same effect as the one-argument overload.
        super.setPercent(percent);
        if (percent == 100) {
            this.downloadState = DownloadState.SUCCESS;
        }
    }
}
