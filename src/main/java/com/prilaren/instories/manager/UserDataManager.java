/*
 * Keeps per-user app data as JSON files under the app's files directory and a few flags and string
 * sets in one SharedPreferences file. The data covers recent templates, favorites, saved works,
 * usage counters and a purchase report. Most lists and reports are loaded lazily into fields and
 * rewritten whole through saveToFile after each change, so the in-memory copy and the file stay in
 * step. init must run first because it sets dataDir, which every file path here is built on.
 * Dynamic works are the exception: they are stored under WorkManager's root directory and reloaded
 * when the SD card permission event arrives.
 */
package com.prilaren.instories.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.MyApplication;
import com.prilaren.instories.configmodel.SingleTemplate;
import com.prilaren.instories.configmodel.Store;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.configmodel.UpdateGuide;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.event.SdCardPermissionChangedEvent;
import com.prilaren.instories.feedback.ReportBuyRequest;
import com.prilaren.instories.feedback.ReportTimesRequest;
import com.prilaren.instories.parser.TemplateJsonParser;
import com.prilaren.instories.template.entity.FavoriteTemplate;
import com.prilaren.instories.util.AppUtil;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.LocaleUtils;
import com.prilaren.utils.AppContextHolder;

import app.billing.model.Subscription;
import app.work.WorkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserDataManager {
    private static UserDataManager instance;

    public static final String CONFIG_DIR = "config/";
    public static final String TEMP_DIR = "temp/";
    private static final String TAG = "UserDataManager";

    public static final String DYNAMIC_WORKS_FILE = "user_dynamic_works_config.json";
    public static final String TEMPLATE_GROUP_SORT_FILE = "user_template_group_sort.json";
    public static final String LAST_THREE_SAVED_GROUP_FILE = "user_last_three_saved_groupid.json";
    public static final String SAVED_SCORE_SORT_FILE_FORMAT = "user_saved_score_sort_template%s.json";
    public static final String SAVED_SCORE_HIGH_ANIMATION_SORT_FILE = "user_saved_score_high_animation_sort_template.json";
    private static final String FAVORITE_TEMPLATE_FILE = "user_favorite_template.json";
    /**
     * Name of the single SharedPreferences file shared by the SD-work flag, the update-guide keys
     * and the limit-free purchase codes.
     */
    private static String prefsName = "user_data_story_v_sp";
    private static final String FAVORITED_TEMPLATE_IDS_FILE = "user_favorited_template_ids.json";
    private static final String FAVORITED_HIGHLIGHT_IDS_FILE = "user_favorited_highlight_ids.json";
    public static final String SAVE_INFO_REPORT_FILE = "user_save_info_report.json";
    public static final String EDIT_INFO_REPORT_FILE = "user_edit_info_report.json";
    public static final String SEARCH_INFO_REPORT_FILE = "user_search_info_report_new.json";
    public static final String RECENT_TEMPLATE_FILE = "user_recent_info_template.json";
    public static final String FRAME_NUM_FILE = "user_frame_num.json";
    public static final String WORKS_CONFIG_FILE = "user_works_config.json";

    /**
     * Null until init runs. new File(null, name) resolves as a bare relative name, so file calls
     * made before init do not use the files directory.
     */
    private File dataDir;

    /**
     * Each cached field below stays null until its load method runs. The loaders replace a missing
     * file or a read or parse exception with an empty list or a fresh report.
     */
    private List<FavoriteTemplate> favoriteTemplates;
    private List<Integer> favoritedTemplateIds;
    private List<Integer> favoritedHighlightIds;
    private ReportTimesRequest saveInfoReport;
    private ReportTimesRequest editInfoReport;
    private ReportTimesRequest searchInfoReport;
    private List<Integer> lastThreeSavedGroupIds;
    private List<UserWorkUnit> works;

    private List<UserWorkUnit> dynamicWorks;

    /**
     * Double-checked lazy creation under the class lock. The object stored and returned is a
     * DataManager.
     */
    public static UserDataManager getInstance() {
        if (instance == null) {
            synchronized (UserDataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }

        return instance;
    }

    /**
     * Registering in the constructor means the singleton receives SdCardPermissionChangedEvent events from its
     * first getInstance call onward.
     */
    UserDataManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Only the three favorite lists are loaded eagerly here. isFavorited and addFavorited read
     * favoritedTemplateIds and favoritedHighlightIds without loading them, so they depend on this
     * call having run.
     */
    public void init() {
        dataDir = AppContextHolder.context.getFilesDir();

        loadFavoriteTemplates();
        loadFavoritedHighlightIds();
        loadFavoritedTemplateIds();
    }
    /**
     * Runs on the main thread. A missing file or a parse exception leaves the current list in
     * place, because loadDynamicWorks only resets the field when it is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sdCardPermissionChanged(SdCardPermissionChangedEvent event) {
         loadDynamicWorks();
    }

    /**
     * Stays false until markSaveSdWork has stored true under the same key.
     */
    public boolean hasSaveSdWork() {
        return AppContextHolder.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("hasSaveSdWork", false);
    }

    public void markSaveSdWork() {
        AppContextHolder.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean("hasSaveSdWork", true).apply();
    }

    /**
     * Appends to the lazily loaded list, then rewrites the whole list under WorkManager's root
     * directory.
     */
    public void addDynamicWork(@NonNull UserWorkUnit work) {
        getDynamicWorks().add(work);
        saveDynamicWorks();
    }
    /**
     * Replaces the first entry with the same id by removing it and appending the new one, so the
     * updated work moves to the end. The break right after changing the list stops the for-each
     * from reading a modified list. If no id matches, nothing is written.
     */
    public void updateDynamicWork(@NonNull UserWorkUnit work) {
        for (UserWorkUnit dynamicWork : getDynamicWorks()) {
            if (dynamicWork.id == work.id) {
                getDynamicWorks().remove(dynamicWork);
                getDynamicWorks().add(work);
                saveDynamicWorks();
                break;
            }
        }
    }
    /**
     * Changes memory only; removeDynamicWorkAndSave also persists. The break after remove keeps
     * the for-each iterator from continuing over the changed list.
     */
    public void removeDynamicWork(long id) {
        for (UserWorkUnit dynamicWork : getDynamicWorks()) {
            if (dynamicWork.id == id) {
                getDynamicWorks().remove(dynamicWork);
                break;
            }
        }
    }
    public void removeDynamicWorkAndSave(long id) {
        removeDynamicWork(id);
        saveDynamicWorks();
    }

    /**
     * Changes the in-memory list only. A caller must call saveWorks for the removal to reach
     * WORKS_CONFIG_FILE.
     */
    public void removeWork(long id) {
        for (UserWorkUnit work : getWorks()) {
            if (work.id == id) {
                getWorks().remove(work);
                break;
            }
        }
    }

    /**
     * Each group appears once, judged by TemplateGroup equality, in order of first use in the
     * recent list, oldest first. The type flags pick the TemplateManager lookup, and animation is
     * checked before highlight.
     */
    public List<TemplateGroup> getRecentTemplateGroups() {
        List<TemplateGroup> groups = new ArrayList<>();
        List<SingleTemplate> templates = getRecentTemplates();
        for (SingleTemplate template : templates) {
            if (template.isAnimation) {
                TemplateGroup g = TemplateManager.getInstance().getAnimatedGroup(template.groupName);
                if (!groups.contains(g)) {
                    groups.add(g);
                }
            } else if (template.isHighlight) {
                TemplateGroup g = TemplateManager.getInstance().getHighlightGroup(template.groupName);
                if (!groups.contains(g)) {
                    groups.add(g);
                }
            } else {
                TemplateGroup g = TemplateManager.getInstance().getTemplateGroup(template.groupName);
                if (!groups.contains(g)) {
                    groups.add(g);
                }
            }

        }
        return groups;
    }
    /**
     * Reads the file again on every call, with no cache. A missing file, or an exception while
     * reading or parsing it, gives a new empty list.
     */
    public List<SingleTemplate> getRecentTemplates() {
        File file = new File(dataDir, RECENT_TEMPLATE_FILE);
        List<SingleTemplate> recentTemplateList;
        if (file.exists()) {
            try {
                String json = FileUtil.readFileAsString(file.getPath());
                recentTemplateList = JSON.parseArray(json, SingleTemplate.class);
            } catch (Exception e) {
                recentTemplateList = new ArrayList<>();
            }
        } else {
            recentTemplateList = new ArrayList<>();
        }
        return recentTemplateList;
    }

    /**
     * An entry counts as the same template only when its templateId and both flags match. The loop
     * keeps the last matching index. That entry is removed and the template appended, so the list
     * runs oldest to newest with no size cap. Example: [A, B, C] plus B gives [A, C, B].
     */
    public void addRecentTemplate(SingleTemplate template) {
        List<SingleTemplate> recentTemplates = getRecentTemplates();
        int pos = -1;
        for (int i = 0; i < recentTemplates.size(); i++) {
            SingleTemplate st = recentTemplates.get(i);
            if (st.templateId == template.templateId && template.isHighlight == st.isHighlight && template.isAnimation == st.isAnimation) {
                pos = i;
            }
        }
        if (pos != -1) {
            recentTemplates.remove(pos);
        }
        recentTemplates.add(template);
        saveToFile(recentTemplates, RECENT_TEMPLATE_FILE);
    }

    /**
     * The group id is formatted into the file name, so group 5 reads
     * user_saved_score_sort_template5.json. This class only reads these files and never writes
     * them.
     */
    public List<SingleTemplate> getSavedScoreSortTemplates(int groupId) {
        File file = new File(dataDir, String.format(SAVED_SCORE_SORT_FILE_FORMAT, groupId));
        List<SingleTemplate> templateList;
        if (file.exists()) {
            try {
                String json = FileUtil.readFileAsString(file.getPath());
                templateList = JSON.parseArray(json, SingleTemplate.class);
            } catch (Exception e) {
                templateList = new ArrayList<>();
            }
        } else {
            templateList = new ArrayList<>();
        }

        return templateList;
    }

    public List<SingleTemplate> getSavedScoreHighAnimationTemplates() {
        File file = new File(dataDir, SAVED_SCORE_HIGH_ANIMATION_SORT_FILE);
        List<SingleTemplate> templateList;
        if (file.exists()) {
            try {
                String json = FileUtil.readFileAsString(file.getPath());
                templateList = JSON.parseArray(json, SingleTemplate.class);
            } catch (Exception e) {
                templateList = new ArrayList<>();
            }
        } else {
            templateList = new ArrayList<>();
        }

        return templateList;
    }

    /**
     * Returns the live cached list, not a copy. Changes callers make show up in saveWorks.
     */
    public List<UserWorkUnit> getWorks() {
        if (works == null) {
            loadWorks();
        }
        return works;
    }

    /**
     * Returns the live list that init loaded, so adds and removes through the methods below are
     * visible to holders of this reference.
     */
    public List<FavoriteTemplate> getFavoriteTemplates() {
        if (favoritedTemplateIds == null) {
            loadFavoritedTemplateIds();
        }
        return favoriteTemplates;
    }

    /**
     * Oldest id first. saveLastThreeSavedGroupId drops the head before appending once three are
     * held.
     */
    public List<Integer> getLastThreeSavedGroupIds() {
        if (lastThreeSavedGroupIds == null) {
            loadLastThreeSavedGroupIds();
        }
        return lastThreeSavedGroupIds;
    }

    /**
     * Matches only entries with templateType 0. That is the same code isFavorited and addFavorited
     * route to favoritedTemplateIds.
     */
    public boolean isFavoriteTemplate(int templateId) {
        if (favoriteTemplates == null) {
            loadFavoriteTemplates();
        }
        for (FavoriteTemplate ft : favoriteTemplates) {
            if (ft.templateType == 0 && ft.templateId == templateId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isFavoriteTemplate, but for templateType 200, the code the id-list methods
     * route to favoritedHighlightIds.
     */
    public boolean isFavoriteHighlight(int templateId) {
        if (favoriteTemplates == null) {
            loadFavoriteTemplates();
        }
        for (FavoriteTemplate ft : favoriteTemplates) {
            if (ft.templateType == 200 && ft.templateId == templateId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Consults the separate id lists rather than favoriteTemplates. Any type other than 0 or 200
     * gives false.
     */
    public boolean isFavorited(int templateId, int templateType) {
        if (templateType == 0) {
            return favoritedTemplateIds.contains(templateId);
        } else if (templateType == 200) {
            return favoritedHighlightIds.contains(templateId);
        }
        return false;
    }

    public ReportTimesRequest getSaveInfoReport() {
        if (saveInfoReport == null) {
            loadSaveInfoReport();
        }
        return saveInfoReport;
    }

    public ReportTimesRequest getEditInfoReport() {
        if (editInfoReport == null) {
            loadEditInfoReport();
        }
        return editInfoReport;
    }

    public ReportTimesRequest getSearchInfoReport() {
        if (searchInfoReport == null) {
            loadSearchInfoReport();
        }
        return searchInfoReport;
    }

    /**
     * The stored set is copied into a new HashSet before adding, because a set returned by
     * getStringSet must not be modified in place. When TemplateManager has no update guide,
     * nothing is stored. The key under which the set is kept comes from the guide's userSPKey.
     */
    public void addUpdateGuideKey(String key) {
        SharedPreferences sp = AppContextHolder.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        UpdateGuide g = TemplateManager.getInstance().getUpdateGuide();
        if (g != null) {
            Set<String> oldFbKeys = sp.getStringSet(g.userSPKey, new HashSet<String>());
            Set<String> newFbKeys = new HashSet<>();
            if (oldFbKeys != null) {
                newFbKeys.addAll(oldFbKeys);
            }
            if (!newFbKeys.contains(key)) {
                newFbKeys.add(key);
            }

            sp.edit()
                    .putStringSet(g.userSPKey, newFbKeys)
                    .apply();
        }
    }
    /**
     * Reads the same prefs file through MyApplication.appContext. The set returned comes straight
     * from SharedPreferences, so callers should not modify it. With no guide, it gives a new empty
     * set.
     */
    public Set<String> getUpdateGuideKeys() {
        SharedPreferences sp = MyApplication.appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        UpdateGuide g = TemplateManager.getInstance().getUpdateGuide();
        if (g != null) {
           return sp.getStringSet(g.userSPKey, new HashSet<String>());
        }
        return new HashSet<>();
    }

    /**
     * Creates the directory on demand and ignores whether mkdirs succeeded. The path is built by
     * string concatenation and ends in a slash, for example the files dir followed by /config/.
     */
    public String getConfigDir() {
        File configDir = new File(dataDir, CONFIG_DIR);
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        return dataDir + "/" + CONFIG_DIR;
    }
    /**
     * Same pattern as getConfigDir, for the temp/ subdirectory.
     */
    public String getTempDir() {
        File configDir = new File(dataDir, TEMP_DIR);
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        return dataDir + "/" + TEMP_DIR;
    }

    public List<UserWorkUnit> getDynamicWorks() {
        if (dynamicWorks == null) {
            loadDynamicWorks();
        }

        return dynamicWorks;
    }

    /**
     * Reads from WorkManager's root directory, not dataDir, matching where saveToConfigDir writes.
     * Exceptions are swallowed, so the null check below supplies the empty list.
     */
    private void loadDynamicWorks() {
        File file = new File(WorkManager.getInstance().getRootDir(), DYNAMIC_WORKS_FILE);
        if (file.exists()) {
            try {
                String json = FileUtil.readFileAsString(file.getPath());
                dynamicWorks = JSON.parseArray(json, UserWorkUnit.class);
                String message = "loadDynamicUserWorks: " + json;
            } catch (Exception e) {
            }
        }

        if (dynamicWorks == null) {
            dynamicWorks = new ArrayList<>();
        }
    }

    /**
     * A failed read or parse is swallowed. The null check then gives an empty list, just as a
     * missing file does.
     */
    private void loadWorks() {
        File file = new File(dataDir, WORKS_CONFIG_FILE);
        if (file.exists()) {
            try {
                String json = FileUtil.readFileAsString(file.getPath());
                works = JSON.parseArray(json, UserWorkUnit.class);
            } catch (Exception e) {

            }
        }
        if (works == null) {
            works = new ArrayList<>();
        }
    }

    private void loadFavoriteTemplates() {
        File file = new File(dataDir, FAVORITE_TEMPLATE_FILE);
        if (file.exists()) {
            try {
                String templatesJson = FileUtil.readFileAsString(file.getPath());
                favoriteTemplates = JSON.parseArray(templatesJson, FavoriteTemplate.class);
            } catch (Exception e) {
                favoriteTemplates = new ArrayList<>();
            }
        } else {
            favoriteTemplates = new ArrayList<>();
        }
    }

    private void loadFavoritedTemplateIds() {
        File file = new File(dataDir, FAVORITED_TEMPLATE_IDS_FILE);
        if (file.exists()) {
            try {
                String json = FileUtil.readFileAsString(file.getPath());
                favoritedTemplateIds = JSON.parseArray(json, Integer.class);
            } catch (Exception e) {
                favoritedTemplateIds = new ArrayList<>();
            }
        } else {
            favoritedTemplateIds = new ArrayList<>();
        }
    }

    private void loadFavoritedHighlightIds() {
        File file = new File(dataDir, FAVORITED_HIGHLIGHT_IDS_FILE);
        if (file.exists()) {
            try {
                String json = FileUtil.readFileAsString(file.getPath());
                favoritedHighlightIds = JSON.parseArray(json, Integer.class);
            } catch (Exception e) {
                favoritedHighlightIds = new ArrayList<>();
            }
        } else {
            favoritedHighlightIds = new ArrayList<>();
        }
    }

    /**
     * Unlike the edit and search loaders, this writes the report back after every load, including
     * a successful parse.
     */
    private void loadSaveInfoReport() {
        File file = new File(dataDir, SAVE_INFO_REPORT_FILE);
        if (file.exists()) {
            try {
                String json = FileUtil.readFileAsString(file.getPath());
                saveInfoReport = JSON.parseObject(json, ReportTimesRequest.class);
            } catch (Exception e) {
                saveInfoReport = createReportTimesRequest();
                saveToFile(saveInfoReport, SAVE_INFO_REPORT_FILE);
            }
        } else {
            saveInfoReport = createReportTimesRequest();
        }
        saveToFile(saveInfoReport, SAVE_INFO_REPORT_FILE);
    }

    /**
     * The file is written only when a fresh report is created, either because the file is missing
     * or because reading it threw.
     */
    private void loadEditInfoReport() {
        File file = new File(dataDir, EDIT_INFO_REPORT_FILE);
        if (file.exists()) {
            try {
                String json = FileUtil.readFileAsString(file.getPath());
                editInfoReport = JSON.parseObject(json, ReportTimesRequest.class);
            } catch (Exception e) {
                editInfoReport = createReportTimesRequest();
                saveToFile(editInfoReport, EDIT_INFO_REPORT_FILE);
            }
        } else {
            editInfoReport = createReportTimesRequest();
            saveToFile(editInfoReport, EDIT_INFO_REPORT_FILE);
        }
    }

    private void loadSearchInfoReport() {
        File file = new File(dataDir, SEARCH_INFO_REPORT_FILE);
        if (file.exists()) {
            try {
                String json = FileUtil.readFileAsString(file.getPath());
                searchInfoReport = JSON.parseObject(json, ReportTimesRequest.class);
            } catch (Exception e) {
                searchInfoReport = createReportTimesRequest();
                saveToFile(searchInfoReport, SEARCH_INFO_REPORT_FILE);
            }
        } else {
            searchInfoReport = createReportTimesRequest();
            saveToFile(searchInfoReport, SEARCH_INFO_REPORT_FILE);
        }
    }

    private void loadLastThreeSavedGroupIds() {
        File file = new File(dataDir, LAST_THREE_SAVED_GROUP_FILE);
        if (file.exists()) {
            try {
                String json = FileUtil.readFileAsString(file.getPath());
                lastThreeSavedGroupIds = JSON.parseArray(json, Integer.class);
            } catch (Exception e) {
                lastThreeSavedGroupIds = new ArrayList<>();
            }
        } else {
            lastThreeSavedGroupIds = new ArrayList<>();
        }
    }

    /**
     * Keeps a rolling window. remove(0) takes the int overload, so it removes by position, not by
     * value. Example: [4, 7, 9] plus 2 gives [7, 9, 2].
     */
    private void saveLastThreeSavedGroupId(int groupId) {
        if (lastThreeSavedGroupIds == null) {
            loadLastThreeSavedGroupIds();
        }
        if (lastThreeSavedGroupIds.size() >= 3) {
            lastThreeSavedGroupIds.remove(0);
        }
        lastThreeSavedGroupIds.add(groupId);
        saveToFile(lastThreeSavedGroupIds, LAST_THREE_SAVED_GROUP_FILE);
    }

    /**
     * Persists whatever TemplateManager currently holds as its frames model.
     */
    public void saveFrameNum() {
        saveToFile(TemplateManager.getInstance().getFramesModel(), FRAME_NUM_FILE);
    }

    public void saveTemplateGroupSort() {
        saveToFile(TemplateManager.getInstance().getTemplateGroupSort(), TEMPLATE_GROUP_SORT_FILE);
    }

    /**
     * The times map starts empty so the increase methods can put counts into it directly. userId
     * and app version are read at creation time.
     */
    private ReportTimesRequest createReportTimesRequest() {
        ReportTimesRequest report = new ReportTimesRequest();
        report.userId = DataManager.getInstance().getUserId();
        report.os = 2;
        report.appVersion = AppUtil.getAppVersion(AppContextHolder.context);
        report.times = new HashMap<>();

        return report;
    }

    /**
     * Removal relies on FavoriteTemplate equality. If the list was never loaded, nothing is
     * removed or written.
     */
    public void removeFavoriteTemplates(List<FavoriteTemplate> fts) {
        if (favoriteTemplates != null) {
            favoriteTemplates.removeAll(fts);
            saveToFile(favoriteTemplates, FAVORITE_TEMPLATE_FILE);
        }
    }

    /**
     * The loop keeps the last entry that matches both type and id, and only that one entry is
     * removed, even if duplicates exist.
     */
    public void removeFavoriteTemplate(int templateId, int templateType) {
        if (favoriteTemplates != null) {
            FavoriteTemplate target = null;
            for (FavoriteTemplate ft : favoriteTemplates) {
                if (ft.templateType == templateType && ft.templateId == templateId) {
                    target = ft;
                }
            }
            if (target != null) {
                favoriteTemplates.remove(target);
                saveToFile(favoriteTemplates, FAVORITE_TEMPLATE_FILE);
            }
        }
    }
    /**
     * Inserts at the front, so the list runs newest first. There is no duplicate check.
     */
    public void addFavoriteTemplate(FavoriteTemplate ft) {
        if (favoriteTemplates == null) {
            loadFavoriteTemplates();
        }
        favoriteTemplates.add(0, ft);
        saveToFile(favoriteTemplates, FAVORITE_TEMPLATE_FILE);
    }

    /**
     * Both id files are rewritten on every call, even when neither list changed or the type is
     * neither 0 nor 200.
     */
    public void addFavorited(int templateId, int templateType) {
        if (templateType == 0 && !favoritedTemplateIds.contains(templateId)) {
            favoritedTemplateIds.add(templateId);
        }
        if (templateType == 200 && !favoritedHighlightIds.contains(templateId)) {
            favoritedHighlightIds.add(templateId);
        }

        saveToFile(favoritedTemplateIds, FAVORITED_TEMPLATE_IDS_FILE);
        saveToFile(favoritedHighlightIds, FAVORITED_HIGHLIGHT_IDS_FILE);
    }

    /**
     * The second null check guards against a load that left the field null. Each call adds one to
     * the key's count and rewrites the file: an absent key becomes 1, and 3 becomes 4.
     */
    public void increaseSaveTimes(String key) {
        if (saveInfoReport == null) {
            loadSaveInfoReport();
        }
        if (saveInfoReport == null) {
            return;
        }
        int count = 0;
        if (saveInfoReport.times.containsKey(key)) {
            count = saveInfoReport.times.get(key);
        }
        count++;
        saveInfoReport.times.put(key, count);
        saveToFile(saveInfoReport, SAVE_INFO_REPORT_FILE);
    }

    /**
     * Same load, increment and save steps as increaseSaveTimes, applied to the edit report and its
     * file.
     */
    public void increaseEditTimes(String key) {
        if (editInfoReport == null) {
            loadEditInfoReport();
        }
        if (editInfoReport == null) {
            return;
        }
        int count = 0;
        if (editInfoReport.times.containsKey(key)) {
            count = editInfoReport.times.get(key);
        }
        count++;
        editInfoReport.times.put(key, count);
        saveToFile(editInfoReport, EDIT_INFO_REPORT_FILE);
    }

    /**
     * Same load, increment and save steps as increaseSaveTimes, applied to the search report and
     * its file.
     */
    public void increaseSearchTimes(String key) {
        if (searchInfoReport == null) {
            loadSearchInfoReport();
        }
        if (searchInfoReport == null) {
            return;
        }
        int count = 0;
        if (searchInfoReport.times.containsKey(key)) {
            count = searchInfoReport.times.get(key);
        }
        count++;
        searchInfoReport.times.put(key, count);
        saveToFile(searchInfoReport, SEARCH_INFO_REPORT_FILE);
    }

    /**
     * Synchronized on the instance so concurrent writers do not interleave file writes. An empty
     * serialization is skipped, and any exception is swallowed, so a failed write leaves the old
     * file silently.
     */
    public synchronized void saveToFile(Object o, String file) {
        try {
            File f = new File(dataDir, file);
            String oString = JSON.toJSONString(o);
            if (!TextUtils.isEmpty(oString)) {
                FileUtil.writeStringToFile(oString, f.getPath());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Writes under WorkManager's root directory, the same place loadDynamicWorks reads. Locking
     * and error handling are the same as in saveToFile.
     */
    public synchronized void saveToConfigDir(Object o, String file) {
        try {
            File f = new File(WorkManager.getInstance().getRootDir(), file);
            String oString = JSON.toJSONString(o);
            if (!TextUtils.isEmpty(oString)) {
                FileUtil.writeStringToFile(oString, f.getPath());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing if the list was never loaded, so an unread file is not overwritten.
     */
    public void saveDynamicWorks() {
        if (dynamicWorks != null) {
            saveToConfigDir(dynamicWorks, DYNAMIC_WORKS_FILE);
        }

    }
    public void saveWorks() {
        if (works != null) {
            saveToFile(works, WORKS_CONFIG_FILE);
        }
    }
    /**
     * Replaces the works list with one entry per file in the StoragePaths2 config directory and
     * saves it. Each file name must be work_ or highwork_ followed by a number. Any other name
     * makes Long.parseLong throw out of this method before saveWorks runs.
     */
    public void rebuildWorks() {
        this.works = new ArrayList<>();

        File configDir = new File(StoragePaths2.getInstance().getConfigDir());
        File[] files = configDir.listFiles();
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                File f = files[i];
                // highwork_ is stripped before work_, because stripping work_ first would leave a
                // stray prefix in front of the number. Example: highwork_1700 becomes 1700.
                long date = Long.parseLong(f.getName().replace("highwork_", "").replace("work_", ""));
                // insert after every work saved later, so the list stays newest first
                int index = 0;
                for (UserWorkUnit work : works) {
                    try {
                        if (work.saveDate > date) {
                            index++;
                        }
                    } catch (Exception e) {

                    }
                }

                // The parsed number is used as id, as saveDate and in the cover name.
                UserWorkUnit unit = new UserWorkUnit();
                unit.id = date;
                // Every "work" in the name becomes "cover", so work_1700 maps to cover_1700 and
                // highwork_1700 to highcover_1700 in the cover directory.
                unit.cover = StoragePaths2.getInstance().getCoverDir() + f.getName().replace("work", "cover");
                unit.projectJson = f.getPath();
                unit.isDir = false;
                unit.saveDate = date;
                // Any file name containing "high" marks the work as a highlight and selects the
                // highlight parser below.
                if (f.getName().contains("high")) {
                    unit.isHighlight = true;
                } else {
                    unit.isHighlight = false;
                }
                if (unit.isHighlight) {
                    // Parses the whole project JSON just to read its templateId.
                    unit.templateId = TemplateJsonParser.parseHighlightTemplate(unit.projectJson, false).templateId;
                } else {
                    unit.templateId = TemplateJsonParser.parseTemplate(unit.projectJson, false).templateId;
                }

                // Example: with existing saveDates [300, 100], date 200 gets index 1, giving [300,
                // 200, 100].
                works.add(index, unit);
            }
        }

        saveWorks();
    }

    /**
     * Same copy-then-store steps as addUpdateGuideKey, but under the fixed key
     * limitFreeBuyTemplates.
     */
    public void addLimitFreeBuyTemplate(String sCode) {
        SharedPreferences sp = AppContextHolder.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Set<String> oldFbKeys = sp.getStringSet("limitFreeBuyTemplates", new HashSet<String>());
        Set<String> newFbKeys = new HashSet<>();
        if (oldFbKeys != null) {
            newFbKeys.addAll(oldFbKeys);
        }
        if (!newFbKeys.contains(sCode)) {
            newFbKeys.add(sCode);
        }

        sp.edit()
                .putStringSet("limitFreeBuyTemplates", newFbKeys)
                .apply();
    }

    /**
     * Returns the stored set itself or a new empty set. Callers should not modify it.
     */
    public Set<String> getLimitFreeBuyTemplates() {
        SharedPreferences sp = MyApplication.appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getStringSet("limitFreeBuyTemplates", new HashSet<String>());
    }

    /**
     * Builds the purchase report from DataManager counters and TemplateManager stores. purchase1
     * is a semicolon-separated name:flag string, for example
     * "MonthlyTrial:0;Monthly:1;Yearly:0;One-Time:0;" followed by one name:flag pair per store.
     */
    public ReportBuyRequest buildBuyReport() {
        Subscription subscription = DataManager.getInstance().getSubscription();
        Set<String> purchaseIds = DataManager.getInstance().getPurchasedIds();
        ReportBuyRequest report = new ReportBuyRequest();
        report.userId = DataManager.getInstance().getUserId();
        report.os = 2;
        report.appVersion = AppUtil.getAppVersion(AppContextHolder.context);
        // True when the user is VIP or holds at least one one-time purchase id.
        report.bought = DataManager.getInstance().isVip() || purchaseIds.size() > 0;
        report.language = LocaleUtils.getLanguage();
        report.location = LocaleUtils.getCountry();

        // Each subscribe field keeps -1 unless the subscription matches its product below.
        report.subscribe1 = -1;
        report.subscribe2 = -1;
        report.subscribe3 = -1;

        StringBuilder sb = new StringBuilder();
        report.purchase = new ArrayList<>();

        if (subscription != null) {
            long startTime = subscription.getPurchaseTime();
            if (subscription.getProductId().equalsIgnoreCase("com.garviria.instories.monthly")) {
                sb.append("MonthlyTrial:0;Monthly:1;Yearly:0;");
                // Float division turns elapsed milliseconds into days and then 30-day months, and
                // the cast truncates. Example: 45 days gives 1.5, which becomes 1.
                report.subscribe2 = (int) ((System.currentTimeMillis() - startTime) / 86400000f / 30f);
            } else if (subscription.getProductId().equalsIgnoreCase("com.garviria.instories.yearly")) {
                sb.append("MonthlyTrial:0;Monthly:0;Yearly:1;");
                // The same calculation over 360-day years, so 400 days gives 1.
                report.subscribe3 = (int) ((System.currentTimeMillis() - startTime) / 86400000f / 360f);
            } else {
                sb.append("MonthlyTrial:0;Monthly:0;Yearly:0;");
            }
            report.purchase.add(subscription.getProductId());
        } else {
            sb.append("MonthlyTrial:0;Monthly:0;Yearly:0;");
        }

        if (purchaseIds != null) {
            // The One-Time flag is always 0. Each store is then flagged 1 only when its purchaseId
            // is among the purchased ids.
            sb.append("One-Time:0;");
            List<Store> styles = TemplateManager.getInstance().getStores();
            for (Store style : styles) {
                if (purchaseIds.contains(style.purchaseId)) {
                    sb.append(String.format("%s:%s;", style.name, 1));
                } else {
                    sb.append(String.format("%s:%s;", style.name, 0));
                }
            }

            // The purchase list holds the subscription product id, when there is one, followed by
            // every purchased id.
            report.purchase.addAll(purchaseIds);
        } else {
            sb.append("One-Time:0;");
            List<Store> styles = TemplateManager.getInstance().getStores();
            for (Store style : styles) {
                sb.append(String.format("%s:%s;", style.name, 0));
            }
        }

        report.purchase1 = sb.toString();

        // The save, launch and own counts are copied from DataManager as they stand when the
        // report is built.
        report.save1 = DataManager.getInstance().getSave1Times();
        report.save2 = DataManager.getInstance().getSave2Times();
        report.launch = DataManager.getInstance().getLaunchTimes();
        report.own = DataManager.getInstance().getOwnCount();

        return report;
    }
}
