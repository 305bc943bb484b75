/*
 * Loads the app's template, sticker, font, filter, store and background configuration from JSON
 * assets, plus a few user files, and answers lookups over it through one shared instance. Nearly
 * every getter parses its file on the first call and keeps the result in a field, so later callers
 * receive the same list object, and a change made by one caller is seen by all. Template ranking
 * runs in stages: buildSortTemplateArrays puts normal-group templates into buckets by their count
 * of media elements (1 to 4), scores them, sorts them and saves each bucket to a user file.
 * getFrameTemplates reloads those buckets, and getTemplates merges them with a scored list of
 * highlight and animated templates. Group lookups cover three separate sources (normal, highlight
 * and animated group files), and the alias methods near the end map the caller-facing names onto
 * them.
 */
package com.prilaren.instories.manager;

import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.BusinessModel;
import com.prilaren.instories.configmodel.ColorPaletteColor;
import com.prilaren.instories.configmodel.CoverModel;
import com.prilaren.instories.configmodel.Filter;
import com.prilaren.instories.configmodel.FilterList;
import com.prilaren.instories.configmodel.FontBack;
import com.prilaren.instories.configmodel.FontFx;
import com.prilaren.instories.configmodel.FramesFeaturesModel;
import com.prilaren.instories.configmodel.FramesModel;
import com.prilaren.instories.configmodel.HighlightBackGroup;
import com.prilaren.instories.configmodel.NewGroupsSortModel;
import com.prilaren.instories.configmodel.OnlySubTemplate;
import com.prilaren.instories.configmodel.PresetBackground;
import com.prilaren.instories.configmodel.PresetBackgroundItem;
import com.prilaren.instories.configmodel.SearchWordModel;
import com.prilaren.instories.configmodel.SelectTemplateGroup;
import com.prilaren.instories.configmodel.SingleTemplate;
import com.prilaren.instories.configmodel.StickerFx;
import com.prilaren.instories.configmodel.StickerGroup;
import com.prilaren.instories.configmodel.Store;
import com.prilaren.instories.configmodel.StoryArtistModel;
import com.prilaren.instories.configmodel.StoryCategory;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.configmodel.TemplateMetadata;
import com.prilaren.instories.configmodel.TemplateObject;
import com.prilaren.instories.configmodel.TemplateStyle;
import com.prilaren.instories.configmodel.TemplateUpdateGuide;
import com.prilaren.instories.configmodel.Tutorial;
import com.prilaren.instories.configmodel.UpdateGuide;
import com.prilaren.instories.parser.TemplateJsonParser;
import com.prilaren.instories.util.ColorUtils;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.RandomUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.template.entity.BaseElement;
import com.prilaren.instories.template.entity.HighlightHomeStoryCover;
import com.prilaren.instories.template.entity.HighlightStore;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.template.entity.NewHighlightTemplate;
import com.prilaren.instories.template.entity.Template;
import com.prilaren.utils.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TemplateManager {

    public static final String PACKAGE_NAME = "com.prilaren.instoriesmaker";
    public static final String STORY_PREVIEW_ACTIVITY = "com.prilaren.instories.activity.StoryPreviewActivity";
    private static TemplateManager instance;

    private static final String COLOR_PALETTE_FILE = "color_palette/colors.json";
    /**
     * AppContextHolder.context must already be set when this class is first loaded, because this
     * static initializer reads a string resource through it to pick the font config file.
     */
    private static final String FONT_CONFIG_FILE = "config/font/" + AppContextHolder.context.getString(R.string.font_config);
    private static final String STORY_CATEGORY_FILE = "config/story_category.json";
    private static final String MOSTORY_STORY_CATEGORY_FILE = "config/mostory_story_category.json";
    private static final String STORY_ARTISTS_FILE = "config/story_artists.json";
    private static final String TEMPLATE_GROUP_FILE = "config/template_group.json";
    private static final String MOSTORY_TEMPLATE_GROUP_FILE = "config/mostory_template_group.json";
    private static final String HIGHLIGHT_GROUP_FILE = "config/highlight_group.json";
    private static final String ANIMATED_GROUP_FILE = "config/animated_group.json";
    private static final String FILTER_LIST_FILE = "static_assets/filters/filterList.json";
    private static final String FILTER_FILE = "config/filter.json";
    private static final String STORE_FILE = "config/store.json";
    private static final String STORE_FONT_PREVIEW_FILE = "config/store_font_preview.json";
    private static final String STORE_FILTER_PREVIEW_FILE = "config/store_filter_preview.json";
    private static final String TEMPLATE_GROUP_SORT_FILE = "config/template_group_sort.json";
    private static final String TEXT_COLOR_FILE = "config/font/text_color.json";
    private static final String FONT_FX_FILE = "config/font/font_fx.json";
    private static final String FONT_BACK_FILE = "config/font/font_back.json";
    private static final String HIGHLIGHT_STORE_FILE = "config/highlight_store.json";
    private static final String STICKER_FX_FILE = "config/highlightsticker/sticker_fx.json";
    private static final String STICKER_COLOR_FILE = "config/highlightsticker/sticker_color.json";
    private static final String STICKER_FX_CATEGORY_FILE = "config/highlightsticker/sticker_fx_catogory.json";
    private static final String HIGHLIGHT_STICKER_FILE = "config/highlightsticker/highlight_sticker.json";
    private static final String HIGHLIGHT_BACKGROUND_FILE = "config/highlightback/highlight_background.json";
    private static final String HIGHLIGHT_FRAME_STICKER_FILE = "config/highlightsticker/highlight_frame_sticker.json";
    private static final String VIP_TEMPLATE_FILE = "config/vip_template.json";
    private static final String TEMPLATE_METADATA_FILE = "config/template_metadata.json";
    private static final String NO_USE_COLOR_PALETTE_FILE = "config/no_use_color_palette_template.json";
    private static final String NO_CHANGE_HUE_FILE = "config/NoChangeHueTemplateList.json";
    private static final String PRESET_BACKGROUND_FILE = "config/background/preset_background.json";
    private static final String ONLY_SUB_TEMPLATES_FILE = "config/only_sub_templates.json";
    private static final String SEARCH_KEYWORD_FILE = "config/search_keyword.json";
    private static final String TEMPLATE_STYLE_FILE = "config/template_style.json";
    private static final String MORE_AC_SEARCH_KEYWORD_FILE = "config/more_ac_search_keyword.json";
    private static final String TEMPLATE_UPDATE_GUIDE_FILE = "config/template_update_guide.json";
    private static final String NEW_GROUPS_SORT_FILE = "config/new_groups_sort.json";
    private static final String FRAME_NUM_CONFIG_FILE = "config/frame_num_config.json";
    private static final String FRAME_NUM_FEATURES_FILE = "config/frame_num_features.json";
    private static final String TUTORIALS_FILE = "guide/tutorials/tutorials.json";
    private static final String BUSINESS_CONFIG_FILE = "config/business_config.json";

    private List<String> textColors;
    private List<String> fontConfigs;
    private List<TemplateGroup> templateGroups;
    private List<TemplateGroup> highlightGroups;
    private List<TemplateGroup> animatedGroups;
    private List<ColorPaletteColor> colorPalette;
    private List<StoryCategory> storyCategories;
    private List<Filter> filters;
    private List<FilterList> filterLists;
    /**
     * Created once in initDefaults with id -1. getDefaultFilter returns it, and getFilterByName
     * and getFilterCategoryId fall back to it for "none". Every caller shares this one instance.
     */
    private FilterList.Filter noneFilter;//空滤镜填充
    /**
     * Stays null until getTemplates fills it. getSortedTemplates treats null as "not built yet",
     * and reloadTemplates sets it back to null to force a rebuild.
     */
    private List<SingleTemplate> allTemplates;
    private List<FontFx> fontFxList;
    private List<FontBack> fontBackList;
    private List<StickerFx> stickerFxList;
    private List<StickerFx> stickerColors;//单独的颜色列表
    private List<StickerGroup> stickerGroups;
    private List<StickerGroup> frameStickerGroups;
    private List<HighlightBackGroup> highlightBackGroups;//Background列表
    private List<Store> stores;
    private List<HighlightStore> highlightStores;
    private List<SearchWordModel> searchWords;
    private List<SearchWordModel> moreSearchWords;
    private List<TemplateStyle> templateStyles;
    private List<StoryArtistModel> storyArtists;
    private List<OnlySubTemplate> onlySubTemplates;
    private List<String> stickerFxCategories;
    private List<Integer> noChangeHueTemplates;//不用纠正hue的模板
    private List<String> storeFilterPreviews;
    private List<String> storeFontPreviews;
    private List<Integer> vipTemplates;
    private List<Integer> noUseColorPaletteTemplates;//不包含颜色替换功能的模板
    private List<PresetBackground> presetBackgrounds;
    private List<TemplateObject> templateMetadata;
    private FramesModel framesModel;
    private FramesFeaturesModel framesFeatures;
    private List<Tutorial> tutorials;
    private List<BusinessModel> businessModels;

    private UpdateGuide updateGuide;
    private NewGroupsSortModel newGroupsSort;
    /**
     * Keys 1 to 4 hold, for each photo count, the normal groups cut down to the templates with
     * that many media elements. Built once by getSelectTemplateGroups.
     */
    private SparseArray<List<SelectTemplateGroup>> selectTemplateGroups;//按照片数分组
    /**
     * Keys 1 to 4 hold the scored, sorted templates for each photo count. They come from the saved
     * user files, or from buildSortTemplateArrays when any of those files is missing.
     */
    private SparseArray<List<SingleTemplate>> highlightSingleTemplates;//按照片数分组
    /**
     * Starts as an empty list, so getExtraTemplateIds never returns null. getTemplateGroupSort
     * adds group ids from getCachedGroups that are missing from the user's saved order.
     */
    private List<Integer> extraTemplateIds = new ArrayList<>();
    /**
     * The union of every template style's group ids, built by getCachedGroups.
     */
    private Set<Integer> styleGroupIds;

    private List<Integer> templateGroupSort;
    /**
     * The user's own group order, read from user_template_group_sort.json, with unseen groups
     * merged in. It is kept apart from templateGroupSort, which holds the asset default.
     */
    private List<Integer> templateGroupSortUser;

    private Map<String, String> storePurchaseMap;

    /**
     * Maps each index key to the CoverModel entries that getGroupIndex has handed out under it.
     * The entries last as long as the singleton.
     */
    private Map<String, List<CoverModel>> coverModels;

    /**
     * isVideoResolutionLimited checks these entries one by one and returns at the first match, so
     * repeated entries make no difference.
     */
    private static String[] SAMSUNG_MODELS = {"SM-J610F", "SM-J730G", "SM-J415F", "SM-J330G", "SM-J700F", "SM-J320G", "SM-J710F", "SM-J5007", "SM-A500F", "SM-J810M", "SM-J700F", "SM-J610F", "SM-G610F", "SM-G610Y", "SM-G610M", "SM-J727T1", "SM-G610S"};

    private TemplateManager() {
        initDefaults();
    }

    /**
     * Builds the shared "None" filter first. On an even enter-app count it then re-scores the
     * photo-count buckets on a background thread. That rebuild writes into a throwaway
     * SparseArray, so only the saved files change. The new order appears once getFrameTemplates
     * next reads those files, which happens only if its cache is still empty at that point.
     */
    private void initDefaults() {
        noneFilter = new FilterList.Filter();
        noneFilter.filterId = -1;
        noneFilter.name = "None";
        noneFilter.thumbnailImg = "filter_001.jpg";
        noneFilter.lookUpImg = "original.png";
        noneFilter.parentName = "Basic";

        if (DataManager.getInstance().getEnterAppCount() % 2 == 0) {
            ThreadUtils.runBackground(new Runnable() {
                @Override
                public void run() {
                    SparseArray<List<SingleTemplate>> lists = new SparseArray<>();
                    buildSortTemplateArrays(lists);
                }
            });
        }
    }

    /**
     * Fills the given array with keys 1 to 4, one bucket per photo count, and saves each bucket.
     * It clears the array first, so any earlier contents are discarded. Every template file of
     * every normal group is parsed once per bucket, which is four parses per template, so this is
     * slow and getFrameTemplates calls it on the caller's thread.
     */
    private void buildSortTemplateArrays(SparseArray<List<SingleTemplate>> lists) {
        if (lists == null) {
            return;
        }

        lists.clear();
        lists.put(1, new ArrayList<>());
        lists.put(2, new ArrayList<>());
        lists.put(3, new ArrayList<>());
        lists.put(4, new ArrayList<>());
        // The array holds exactly the four keys put above, so i runs from 0 to 3 and bucket i + 1
        // collects the templates with i + 1 media elements.
        for (int i = 0; i < lists.size(); i++) {
            List<SingleTemplate> templates = new ArrayList<>();
            // Requires template_group.json to parse into a list, and every group to have a
            // templateIds list.
            for (TemplateGroup group : getTemplateGroups()) {
                for (int id : group.templateIds) {
                    // Templates whose file does not parse, or that have no element list, are
                    // skipped and appear in no bucket.
                    Template temp1 = TemplateJsonParser.parseTemplate("config/template/Template" + id + ".json", true);
                    if (temp1 == null || temp1.elements == null) {
                        continue;
                    }
                    // The photo count is the number of MediaElement entries. For example, a
                    // template with two media elements and one text element counts 2 and goes only
                    // into bucket 2.
                    int photoNum = 0;
                    for (BaseElement element : temp1.elements) {
                        if (element instanceof MediaElement) {
                            photoNum++;
                        }
                    }
                    if (photoNum == i + 1) {
                        SingleTemplate st = new SingleTemplate();
                        if (TextUtils.isEmpty(group.productIdentifier)) {
                            st.sortScore += 0;
                        }
                        // Score = group sortScore + RandomUtils.randomInt(0, 10), minus 3 for the
                        // three groups named below. For example, a Quotes template in a group with
                        // sortScore 5 that draws 4 ends with 5 + 4 - 3 = 6.
                        st.sortScore += group.sortScore;
                        st.sortScore += RandomUtils.randomInt(0, 10);
                        st.templateId = id;
                        st.groupName = group.groupName;
                        st.sku = group.productIdentifier;
                        st.isAnimation = group.isAnimation;
                        st.isHighlight = group.isHighlight;
                        // groupName must be non-null, because equals is called on it.
                        if (st.groupName.equals("Quotes")
                                || st.groupName.equals("Quotes2")
                                || st.groupName.equals("Check List")) {
                            st.sortScore -= 3;
                        }
                        lists.get(i + 1).add(st);
                    }
                }
            }

        }

        // Each TreeSet orders its bucket by SingleTemplate's natural ordering. Two entries that
        // compare as equal collapse into one, so a bucket can come out shorter than the list it
        // was built from.
        TreeSet<SingleTemplate> one = new TreeSet<>();
        TreeSet<SingleTemplate> two = new TreeSet<>();
        TreeSet<SingleTemplate> three = new TreeSet<>();
        TreeSet<SingleTemplate> four = new TreeSet<>();
        for (SingleTemplate st : lists.get(1)) {
            one.add(st);
        }
        for (SingleTemplate st : lists.get(2)) {
            two.add(st);
        }
        for (SingleTemplate st : lists.get(3)) {
            three.add(st);
        }
        for (SingleTemplate st : lists.get(4)) {
            four.add(st);
        }
        // Each bucket is replaced by its sorted copy, so callers and the saved files see the
        // ranked order.
        lists.put(1, new ArrayList<>(one));
        lists.put(2, new ArrayList<>(two));
        lists.put(3, new ArrayList<>(three));
        lists.put(4, new ArrayList<>(four));

        // These four files are what getFrameTemplates reads on later calls, instead of parsing
        // every template again.
        UserDataManager.getInstance().saveToFile(lists.get(1), String.format("user_saved_score_sort_template%s.json", 1));
        UserDataManager.getInstance().saveToFile(lists.get(2), String.format("user_saved_score_sort_template%s.json", 2));
        UserDataManager.getInstance().saveToFile(lists.get(3), String.format("user_saved_score_sort_template%s.json", 3));
        UserDataManager.getInstance().saveToFile(lists.get(4), String.format("user_saved_score_sort_template%s.json", 4));
    }

    /**
     * The private constructor runs on the first call. So the first caller also triggers
     * initDefaults, including the possible background rebuild.
     */
    public static TemplateManager getInstance() {
        if (instance == null) {
            synchronized (TemplateManager.class) {
                if (instance == null) {
                    instance = new TemplateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a synthetic category with id Integer.MAX_VALUE that lists every normal-group
     * template. The groups are in shuffled order, and each group keeps its own template order.
     * Returns null when the group list did not parse.
     */
    private StoryCategory buildAllTemplatesCategory() {
        List<TemplateGroup> templateGroups = getTemplateGroups();
        if (templateGroups != null) {
            StoryCategory allStoryCategory = new StoryCategory();
            allStoryCategory.categoryId = Integer.MAX_VALUE;
            allStoryCategory.categoryName = "All Templates";
            allStoryCategory.templateIds = new ArrayList<>();
            // Shuffles a copy, so the cached templateGroups list keeps the order from the file.
            List<TemplateGroup> groups = new ArrayList<>(templateGroups);
            Collections.shuffle(groups);
            for (TemplateGroup group : groups) {
                if (group != null && group.templateIds != null) {
                    allStoryCategory.templateIds.addAll(group.templateIds);
                }
            }
            return allStoryCategory;
        }
        return null;
    }

    /**
     * If the asset parses to null, the field stays null and the next call parses the file again.
     * The same holds for the other lazy getters here.
     */
    public FramesFeaturesModel getFeaturesModel() {
        if (framesFeatures == null) {
            framesFeatures = JSON.parseObject(FileUtil.readAssetAsString(FRAME_NUM_FEATURES_FILE), FramesFeaturesModel.class);
        }
        return framesFeatures;
    }

    public List<Tutorial> getTutorials() {
        if (tutorials == null) {
            tutorials = JSON.parseArray(FileUtil.readAssetAsString(TUTORIALS_FILE), Tutorial.class);
        }
        return tutorials;
    }

    /**
     * A non-empty user_frame_num.json in the app's files directory takes precedence. A missing or
     * empty file falls back to the bundled frame_num_config.json.
     */
    public FramesModel getFramesModel() {
        if (framesModel == null) {
            String content = null;
            File file = new File(AppContextHolder.context.getFilesDir(), "user_frame_num.json");
            if (file.exists()) {
                content = FileUtil.readFileAsString(file.getPath());
            }
            if (TextUtils.isEmpty(content)) {
                content = FileUtil.readAssetAsString(FRAME_NUM_CONFIG_FILE);
            }
            framesModel = JSON.parseObject(content, FramesModel.class);
        }
        return framesModel;
    }

    public UpdateGuide getUpdateGuide() {
        if (updateGuide == null) {
            updateGuide = JSON.parseObject(FileUtil.readAssetAsString(TEMPLATE_UPDATE_GUIDE_FILE), UpdateGuide.class);
        }
        return updateGuide;
    }

    /**
     * Returns a new list on every call, so callers may modify it without affecting other callers.
     */
    public List<String> getFilterCategoryNames() {
        List<String> list = new ArrayList<>();
        list.clear();
        list.add("Minimal");
        list.add("Indonesia");
        list.add("Marketing");
        return list;
    }

    public List<HighlightBackGroup> getHighlightBackGroups() {
        if (highlightBackGroups == null) {
            highlightBackGroups = JSON.parseArray(FileUtil.readAssetAsString(HIGHLIGHT_BACKGROUND_FILE), HighlightBackGroup.class);
        }
        return highlightBackGroups;
    }

    public List<Integer> getVipTemplateIds() {
        if (vipTemplates == null) {
            vipTemplates = JSON.parseArray(FileUtil.readAssetAsString(VIP_TEMPLATE_FILE), Integer.class);
        }
        return vipTemplates;
    }

    /**
     * Searches the highlight groups (highlight_group.json), not the normal ones, and returns the
     * first group in file order with this id. getHighlightGroup(int) forwards here.
     */
    public TemplateGroup getGroupById(int groupId) {
        for (TemplateGroup group : getHighlightGroups()) {
            if (group.groupId == groupId) {
                return group;
            }
        }
        return null;
    }

    /**
     * Searches the highlight groups by exact, case-sensitive name. Every group in that file must
     * have a non-null groupName.
     */
    public TemplateGroup getGroupByName(String groupName) {
        for (TemplateGroup group : getHighlightGroups()) {
            if (group.groupName.equals(groupName)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Returns true only when the manufacturer is "samsung" (ignoring case) and Build.MODEL occurs
     * as a substring of a listed entry. For example, "SM-J610F" matches its own entry. A null or
     * empty model or manufacturer gives false.
     */
    public boolean isVideoResolutionLimited() {
        String model = android.os.Build.MODEL;// 手机型号
        String manufacturer = Build.MANUFACTURER;// 设备品牌
        if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(manufacturer)) {
            if (manufacturer.equalsIgnoreCase("samsung")) {
                for (String samsungModel : SAMSUNG_MODELS) {
                    if (samsungModel.contains(model)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Searches the highlight groups and returns the first one whose templateIds contains the id.
     */
    public TemplateGroup getGroupByTemplateId(int templateId) {
        for (TemplateGroup group : getHighlightGroups()) {
            if (group.templateIds.contains(templateId)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Checks only the normal groups, so a template that is not in any normal group is reported as
     * unlocked. A template is locked when its group has a non-empty product id that
     * DataManager.isVipProduct does not accept. For example, a group with an empty product id is
     * never locked.
     */
    public boolean isTemplateLocked(int templateId) {
        TemplateGroup group = getInstance().getTemplateGroupByTemplateId(templateId);
        if (group == null) {
            return false;
        }
        String productIdentifier = group.productIdentifier;
        return !TextUtils.isEmpty(productIdentifier) && !DataManager.getInstance().isVipProduct(productIdentifier);
    }

    public List<TemplateGroup> getHighlightGroups() {
        if (highlightGroups == null) {
            highlightGroups = JSON.parseArray(FileUtil.readAssetAsString(HIGHLIGHT_GROUP_FILE), TemplateGroup.class);
        }
        return highlightGroups;
    }

    /**
     * Returns null until getTemplates() has filled the cache. Each call builds fresh copies
     * scored as the cached score plus a new random amount, with the Quotes penalty applied again.
     * Scores therefore drift from the cached ones and the order differs per call.
     */
    public List<SingleTemplate> getSortedTemplates() {
        if (allTemplates == null) {
            return null;
        } else {
            // Each call builds new SingleTemplate copies in a new TreeSet. The cached list
            // returned by getTemplates keeps its own order and scores.
            TreeSet<SingleTemplate> sets = new TreeSet<>();
            for (SingleTemplate st : getTemplates()) {
                SingleTemplate singleTemplate = new SingleTemplate();
                if (TextUtils.isEmpty(st.sku)) {
                    singleTemplate.sortScore += 0;
                }
                singleTemplate.sortScore += st.sortScore;
                singleTemplate.sortScore += RandomUtils.randomInt(0, 10);
                singleTemplate.templateId = st.templateId;
                singleTemplate.groupName = st.groupName;
                singleTemplate.sku = st.sku;
                singleTemplate.isAnimation = st.isAnimation;
                singleTemplate.isHighlight = st.isHighlight;
                if (singleTemplate.groupName.equals("Quotes")
                        || singleTemplate.groupName.equals("Quotes2")
                        || singleTemplate.groupName.equals("Check List")) {
                    singleTemplate.sortScore -= 3;
                }
                sets.add(singleTemplate);
            }
            return new ArrayList<>(sets);
        }
    }

    /**
     * Any exception, including a missing highlight<id>.json asset, gives null.
     */
    public HighlightHomeStoryCover getHomeStoryCover(int id) {
        HighlightHomeStoryCover homeStoryCover = null;
        try {
            homeStoryCover = JSON.parseObject(FileUtil.readAssetAsString("config/highlight_template/highlight" + id + ".json"), HighlightHomeStoryCover.class);
        } catch (Exception e) {
        }
        return homeStoryCover;
    }

    /**
     * Returns false when the update guide or its guide list is absent. Returns true when no guide
     * keys have been stored yet, or when any guide's name is not among the stored keys. For
     * example, stored keys {a} and guides a and b give true. The loop does not stop at the first
     * unseen guide, which does not change the result.
     */
    public boolean hasTemplateUpdate() {
        UpdateGuide updateGuide = getUpdateGuide();
        boolean b = false;
        if (updateGuide == null || updateGuide.templateUpdateGuides == null) {
            b = false;
        } else {
            Set<String> updateGuideKeys = UserDataManager.getInstance().getUpdateGuideKeys();
            if (!updateGuideKeys.isEmpty()) {
                for (TemplateUpdateGuide guide : updateGuide.templateUpdateGuides) {
                    if (!updateGuideKeys.contains(guide.name)) {
                        b = true;
                    }
                }
            } else {
                b = true;
            }
        }
        return b;
    }

    public List<HighlightStore> getHighlightStores() {
        if (highlightStores == null) {
            highlightStores = JSON.parseArray(FileUtil.readAssetAsString(HIGHLIGHT_STORE_FILE), HighlightStore.class);
        }
        return highlightStores;
    }

    /**
     * Returns "" when the store list did not parse or no store has this exact name. Otherwise it
     * returns the first match's purchaseId as stored.
     */
    public String getHighlightPurchaseId(String className) {
        if (highlightStores == null) {
            getHighlightStores();
        }
        if (highlightStores == null) {
            return "";
        }
        for (HighlightStore highlightStore : highlightStores) {
            if (highlightStore != null
                    && !TextUtils.isEmpty(highlightStore.name) && highlightStore.name.equals(className)) {
                return highlightStore.purchaseId;
            }
        }
        return "";
    }

    /**
     * The url is read as a file path with readFileAsString, not as an asset. Any read or parse
     * failure gives null.
     */
    public NewHighlightTemplate parseHighlightTemplate(String url) {
        NewHighlightTemplate newHighlightTemplate = null;
        try {
            newHighlightTemplate = JSON.parseObject(FileUtil.readFileAsString(url), NewHighlightTemplate.class);
        } catch (Exception e) {
        }
        return newHighlightTemplate;
    }

    public List<TemplateStyle> getTemplateStyles() {
        if (templateStyles == null) {
            templateStyles = JSON.parseArray(FileUtil.readAssetAsString(TEMPLATE_STYLE_FILE), TemplateStyle.class);
        }
        return templateStyles;
    }

    public List<SearchWordModel> getMoreSearchWords() {
        if (moreSearchWords == null) {
            moreSearchWords = JSON.parseArray(FileUtil.readAssetAsString(MORE_AC_SEARCH_KEYWORD_FILE), SearchWordModel.class);
        }
        return moreSearchWords;
    }

    /**
     * Parses once, then sets each filter's parentName to its list's categoryName. Because the
     * result is cached, this tagging happens only once. Every FilterList must have a non-null
     * filters list.
     */
    public List<FilterList> getFilterLists() {
        if (filterLists == null) {
            filterLists = JSON.parseArray(FileUtil.readAssetAsString(FILTER_LIST_FILE), FilterList.class);
            if (filterLists != null) {
                for (FilterList fl : filterLists) {
                    for (FilterList.Filter f : fl.filters) {
                        f.parentName = fl.categoryName;
                    }
                }
            }
        }
        return filterLists;
    }

    /**
     * Returns the live list, which stays empty unless getTemplateGroupSort has found a user order
     * file.
     */
    public List<Integer> getExtraTemplateIds() {
        return extraTemplateIds;
    }

    public NewGroupsSortModel getNewGroupsSort() {
        if (newGroupsSort == null) {
            newGroupsSort = JSON.parseObject(FileUtil.readAssetAsString(NEW_GROUPS_SORT_FILE), NewGroupsSortModel.class);
        }
        return newGroupsSort;
    }

    public List<Integer> getNoUseColorPaletteTemplates() {
        if (noUseColorPaletteTemplates == null) {
            noUseColorPaletteTemplates = JSON.parseArray(FileUtil.readAssetAsString(NO_USE_COLOR_PALETTE_FILE), Integer.class);
        }
        return noUseColorPaletteTemplates;
    }

    /**
     * The returned instance is shared with getFilterByName, so changes made to it show up for
     * every caller.
     */
    public FilterList.Filter getDefaultFilter() {
        return noneFilter;
    }

    public List<Filter> getFilters() {
        if (filters == null) {
            filters = JSON.parseArray(FileUtil.readAssetAsString(FILTER_FILE), Filter.class);
        }
        return filters;
    }

    public List<OnlySubTemplate> getOnlySubTemplates() {
        if (onlySubTemplates == null) {
            onlySubTemplates = JSON.parseArray(FileUtil.readAssetAsString(ONLY_SUB_TEMPLATES_FILE), OnlySubTemplate.class);
        }
        return onlySubTemplates;
    }

    /**
     * Inserts the custom-colour background at index 0 only on the first call. If the asset does
     * not parse, the result holds just that one entry.
     */
    public List<PresetBackground> getPresetBackgrounds() {
        if (presetBackgrounds == null) {
            presetBackgrounds = JSON.parseArray(FileUtil.readAssetAsString(PRESET_BACKGROUND_FILE), PresetBackground.class);
            if (presetBackgrounds == null) {
                presetBackgrounds = new ArrayList<>();
            }
            presetBackgrounds.add(0, getCustomColorBackground());
        }
        return presetBackgrounds;
    }

    /**
     * Returns null when no normal group holds the template. An empty or null product id is what
     * isTemplateLocked treats as free.
     */
    @Nullable
    public String getProductIdentifier(int templateId) {
        TemplateGroup group = getTemplateGroupByTemplateId(templateId);
        return group == null ? null : group.productIdentifier;
    }

    /**
     * Collects the template ids of every normal group except groupId, and shuffles them anew on
     * every call. A template listed in several other groups appears once for each of them.
     */
    public List<Integer> getSeeAllTemplateIds(int groupId) {
        List<Integer> removed = new ArrayList<>();
        List<TemplateGroup> tempGroups = getTemplateGroups();
        for (TemplateGroup templateGroup : tempGroups) {
            if (templateGroup.groupId != groupId) {
                removed.addAll(templateGroup.templateIds);
            }
        }
        Collections.shuffle(removed);
        return removed;
    }

    public List<SearchWordModel> getSearchWords() {
        if (searchWords == null) {
            searchWords = JSON.parseArray(FileUtil.readAssetAsString(SEARCH_KEYWORD_FILE), SearchWordModel.class);
        }
        return searchWords;
    }

    /**
     * A category is colourable when its first sticker's noColor flag is false. Each group's
     * stickers list must be non-empty. An unknown category gives false.
     */
    public boolean isStickerCategoryColorable(String categoryName) {
        for (StickerGroup stickerGroup : getStickerGroups()) {
            if (stickerGroup.categoryName.equals(categoryName)) {
                return !stickerGroup.stickers.get(0).noColor;
            }
        }
        return false;
    }

    /**
     * Builds the tables for photo counts 1 to 4 on the first call, parsing each template file once
     * per count. A photoNum outside 1 to 4 gets null back from SparseArray.get.
     */
    public List<SelectTemplateGroup> getSelectTemplateGroups(int photoNum) {
        if (selectTemplateGroups == null) {
            selectTemplateGroups = new SparseArray<>();
            selectTemplateGroups.put(1, new ArrayList<>());
            selectTemplateGroups.put(2, new ArrayList<>());
            selectTemplateGroups.put(3, new ArrayList<>());
            selectTemplateGroups.put(4, new ArrayList<>());
            for (int i = 0; i < selectTemplateGroups.size(); i++) {
                List<TemplateGroup> templateGroups = new ArrayList<>();
                List<TemplateGroup> tempGroups = getTemplateGroups();
                for (TemplateGroup templateGroup : tempGroups) {
                    SelectTemplateGroup group = new SelectTemplateGroup();
                    group.groupId = templateGroup.groupId;
                    group.groupName = templateGroup.groupName;
                    group.purchaseSku = templateGroup.productIdentifier;
                    group.isNew = templateGroup.isWeekNew;
                    group.templateIds = new ArrayList<>();
                    for (int id : templateGroup.templateIds) {
                        Template temp1 = TemplateJsonParser.parseTemplate("config/template/Template" + id + ".json", true);
                        if (temp1 == null || temp1.elements == null) {
                            continue;
                        }
                        int photoNum2 = 0;
                        for (BaseElement element : temp1.elements) {
                            if (element instanceof MediaElement) {
                                photoNum2 += 1;
                            }
                        }
                        if (photoNum2 == i + 1) {
                            group.templateIds.add(id);
                        }
                    }
                    // Groups with no template of this photo count are left out of the table for
                    // that count.
                    if (group.templateIds.size() > 0) {
                        selectTemplateGroups.get(i + 1).add(group);
                    }
                }
            }
        }
        return selectTemplateGroups.get(photoNum);
    }

    /**
     * With a user order file, group ids from getCachedGroups that the file lacks are inserted at
     * index 3. For example, user order [5, 2, 9, 7] with style groups {2, 5, 7, 9, 11} becomes [5,
     * 2, 9, 11, 7]. The saved order must have at least three entries for addAll(3, ...) to
     * succeed. Without the file, the order is the HashSet's iteration order.
     */
    public List<Integer> getTemplateGroupSort() {
        if (templateGroupSortUser == null) {
            File file = new File(AppContextHolder.context.getFilesDir(), "user_template_group_sort.json");
            if (file.exists()) {
                templateGroupSortUser = JSON.parseArray(FileUtil.readFileAsString(file.getPath()), Integer.class);

                for (int id : getCachedGroups()) {
                    if (!templateGroupSortUser.contains(id)) {
                        // Each id added here is also exposed through getExtraTemplateIds.
                        extraTemplateIds.add(id);
                    }
                }
                //用户排序中没有的分组插在第3位
                templateGroupSortUser.addAll(3, extraTemplateIds);
            } else {
                templateGroupSortUser = new ArrayList<>();
                templateGroupSortUser.addAll(getCachedGroups());
            }
        }
        return templateGroupSortUser;
    }

    /**
     * The union is built again if the set is found empty, for example when every style's list was
     * empty on an earlier call. Callers receive the live set.
     */
    public Set<Integer> getCachedGroups() {
        if (styleGroupIds == null) {
            styleGroupIds = new HashSet<>();
            for (TemplateStyle templateStyle : getTemplateStyles()) {
                styleGroupIds.addAll(templateStyle.groupIds);
            }
        } else if (styleGroupIds.isEmpty()) {
            for (TemplateStyle templateStyle : getTemplateStyles()) {
                styleGroupIds.addAll(templateStyle.groupIds);
            }
        }
        return styleGroupIds;
    }

    /**
     * Uses the saved buckets only when all four are present and non-empty. If any one is missing,
     * all four are rebuilt synchronously by buildSortTemplateArrays, which first clears whatever
     * was already loaded. A photoNum outside 1 to 4 gives null.
     */
    public List<SingleTemplate> getFrameTemplates(int photoNum) {
        if (highlightSingleTemplates == null) {
            highlightSingleTemplates = new SparseArray<>();
            boolean hasSaved = true;
            for (int i = 0; i < 4; i++) {
                List<SingleTemplate> savedTemplates = UserDataManager.getInstance().getSavedScoreSortTemplates(i + 1);
                if (savedTemplates != null && !savedTemplates.isEmpty()) {
                    highlightSingleTemplates.put(i + 1, savedTemplates);
                } else {
                    hasSaved = false;
                    break;
                }
            }

            if (!hasSaved) {
                buildSortTemplateArrays(highlightSingleTemplates);
            }
        }
        return highlightSingleTemplates.get(photoNum);
    }

    /**
     * Maps store name to purchaseId. When two stores share a name, the one later in the file wins.
     */
    public Map<String, String> getUnlockIdMap() {
        if (storePurchaseMap == null) {
            storePurchaseMap = new HashMap<>();
            List<Store> stores = getStores();
            if (stores != null && !stores.isEmpty()) {
                for (Store s : stores) {
                    storePurchaseMap.put(s.name, s.purchaseId);
                }
            }
        }
        return storePurchaseMap;
    }

    /**
     * Searches the animated groups (animated_group.json). getAnimatedGroup(int) forwards here.
     */
    public TemplateGroup getHighlightGroupById(int groupId) {
        for (TemplateGroup group : getAnimatedGroups()) {
            if (group.groupId == groupId) {
                return group;
            }
        }
        return null;
    }

    public List<StickerFx> getFxDatasSecond() {
        if (stickerColors == null) {
            stickerColors = JSON.parseArray(FileUtil.readAssetAsString(STICKER_COLOR_FILE), StickerFx.class);
        }
        return stickerColors;
    }

    /**
     * Searches the animated groups by exact name. getAnimatedGroup(String) and findGroupByName use
     * it.
     */
    public TemplateGroup getHighlightGroupByName(String groupName) {
        for (TemplateGroup group : getAnimatedGroups()) {
            if (group.groupName.equals(groupName)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Matches the fx name ignoring case and returns the first hit. Every entry's fx must be
     * non-null.
     */
    public StickerFx getStickerFx(String fx) {
        for (StickerFx stickerFx : getFxDatas()) {
            if (stickerFx.fx.equalsIgnoreCase(fx)) {
                return stickerFx;
            }
        }
        return null;
    }

    public TemplateGroup getHighlightGroupByTemplateId(int templateId) {
        for (TemplateGroup group : getAnimatedGroups()) {
            if (group.templateIds.contains(templateId)) {
                return group;
            }
        }
        return null;
    }

    public List<String> getFxCategoryNames() {
        if (stickerFxCategories == null) {
            stickerFxCategories = JSON.parseArray(FileUtil.readAssetAsString(STICKER_FX_CATEGORY_FILE), String.class);
        }
        return stickerFxCategories;
    }

    public List<TemplateGroup> getAnimatedGroups() {
        if (animatedGroups == null) {
            animatedGroups = JSON.parseArray(FileUtil.readAssetAsString(ANIMATED_GROUP_FILE), TemplateGroup.class);
        }
        return animatedGroups;
    }

    public List<StickerFx> getFxDatas() {
        if (stickerFxList == null) {
            stickerFxList = JSON.parseArray(FileUtil.readAssetAsString(STICKER_FX_FILE), StickerFx.class);
        }
        return stickerFxList;
    }

    /**
     * Not cached: each call reads and parses the file again. The path is relative to
     * config/highlightback/.
     */
    public HighlightBackGroup getHighlightBackGroup(String assetPath) {
        return JSON.parseObject(FileUtil.readAssetAsString("config/highlightback/" + assetPath), HighlightBackGroup.class);
    }

    public List<StickerGroup> getStickerGroups() {
        if (stickerGroups == null) {
            stickerGroups = JSON.parseArray(FileUtil.readAssetAsString(HIGHLIGHT_STICKER_FILE), StickerGroup.class);
        }
        return stickerGroups;
    }

    public BusinessModel getBusinessModel(String name) {
        for (BusinessModel businessModel : getBusinessModels()) {
            if (businessModel.name.equalsIgnoreCase(name)) {
                return businessModel;
            }
        }
        return null;
    }

    /**
     * Not cached. The path is relative to config/highlightsticker/.
     */
    public List<StickerGroup> parseStickerGroups(String assetPath) {
        return JSON.parseArray(FileUtil.readAssetAsString("config/highlightsticker/" + assetPath), StickerGroup.class);
    }

    public List<BusinessModel> getBusinessModels() {
        if (businessModels == null) {
            businessModels = JSON.parseArray(FileUtil.readAssetAsString(BUSINESS_CONFIG_FILE), BusinessModel.class);
        }
        return businessModels;
    }

    public Store getStoreByName(String name) {
        for (Store store : getStores()) {
            if (store.name.equalsIgnoreCase(name)) {
                return store;
            }
        }
        return null;
    }

    public List<Integer> getNoChangeHueTemplates() {
        if (noChangeHueTemplates == null) {
            noChangeHueTemplates = JSON.parseArray(FileUtil.readAssetAsString(NO_CHANGE_HUE_FILE), Integer.class);
        }
        return noChangeHueTemplates;
    }

    public List<String> getFilterPreviews() {
        if (storeFilterPreviews == null) {
            storeFilterPreviews = JSON.parseArray(FileUtil.readAssetAsString(STORE_FILTER_PREVIEW_FILE), String.class);
        }
        return storeFilterPreviews;
    }

    /**
     * Fills the cache first, so the synthetic "All Templates" category can be found under
     * Integer.MAX_VALUE.
     */
    public StoryCategory getStoryCategoryById(int categoryId) {
        if (storyCategories == null) {
            getStoryCategories();
        }
        if (storyCategories != null && storyCategories.size() > 0) {
            for (StoryCategory storyCategory : storyCategories) {
                if (storyCategory.categoryId == categoryId) {
                    return storyCategory;
                }
            }
        }
        return null;
    }

    public List<String> getFontFxPreviews() {
        if (storeFontPreviews == null) {
            storeFontPreviews = JSON.parseArray(FileUtil.readAssetAsString(STORE_FONT_PREVIEW_FILE), String.class);
        }
        return storeFontPreviews;
    }

    /**
     * Merges the four photo-count buckets and the highlight and animated list, then orders them
     * all through a TreeSet. Entries that compare as equal keep only one copy. The first call may
     * be slow, because getFrameTemplates can rebuild the buckets synchronously.
     */
    public List<SingleTemplate> getTemplates() {
        if (allTemplates == null) {
            allTemplates = new ArrayList<>();
            TreeSet<SingleTemplate> sets = new TreeSet<>();
            allTemplates.addAll(getFrameTemplates(1));
            allTemplates.addAll(getFrameTemplates(2));
            allTemplates.addAll(getFrameTemplates(3));
            allTemplates.addAll(getFrameTemplates(4));
            allTemplates.addAll(buildHighAnimationSortTemplates());
            for (SingleTemplate st : allTemplates) {
                sets.add(st);
            }
            // The merged working list is cleared and replaced by the sorted copy, so the field
            // ends up holding only the ordered, de-duplicated entries.
            allTemplates.clear();
            allTemplates = new ArrayList<>(sets);
        }
        return allTemplates;
    }

    /**
     * Reuses the saved list unless it is missing or empty, or the enter-app count is divisible by
     * 3; in those cases it re-scores and saves. The score is +1 for a group with an empty product
     * id, plus the group's sortScore, plus RandomUtils.randomInt(0, 10). For example, a free group
     * with sortScore 2 that draws 7 scores 10. There is no photo-count bucketing and no Quotes
     * penalty here.
     */
    private List<SingleTemplate> buildHighAnimationSortTemplates() {
        List<SingleTemplate> allTemplates = UserDataManager.getInstance().getSavedScoreHighAnimationTemplates();
        if (allTemplates == null || allTemplates.isEmpty() || DataManager.getInstance().getEnterAppCount() % 3 == 0) {
            allTemplates = new ArrayList<>();
            for (TemplateGroup group : getHighlightGroups()) {
                for (int id : group.templateIds) {
                    SingleTemplate st = new SingleTemplate();
                    if (TextUtils.isEmpty(group.productIdentifier)) {
                        st.sortScore += 1;
                    }
                    st.sortScore += group.sortScore;
                    st.sortScore += RandomUtils.randomInt(0, 10);
                    st.templateId = id;
                    st.groupName = group.groupName;
                    st.sku = group.productIdentifier;
                    st.isAnimation = group.isAnimation;
                    st.isHighlight = group.isHighlight;
                    allTemplates.add(st);
                }
            }
            for (TemplateGroup group : getAnimatedGroups()) {
                for (int id : group.templateIds) {
                    SingleTemplate st = new SingleTemplate();
                    if (TextUtils.isEmpty(group.productIdentifier)) {
                        st.sortScore += 1;
                    }
                    st.sortScore += group.sortScore;
                    st.sortScore += RandomUtils.randomInt(0, 10);
                    st.templateId = id;
                    st.groupName = group.groupName;
                    st.sku = group.productIdentifier;
                    st.isAnimation = group.isAnimation;
                    st.isHighlight = group.isHighlight;
                    allTemplates.add(st);
                }
            }

            UserDataManager.getInstance().saveToFile(allTemplates, "user_saved_score_high_animation_sort_template.json");
        }
        return allTemplates;
    }

    public List<Store> getStores() {
        if (stores == null) {
            stores = JSON.parseArray(FileUtil.readAssetAsString(STORE_FILE), Store.class);
        }
        return stores;
    }

    /**
     * Shares the palette cache with getColorPalettes(). Returns null when no color has the id.
     */
    public ColorPaletteColor getColorById(long colorId) {
        // Scans the palette in file order and returns the first colour with this id. The palette
        // file must parse into a list.
        if (colorPalette == null) {
            colorPalette = JSON.parseArray(FileUtil.readAssetAsString(COLOR_PALETTE_FILE), ColorPaletteColor.class);
        }
        for (ColorPaletteColor color : colorPalette) {
            if (color.colorId == colorId) {
                return color;
            }
        }
        return null;
    }

    public List<StoryArtistModel> getStoryArtists() {
        if (storyArtists == null) {
            storyArtists = JSON.parseArray(FileUtil.readAssetAsString(STORY_ARTISTS_FILE), StoryArtistModel.class);
        }
        return storyArtists;
    }

    public List<ColorPaletteColor> getColorPalettes() {
        if (colorPalette == null) {
            colorPalette = JSON.parseArray(FileUtil.readAssetAsString(COLOR_PALETTE_FILE), ColorPaletteColor.class);
        }
        return colorPalette;
    }

    /**
     * story_category.json must parse into a list, because the synthetic "All Templates" category
     * is appended to it. Since the result is cached, that category's shuffled order is fixed for
     * the life of the singleton.
     */
    public List<StoryCategory> getStoryCategories() {
        if (storyCategories == null) {
            storyCategories = JSON.parseArray(FileUtil.readAssetAsString(STORY_CATEGORY_FILE), StoryCategory.class);
            StoryCategory allTemplates = buildAllTemplatesCategory();
            if (allTemplates != null) {
                storyCategories.add(allTemplates);
            }
        }
        return storyCategories;
    }

    //预设背景颜色，排在自定义颜色之后
    private static final int[] PRESET_COLORS = new int[]{
            0xffffffff, //纯白色
            0xffcdcdcd,
            0xffa8a8a8,
            0xff545454,
            0xffc0c0c0,
            0xff000000, //纯黑色

            0xffff0000, //纯红色
            0xff00ff00, //纯绿色
            0xff0000ff, //纯蓝色
            0xffff00ff, //品
            0xff00ffff, //青
            0xffffff00, //黄

            0xff70db93,
            0xff5c3317,
            0xff9f5f9f,
            0xffb5a642,
            0xffd9d919,
            0xffa67d3d,
            0xff8c7853,
            0xff5f9f9f,
            0xffd98719,
            0xffb87333,
            0xffff7f00,
            0xff42426f,
            0xff2f4f2f,
            0xff4a766e,
            0xff4f4f2f,
            0xff9932cd,
            0xff871f78,
            0xff6b238e,
            0xff2f4f4f,
            0xff97694f,
            0xff7093db,
            0xff855e42,
            0xff856363,

            0xffd19275,
            0xff8e2323,
            0xff238e23,
            0xffcd7f32,
            0xffdbdb70,
            0xff527f76,
            0xff93db70,
            0xff215e21,
            0xff4e2f2f,
            0xff9f9f5f,
            0xffc0d9d9,
            0xff8f8fbd,
            0xffe9c2a6,
            0xff32cd32,
            0xffe47833,
            0xff8e236b,
            0xff32cd99,
            0xff3232cd,
            0xff6b8e23,
            0xffeaeaae,
            0xff9370db,
            0xff426f42,
            0xff7f00ff,
            0xff7fff00,

            0xff70dbdb,
            0xffdb7093,
            0xffa68064,
            0xff2f2f4f,
            0xff23238e,
            0xff4d4dff,
            0xffff6ec7,
            0xff00009c,
            0xffebc79e,
            0xffcfb53b,
            0xffff2400,
            0xffdb70db,
            0xff8fbc8f,
            0xffbc8f8f,
            0xffeaadea,
            0xffd9d9f3,
            0xff5959ab,
            0xff6f4242,
            0xffbc1717,
            0xff238e68,
            0xff6b4226,
            0xff8e6b23,
            0xffe6e8fa,
            0xff3299cc,
            0xff007fff,
            0xffff1cae,
            0xff00ff7f,
            0xff236b8e,
            0xff38b0de,
            0xffdb9370,
            0xffd8bfd8,
            0xffadeaea,
            0xff5c4033,
            0xff4f2f4f,
            0xffcc3299,
            0xffd8d8bf,
            0xff99cc32,
    };

    /**
     * Returns a new object on every call. The first item has type custom_color, followed by one
     * "color" item for each PRESET_COLORS entry, in array order, formatted by
     * ColorUtils.toHexStringWithHash.
     */
    public PresetBackground getCustomColorBackground() {
        PresetBackground presetBackground = new PresetBackground();
        presetBackground.title = "Color";
        presetBackground.items = new ArrayList<>();
        PresetBackgroundItem item1 = new PresetBackgroundItem();
        item1.type = "custom_color";
        presetBackground.items.add(item1);

        for (int color : PRESET_COLORS) {
            PresetBackgroundItem item = new PresetBackgroundItem();
            item.type = "color";
            item.color = ColorUtils.toHexStringWithHash(color);
            presetBackground.items.add(item);
        }
        return presetBackground;
    }

    /**
     * Lists the name of every style whose groupIds contains this group, in style file order. An
     * empty list means no style claims the group.
     */
    public List<String> getStyleNamesForGroup(int groupId) {
        List<String> styles = new ArrayList<>();
        for (TemplateStyle templateStyle : getTemplateStyles()) {
            if (templateStyle.groupIds.contains(groupId)) {
                styles.add(templateStyle.styleName);
            }
        }
        return styles;
    }

    /**
     * Memoizes one index for each (indexKey, groupId) pair. A new pair receives the number of
     * pairs for this group already recorded across all keys. For example, group 7 first asked
     * under "a" gets 0, then under "b" gets 1, and "a" again still returns 0.
     */
    public int getGroupIndex(String indexKey, int groupId) {
        if (coverModels == null) {
            coverModels = new HashMap<>();
        }
        if (!coverModels.containsKey(indexKey)) {
            coverModels.put(indexKey, new ArrayList<>());
        }
        List<CoverModel> covers = coverModels.get(indexKey);
        // This is always non-null here, because a missing key was given an empty list just above.
        if (covers != null) {
            for (CoverModel model : covers) {
                if (model.groupId == groupId) {
                    return model.index;
                }
            }
            // The count runs before the new model is added, so the first pair recorded for a group
            // gets index 0.
            int index = 0;
            for (List<CoverModel> models : coverModels.values()) {
                for (CoverModel model : models) {
                    if (model.groupId == groupId) {
                        ++index;
                    }
                }
            }
            CoverModel model = new CoverModel();
            model.groupId = groupId;
            model.index = index;
            covers.add(model);
            return index;
        }
        return 0;
    }

    public TemplateGroup getTemplateGroupById(int groupId) {
        for (TemplateGroup group : getTemplateGroups()) {
            if (group.groupId == groupId) {
                return group;
            }
        }
        return null;
    }

    /**
     * A null or empty name, "none" in any case, or an unknown name all give the shared noneFilter.
     * Other names match case-insensitively against the filters of getFilterLists.
     */
    public FilterList.Filter getFilterByName(String name) {
        if (TextUtils.isEmpty(name) || name.equalsIgnoreCase("none")) {
            return noneFilter;
        }
        List<FilterList> filterLists = getFilterLists();
        if (filterLists != null) {
            for (FilterList filterList : filterLists) {
                for (FilterList.Filter filter : filterList.filters) {
                    if (filter.name.equalsIgnoreCase(name)) {
                        return filter;
                    }
                }
            }
        }
        return noneFilter;
    }

    public TemplateGroup getTemplateGroupByName(String groupName) {
        for (TemplateGroup group : getTemplateGroups()) {
            if (group.groupName.equals(groupName)) {
                return group;
            }
        }
        return null;
    }

    /**
     * filterName must be non-null. "none" and unknown names both map to category 1.
     */
    public int getFilterCategoryId(String filterName) {
        if (filterName.equalsIgnoreCase("none")) {
            return 1;
        }
        List<FilterList> filterLists = getFilterLists();
        if (filterLists != null) {
            for (FilterList filterList : filterLists) {
                for (FilterList.Filter filter : filterList.filters) {
                    if (filter.name.equalsIgnoreCase(filterName)) {
                        return filterList.categoryId;
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Searches the normal groups and returns the first whose templateIds contains the id.
     * isTemplateLocked and getProductIdentifier rely on this.
     */
    public TemplateGroup getTemplateGroupByTemplateId(int templateId) {
        for (TemplateGroup group : getTemplateGroups()) {
            if (group.templateIds.contains(templateId)) {
                return group;
            }
        }
        return null;
    }

    public FontBack getFontBack(String assetFile) {
        for (FontBack fontBack : getFontBacks()) {
            if (fontBack.back.equalsIgnoreCase(assetFile)) {
                return fontBack;
            }
        }
        return null;
    }

    /**
     * Does the same search as getTemplateGroupByTemplateId, but reads the field directly after
     * making sure it is filled.
     */
    public TemplateGroup getTemplateGroupOfTemplate(int templateId) {
        if (templateGroups == null) {
            getTemplateGroups();
        }
        for (TemplateGroup group : templateGroups) {
            if (group.templateIds.contains(templateId)) {
                return group;
            }
        }
        return null;
    }

    public List<FontBack> getFontBacks() {
        if (fontBackList == null) {
            fontBackList = JSON.parseArray(FileUtil.readAssetAsString(FONT_BACK_FILE), FontBack.class);
        }
        return fontBackList;
    }

    /**
     * The default group order from the asset. getTemplateGroupSort keeps the user's order
     * separately.
     */
    public List<Integer> getGroupOrder() {
        if (templateGroupSort == null) {
            templateGroupSort = JSON.parseArray(FileUtil.readAssetAsString(TEMPLATE_GROUP_SORT_FILE), Integer.class);
        }
        return templateGroupSort;
    }

    public FontFx getFontFx(String fxName) {
        for (FontFx fontFx : getFontFxList()) {
            if (fontFx.fx.equalsIgnoreCase(fxName)) {
                return fontFx;
            }
        }
        return null;
    }

    public List<TemplateGroup> getTemplateGroups() {
        if (templateGroups == null) {
            templateGroups = JSON.parseArray(FileUtil.readAssetAsString(TEMPLATE_GROUP_FILE), TemplateGroup.class);
        }
        return templateGroups;
    }

    public List<FontFx> getFontFxList() {
        if (fontFxList == null) {
            fontFxList = JSON.parseArray(FileUtil.readAssetAsString(FONT_FX_FILE), FontFx.class);
        }
        return fontFxList;
    }

    /**
     * Keeps metadata entries whose mediaNum equals the argument, in file order. When
     * excludeDynamic is true, every template in the metadata must belong to a normal group,
     * because its group's isDynamic flag is read.
     */
    public List<Integer> getTemplateIds(int mediaNum, boolean excludeDynamic) {
        if (templateMetadata == null) {
            templateMetadata = JSON.parseArray(FileUtil.readAssetAsString(TEMPLATE_METADATA_FILE), TemplateObject.class);
        }
        List<Integer> ids = new ArrayList<>();
        for (TemplateObject templateObject : templateMetadata) {
            if (excludeDynamic && getTemplateGroupOfTemplate(templateObject.id).isDynamic) {
                continue;
            }
            if (mediaNum != templateObject.metadata.mediaNum)
                continue;
            ids.add(templateObject.id);
        }
        return ids;
    }

    /**
     * The file name comes from the R.string.font_config resource, resolved once in the static
     * initializer.
     */
    public List<String> getFontList() {
        if (fontConfigs == null) {
            fontConfigs = JSON.parseArray(FileUtil.readAssetAsString(FONT_CONFIG_FILE), String.class);
        }
        return fontConfigs;
    }

    /**
     * Shares the metadata cache with getTemplateIds. Unknown ids give null.
     */
    public TemplateMetadata getTemplateMetadata(int templateId) {
        if (templateMetadata == null) {
            templateMetadata = JSON.parseArray(FileUtil.readAssetAsString(TEMPLATE_METADATA_FILE), TemplateObject.class);
        }
        for (TemplateObject templateObject : templateMetadata) {
            if (templateObject.id == templateId) {
                return templateObject.metadata;
            }
        }
        return null;
    }

    public List<StickerGroup> getFrameStickerGroups() {
        if (frameStickerGroups == null) {
            frameStickerGroups = JSON.parseArray(FileUtil.readAssetAsString(HIGHLIGHT_FRAME_STICKER_FILE), StickerGroup.class);
        }
        return frameStickerGroups;
    }

    public List<String> getTextColors() {
        if (textColors == null) {
            textColors = JSON.parseArray(FileUtil.readAssetAsString(TEXT_COLOR_FILE), String.class);
        }
        return textColors;
    }

    // ---- the lookups under the names their callers use ----

    /**
     * The normal group holding this template.
     */
    public TemplateGroup getTemplateGroup(int templateId) {
        return getTemplateGroupByTemplateId(templateId);
    }

    /**
     * Same lookup as getNormalGroup(String): the normal groups by exact name.
     */
    public TemplateGroup getTemplateGroup(String groupName) {
        return getTemplateGroupByName(groupName);
    }

    public TemplateGroup getNormalGroup(String groupName) {
        return getTemplateGroupByName(groupName);
    }

    /**
     * The normal group with this group id.
     */
    public TemplateGroup getNormalGroup(int groupId) {
        return getTemplateGroupById(groupId);
    }

    /**
     * Forwards to getGroupByName, which searches the highlight groups.
     */
    public TemplateGroup getHighlightGroup(String groupName) {
        return getGroupByName(groupName);
    }

    /**
     * The highlight group with this group id.
     */
    public TemplateGroup getHighlightGroup(int groupId) {
        return getGroupById(groupId);
    }

    /**
     * Forwards to getHighlightGroupByName, which, despite its name, searches the animated groups.
     */
    public TemplateGroup getAnimatedGroup(String groupName) {
        return getHighlightGroupByName(groupName);
    }

    /**
     * The animated group with this group id.
     */
    public TemplateGroup getAnimatedGroup(int groupId) {
        return getHighlightGroupById(groupId);
    }

    /**
     * A group of any kind by name: normal groups first, then highlight, then animated ones.
     */
    public TemplateGroup findGroupByName(String groupName) {
        // The first match wins, so a name shared by a normal group and a highlight group resolves
        // to the normal one.
        TemplateGroup group = getTemplateGroupByName(groupName);
        if (group == null) {
            group = getGroupByName(groupName);
        }
        if (group == null) {
            group = getHighlightGroupByName(groupName);
        }
        return group;
    }

    /**
     * Drops the cached template list and builds it again.
     */
    public List<SingleTemplate> reloadTemplates() {
        // Only the merged list is dropped. The photo-count buckets stay cached, and the highlight
        // and animated list is read from its saved file again, or re-scored when the enter-app
        // count is divisible by 3.
        allTemplates = null;
        return getTemplates();
    }

    /**
     * The ids of the normal groups marked new.
     */
    public List<Integer> getNewGroupIds() {
        // A group counts as new when either isNew or isWeekNew is set. The ids follow the
        // normal-group file order.
        List<Integer> ids = new ArrayList<>();
        List<TemplateGroup> groups = getTemplateGroups();
        if (groups != null) {
            for (TemplateGroup group : groups) {
                if (group.isNew || group.isWeekNew) {
                    ids.add(group.groupId);
                }
            }
        }
        return ids;
    }

    /**
     * Group name to product id, over the normal, highlight and animated groups.
     */
    public Map<String, String> getGroupProductIds() {
        // The lists are written in the order normal, highlight, animated, so a later list
        // overwrites a shared group name. For example, a name present in both the normal and
        // animated files maps to the animated group's product id.
        Map<String, String> map = new HashMap<>();
        List<List<TemplateGroup>> all = new ArrayList<>();
        all.add(getTemplateGroups());
        all.add(getHighlightGroups());
        all.add(getAnimatedGroups());
        for (List<TemplateGroup> groups : all) {
            if (groups == null) {
                continue;
            }
            for (TemplateGroup group : groups) {
                map.put(group.groupName, group.productIdentifier);
            }
        }
        return map;
    }

    /**
     * Returns false when vip_template.json does not parse.
     */
    public boolean isVipTemplate(int templateId) {
        List<Integer> ids = getVipTemplateIds();
        return ids != null && ids.contains(templateId);
    }

    /**
     * The product id of the highlight sticker group with this category name; null for none.
     */
    public String getStickerGroupProductId(String categoryName) {
        // Matches the exact category name and returns the first group's productIdentifier. An
        // unknown category gives null.
        List<StickerGroup> groups = getStickerGroups();
        if (groups != null) {
            for (StickerGroup group : groups) {
                if (group.categoryName != null && group.categoryName.equals(categoryName)) {
                    return group.productIdentifier;
                }
            }
        }
        return null;
    }

    /**
     * Reads the home screen's configs ahead of their first use.
     */
    public void preloadConfigs() {
        // getStoryCategories relies on the normal groups for its synthetic category, so they are
        // loaded first.
        getTemplateGroups();
        getHighlightGroups();
        getAnimatedGroups();
        getStoryCategories();
        getTemplateStyles();
        getStores();
    }

    /**
     * A highlight sticker group can be used when it needs no purchase or the user has it.
     */
    public boolean isGroupAvailable(String categoryName) {
        // An unknown category yields a null product id and therefore counts as available.
        String productId = getStickerGroupProductId(categoryName);
        return TextUtils.isEmpty(productId) || DataManager.getInstance().isVipProduct(productId);
    }
}
