/*
 * Tracks which version of each downloaded config file is stored locally, in configVersion.json
 * under the user config directory. checkConfigUpdate downloads the remote version file and
 * compares templateRecommendVersion with the local one. When the remote value is higher,
 * fetchTemplateRecommend downloads templateRecommend.json, replaces the local copy and only then
 * records the new version and saves it. Debug builds fetch both files from a fixed test address
 * instead of the CDN.
 */
package com.prilaren.instories.manager;

import com.alibaba.fastjson.JSON;
import com.prilaren.cdn.CdnResManager;
import com.prilaren.feedback.http.RequestError;
import com.prilaren.instories.configmodel.ConfigVersion;
import com.prilaren.instories.configmodel.TemplateRecommend;
import com.prilaren.instories.config.AppConfig;
import com.prilaren.instories.util.FileUtil;

import java.io.File;

public class ConfigVersionManager {

    private final static String CONFIG_DIR = "config/";
    private final static String CONFIG_VERSION_FILE = "configVersion.json";

    private ConfigVersion configVersion;

    /**
     * A missing file or a null parse result leaves a fresh ConfigVersion with its default field
     * values.
     */
    private ConfigVersionManager() {
        File configVersionFile = new File(UserDataManager.getInstance().getConfigDir(), CONFIG_VERSION_FILE);
        if (configVersionFile.exists()) {
            String jsonString = FileUtil.readFileAsString(configVersionFile.getPath());
            configVersion = JSON.parseObject(jsonString, ConfigVersion.class);
        }

        if (configVersion == null) {
            configVersion = new ConfigVersion();
        }
    }

    private static class SingletonHolder {
        private final static ConfigVersionManager INSTANCE = new ConfigVersionManager();
    }

    public static ConfigVersionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JSON is parsed only to confirm it is a valid TemplateRecommend; the raw response text is
     * what gets saved.
     */
    private void fetchTemplateRecommend(int version) {
        String url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(
                true,
                CONFIG_DIR + "templateRecommend.json");

        if (AppConfig.isDebug()) {
            url = "http://config-test.example/story/2.0.9/config/templateRecommend.json";
        }

        ConfigDownloader.getInstance().download(url, new ConfigDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    TemplateRecommend templateRecommend = JSON.parseObject(result, TemplateRecommend.class);
                    if (templateRecommend != null) {
                        File saveFile = new File(UserDataManager.getInstance().getConfigDir(), "templateRecommend.json");
                        if (saveFile.exists()) {
                            saveFile.delete();
                        }
                        // Writes only once the old file is gone, and the version is recorded only
                        // after a successful write. A failed step therefore leaves the old
                        // version, and a later check downloads again.
                        if (!saveFile.exists()) {
                            if (FileUtil.writeStringToFile(result, saveFile.getPath())) {
                                configVersion.templateRecommendVersion = version;
                                saveConfigVersion();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(RequestError cdnError, String errorMsg) {
                // do nothing
            }
        });
    }

    private void saveConfigVersion() {
        synchronized (ConfigVersionManager.class) {
            FileUtil.writeStringToFile(JSON.toJSONString(configVersion),
                    UserDataManager.getInstance().getConfigDir() + CONFIG_VERSION_FILE);
        }
    }

    /**
     * Any failure while parsing or comparing is caught and ignored, and download errors are
     * ignored too, so no retry happens here.
     */
    public void checkConfigUpdate() {
        String url = CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, CONFIG_DIR + CONFIG_VERSION_FILE);

        if (AppConfig.isDebug()) {
            url = "http://config-test.example/story/2.0.9/config/configVersion.json";
        }

        ConfigDownloader.getInstance().download(url, new ConfigDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    ConfigVersion version = JSON.parseObject(result, ConfigVersion.class);
                    // 检查Template推荐配置
                    if (configVersion.templateRecommendVersion < version.templateRecommendVersion) {
                        fetchTemplateRecommend(version.templateRecommendVersion);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(RequestError cdnError, String errorMsg) {
                // do nothing
            }
        });
    }

}
