/*
 * Serves the app's bundled configuration: a lazily created singleton copies video, shader and
 * filter-thumbnail assets to local files, then parses JSON assets on demand and caches most of the
 * parsed lists in fields so later calls reuse them. Construction needs an app context with a files
 * directory; without one, the process is ended. Text animation configs are loaded on a background
 * thread at construction and looked up by id afterwards. loadRateConfig separately fills the fixed
 * tag list, requests the server time, and downloads a remote rate file whose version numbers are
 * compared with the installed version code to set rateProbability and linkageStoryArt.
 */
package app.cache;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.garviria.animatedstory.animation.entity.AnimationCategory;
import com.garviria.animatedstory.animation.entity.AnimationPagerConfig;
import com.garviria.animatedstory.animation.entity.Project;
import com.garviria.animatedstory.animation.entity.TextAnimationConfig;
import com.garviria.animatedstory.attachment.entity.TextSticker;
import com.garviria.animatedstory.bean.ArtStoryTemplate;
import com.garviria.animatedstory.bean.Filter;
import com.garviria.animatedstory.bean.FilterGroup;
import com.garviria.animatedstory.bean.NewTemplateCollection;
import com.garviria.animatedstory.bean.SoundConfig;
import com.garviria.animatedstory.bean.TemplateGroup;
import com.garviria.animatedstory.bean.TextFamily;
import com.garviria.animatedstory.bean.TextFamilyGroup;
import com.garviria.animatedstory.bean.element.BaseElement;
import com.garviria.animatedstory.bean.element.MediaElement;
import com.garviria.animatedstory.bean.element.WidgetElement;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prilaren.cdn.CdnResManager;
import com.prilaren.feedback.http.ErrorType;
import com.prilaren.instories.MyApplication;
import com.prilaren.utils.AppContextHolder;

import app.player.ElementStream;

import app.util.AppPrefs;
import app.util.AssetReader;
import app.util.ThreadUtil;
import app.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    public static final String TAG = "ConfigManager";
    /**
     * Set once by getInstance; the constructor's asset copying and animation loading happen only
     * on that first creation.
     */
    private static ConfigManager instance;

    /**
     * Endpoint whose JSON response carries the server time as a long under the key data.
     */
    private static final String TIME_URL = "https://api.example/time";
    /**
     * Local System.currentTimeMillis taken at the moment serverTime was last set from a successful
     * response.
     */
    public long timeSyncTime;
    /**
     * The value -100 means no server time is known; it is the start value and is set again
     * whenever the request or its parsing fails.
     */
    public long serverTime = -100L;

    /**
     * Asset paths read through AssetReader; the getters below parse each one on first use.
     */
    private static final String FILTER_FILE = "dynamic_assets/config/filter.json";
    private static final String COLOR_FILE = "dynamic_assets/config/color.json";
    private static final String FONTS_FILE = "dynamic_assets/config/fonts.json";
    private static final String FONT_CATEGORY_FILE = "dynamic_assets/config/font_category.json";
    private static final String MUSIC_FILE = "dynamic_assets/config/music.json";
    private static final String TEMPLATE_FILE = "dynamic_assets/config/template.json";
    private static final String ART_STORY_TEMPLATE_FILE = "dynamic_assets/config/art_story_template.json";
    private static final String QUESTION_FILE = "dynamic_assets/config/question.json";
    private static final String ANSWER_FILE = "dynamic_assets/config/answer.json";
    private static final String TEXT_ANIMATION_CATEGORY_FILE = "dynamic_assets/config/text_animation_category.json";
    private static final String TEXT_ANIMATIONS_FILE = "dynamic_assets/config/TextAnimations.json";
    /**
     * Holds one file per template, named dynamic_template_ plus the id plus .json, read by
     * loadProject.
     */
    private static final String NEW_TEMPLATE_DIR = "dynamic_assets/config/newTemplate/";
    private static final String NEW_TEMPLATE_COLLECTIONS_FILE = "dynamic_assets/config/new_template_collections.json";
    /**
     * Shared plain Gson instance; getFilters, getSoundConfigs and loadProject each build their own
     * configured instance instead.
     */
    private Gson gson = new Gson();
    /**
     * Assigned by the constructor to a config folder under the app's files directory; being
     * static, it stays null until the first instance is built.
     */
    public static File configDir;
    private static final String CONFIG_DIR_NAME = "config/";
    /**
     * Maps a family name to its TextFamily, filled once by getTextFamilyMap and reused by the font
     * group and font path lookups.
     */
    private HashMap<String, TextFamily> textFamilyMap;
    private List<FilterGroup> filterGroups;
    private List<Filter> filters;
    private List<TemplateGroup> templateGroups;
    private List<String> colors;
    private List<SoundConfig> soundConfigs;

    private List<ArtStoryTemplate> artStoryTemplates;
    private List<String> questions;
    private List<String> answers;
    private List<AnimationCategory> animationCategories;

    /**
     * Maps an animation id to its config; created by loadTextAnimations, so lookups return null
     * before that task has started.
     */
    private HashMap<String, TextAnimationConfig> textAnimationConfigs;
    /**
     * Installed version code stored by loadRateConfig and compared with the remote version numbers
     * in its callback.
     */
    private float versionCode;
    public double rateProbability = 0.2; //来自rate_trail.json的概率
    /**
     * Filled with a fixed list by loadRateConfig and returned by getTags and getVipGroups; it
     * stays empty until then.
     */
    private List<String> tags = new ArrayList<>(); //固定的标签列表
    private boolean initialized = false;
    public boolean linkageStoryArt = false;//StoryArt联动是否打开

    private ConfigManager() {
        // Every local copy below needs the files directory; without it the app shows a toast and
        // ends its own process.
        if (null != AppContextHolder.context && null != AppContextHolder.context.getFilesDir()) {
            configDir = new File(AppContextHolder.context.getFilesDir(), "config");
            if (!configDir.exists()) {
                configDir.mkdir();
            }
        } else {
            ToastUtil.showLongToast("the sdcard is cannot used");
            Process.killProcess(Process.myPid());
            System.exit(1);
            System.gc();
        }
        // These copies run on the thread that calls getInstance first, so that call waits for them
        // to finish.
        copyVideoAssets();
        copyShaderAssets();
        copyThumbnailAssets();

        // Text animations are parsed off the calling thread, so getTextAnimationConfig can return
        // null for an id until this finishes.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                loadTextAnimations();
            }
        });
    }

    /**
     * Copies a config asset into configDir only when the target is missing, so an existing local
     * copy is never overwritten.
     */
    private void copyConfigIfAbsent(String assetFile) {
        File file = new File(configDir, assetFile);
        if (!file.exists()) {
            copyAsset("dynamic_assets/config/" + assetFile, file.getPath());
        }
    }

    /**
     * Uses the same skip-if-present copy as the video and shader helpers, with the target paths
     * ResourceDownloader gives for filter thumbnails; a listing failure only prints the stack
     * trace.
     */
    private void copyThumbnailAssets() {
        try {
            List<String> names = Arrays.asList(AppContextHolder.context.getResources().getAssets().list("dynamic_assets/filter/thumbnail"));
            if (names != null && names.size() > 0) {
                for (String name : names) {
                    if (!ResourceDownloader.getInstance().getFilterThumbFile(name).exists()) {
                        copyAsset("dynamic_assets/filter/thumbnail/" + name, ResourceDownloader.getInstance().getFilterThumbFile(name).getPath());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each bundled shader whose target file from the downloader does not yet exist.
     */
    private void copyShaderAssets() {
        try {
            List<String> names = Arrays.asList(AppContextHolder.context.getResources().getAssets().list("dynamic_assets/shader"));
            if (names != null && names.size() > 0) {
                for (String name : names) {
                    if (!ResourceDownloader.getInstance().getShaderFile(name).exists()) {
                        copyAsset("dynamic_assets/shader/" + name, ResourceDownloader.getInstance().getShaderFile(name).getPath());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each bundled video to the path ResourceDownloader assigns unless a file is already
     * there, so existing files are kept.
     */
    private void copyVideoAssets() {
        try {
            List<String> names = Arrays.asList(AppContextHolder.context.getResources().getAssets().list("dynamic_assets/video"));
            if (names != null && names.size() > 0) {
                for (String name : names) {
                    if (!ResourceDownloader.getInstance().getVideoFile(name).exists()) {
                        copyAsset("dynamic_assets/video/" + name, ResourceDownloader.getInstance().getVideoFile(name).getPath());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ConfigManager getInstance() {
        if (null == instance) {
            // Double-checked locking: the second null check stops two threads that both passed the
            // first check from each building an instance and repeating the asset copies.
            synchronized (ConfigManager.class) {
                if (null == instance) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    //获取服务器时间
    private void fetchServerTime() {
        // Both callbacks overwrite serverTime; a response without a numeric data field is handled
        // like a network error.
        HttpClient.getInstance().get(TIME_URL, new HttpClient.HttpCallback() {
            @Override
            public void onError(ErrorType resourceCategory, String url) {
                serverTime = -100;
            }

            @Override
            public void onSuccess(String resp) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    long value = jsonObject.getLong("data");
                    serverTime = value;
                    timeSyncTime = System.currentTimeMillis();
                } catch (JSONException e) {
                    e.printStackTrace();
                    serverTime = -100;
                }
            }
        });
    }

    /**
     * Reads the bundled animation list and adds each non-null entry to the map by animationId, so
     * a later entry with the same id replaces an earlier one. A failed read leaves the map
     * unchanged, because Gson returns null for null input.
     */
    public void loadTextAnimations() {
        if (textAnimationConfigs == null) {
            textAnimationConfigs = new HashMap<>();
        }
        String animationsString = null;
        try {
            animationsString = AssetReader.readAsset(TEXT_ANIMATIONS_FILE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<TextAnimationConfig> configs = gson.fromJson(animationsString, new TypeToken<List<TextAnimationConfig>>() {
        }.getType());
        if (configs != null && configs.size() > 0) {
            ElementStream.of(configs).filter(config -> config != null).forEach(config ->
                    textAnimationConfigs.put(config.animationId, config));
        }
    }

    public void loadRateConfig() {
        // Clearing first keeps repeated calls from adding the tags twice.
        tags.clear();
        tags.add("Polaroid Pro");
        tags.add("Technology");
        tags.add("Elegant");
        tags.add("Photography");
        tags.add("Paper");
        tags.add("Shop");
        tags.add("Flora");
        tags.add("Shadow");
        tags.add("Fashion");
        tags.add("Cinema");
        tags.add("Lifestyle");
        tags.add("Marketing");
        tags.add("Brush");
        tags.add("Xmas");
        tags.add("2020");
        tags.add("Love");
        tags.add("Indonesia");

        // The server time request runs alongside the rate file download; neither result waits for
        // the other.
        fetchServerTime();

        PackageInfo packageInfo = null;
        try {
            packageInfo = MyApplication.appContext.getPackageManager().getPackageInfo(
                    MyApplication.appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The int version code is widened to float for the comparisons in onSuccess.
        versionCode = packageInfo.versionCode;
        String url = CdnResManager.getInstance().getImmediateUpdatingUrlByRelativeUrl(true, "dynamic_assets/rate_trail.json");

        // Appends the current time as a v parameter when the URL has none, so each request goes to
        // a different URL.
        if (!url.contains("?v=")) {
            url = url + "?v=" + System.currentTimeMillis();
        }

        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onError(ErrorType resourceCategory, String url) {
                // A failed download sets the rate probability to zero; the first-run step below
                // still runs.
                rateProbability = 0;
                // The first flag lets randomizeValue run on only one launch; both callbacks clear
                // the flag right after calling it.
                if (AppPrefs.getDefaultBoolean("first")) {
                    VipManager.getInstance().randomizeValue();
                    AppPrefs.putBoolean("first", false);
                }
            }

            @Override
            public void onSuccess(String resp) {
                try {
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(resp);
                    int version = jsonObject.get("version").getAsInt();
                    int linkageVersion = jsonObject.get("linkageVersion").getAsInt();
                    // Remote values apply only when the file's version is newer than the installed
                    // one: with versionCode 28, a version of 30 takes rateProbability from the
                    // file, while 28 or lower sets it to 0.
                    if (version <= versionCode) {
                        rateProbability = 0;
                    } else {
                        rateProbability = jsonObject.get("rateProbability").getAsDouble();
                    }

                    // linkageVersion gates the StoryArt flag the same way, independently of
                    // version.
                    if (linkageVersion <= versionCode) {
                        linkageStoryArt = false;
                    } else {
                        linkageStoryArt = jsonObject.get("isLinkageStoryArt").getAsBoolean();
                    }
                } catch (Exception e) {
                    // A missing key or bad JSON sets rateProbability to zero, while
                    // linkageStoryArt keeps its previous value.
                    rateProbability = 0;
                }
                if (AppPrefs.getDefaultBoolean("first")) {
                    VipManager.getInstance().randomizeValue();
                    AppPrefs.putBoolean("first", false);
                }
            }
        });
    }

    /**
     * Copies one asset to toFile by reading it into a buffer sized from available() and writing
     * that buffer in a single call. Any failure is only printed, so callers cannot tell whether
     * the copy happened. The finally block closes both streams again.
     */
    public void copyAsset(String file, String toFile) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = AppContextHolder.context.getResources().getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            fos = new FileOutputStream(new File(toFile));
            fos.write(buffer);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {

            }
        }
    }


    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The id is inserted into the template file name under NEW_TEMPLATE_DIR; returns null when
     * that file cannot be read.
     */
    public Project loadProject(String templateId) {
        String projectString = null;
        try {
            projectString = AssetReader.readAsset(NEW_TEMPLATE_DIR + "dynamic_template_" + templateId + ".json");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Picks the element subclass from each element's type field: the labels media and widget
        // map to their subclasses, and the null label registers BaseElement itself.
        RuntimeTypeAdapter mAdapter = RuntimeTypeAdapter.of(BaseElement.class, "type")
                .registerSubtype(MediaElement.class, "media")
                .registerSubtype(WidgetElement.class, "widget")
                .registerSubtype(BaseElement.class, null);
        Project project = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return f.getName().contains("bitmap");
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return clazz.getName().contains("Bitmap") | clazz.getName().contains("DownloadState");
                    }
                })
                .registerTypeAdapterFactory(mAdapter)
                .create()
                .fromJson(projectString, Project.class);
        if (project != null) {
            // Resets each element's type from its runtime class so it matches the subclass Gson
            // produced; elements of other classes keep their parsed value.
            for (AnimationPagerConfig page : project.pages) {
                List<BaseElement> elements = page.elements;
                if (elements != null && elements.size() > 0) {
                    for (BaseElement element : page.elements) {
                        if (element instanceof MediaElement) {
                            element.type = "media";
                        } else if (element instanceof WidgetElement) {
                            element.type = "widget";
                        }
                    }
                }
            }
            ArrayList<TextSticker> texts = project.texts;
            if (texts != null) {
                // Keeps a copy of each parsed text in initialText alongside text.
                for (TextSticker t : texts) {
                    t.initialText = t.text;
                }
            }
        }
        return project;
    }

    /**
     * Parsed once and then cached. If reading fails, Gson gets null and returns null, so the field
     * stays null and the next call tries again.
     */
    public List<AnimationCategory> getAnimationCategories() {
        if (animationCategories == null) {
            String categoriesString = null;
            try {
                categoriesString = AssetReader.readAsset(TEXT_ANIMATION_CATEGORY_FILE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            animationCategories = gson.fromJson(categoriesString, new TypeToken<List<AnimationCategory>>() {
            }.getType());
        }
        return animationCategories;
    }

    /**
     * Lazy and cached in the same way as getAnimationCategories.
     */
    public List<String> getAnswers() {
        if (answers == null) {
            String answersString = null;
            try {
                answersString = AssetReader.readAsset(ANSWER_FILE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            answers = gson.fromJson(answersString, new TypeToken<List<String>>() {
            }.getType());
        }
        return answers;
    }

    public List<ArtStoryTemplate> getArtStoryTemplates() {
        if (artStoryTemplates == null) {
            String templatesString = null;
            try {
                templatesString = AssetReader.readAsset(ART_STORY_TEMPLATE_FILE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            artStoryTemplates = gson.fromJson(templatesString, new TypeToken<List<ArtStoryTemplate>>() {
            }.getType());
        }
        return artStoryTemplates;
    }

    /**
     * Builds one group per distinct filter category in list order, with firstPos set to the index
     * of that category's first filter: categories A, A, B, A give A at 0 and B at 2. The result is
     * cached, so later changes to the filters are not reflected.
     */
    public List<FilterGroup> getFilterGroups() {
        if (filterGroups == null) {
            filterGroups = new ArrayList<>();
            List<String> groupNames = new ArrayList<>();
            for (Filter filter : getFilters()) {
                if (!groupNames.contains(filter.category)) {
                    groupNames.add(filter.category);
                    FilterGroup group = new FilterGroup();
                    group.group = filter.category;
                    group.firstPos = getFilters().indexOf(filter);
                    filterGroups.add(group);
                }
            }
        }
        return filterGroups;
    }

    /**
     * Only fields marked with Gson's Expose annotation are read from the filter file; the list is
     * cached after a successful parse.
     */
    public List<Filter> getFilters() {
        if (filters == null) {
            String filtersString = null;
            try {
                filtersString = AssetReader.readAsset(FILTER_FILE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            filters = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create()
                    .fromJson(filtersString, new TypeToken<List<Filter>>() {
                    }.getType());
        }
        return filters;
    }

    /**
     * Rebuilt on every call: each group's family names are resolved through the family map, and a
     * name missing from that map adds a null entry. A read or JSON error ends parsing silently and
     * returns the groups built so far.
     */
    public List<TextFamilyGroup> getTextFamilyGroups() {
        List<TextFamilyGroup> groups = new ArrayList<>();
        HashMap<String, TextFamily> textFamilyMap = getTextFamilyMap();
        try {
            String groupsString = AssetReader.readAsset(FONT_CATEGORY_FILE);
            JSONArray jsonArray = new JSONArray(groupsString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                List<TextFamily> textFamilies = new ArrayList<>();
                JSONArray jsonArray1 = jsonObject.getJSONArray("textFamilies");
                for (int j = 0; j < jsonArray1.length(); j++) {
                    String family = jsonArray1.getString(j);
                    TextFamily textFamily = textFamilyMap.get(family);
                    textFamilies.add(textFamily);
                }
                TextFamilyGroup group = new TextFamilyGroup();
                group.name = jsonObject.getString("name");
                group.textFamilies = textFamilies;
                groups.add(group);
            }
        } catch (IOException | JSONException e) {
        }
        return groups;
    }

    /**
     * Not cached: parses the collection file on each call and returns null when the file cannot be
     * read.
     */
    public List<NewTemplateCollection> getNewTemplateCollections() {
        String collectionsString = null;
        try {
            collectionsString = AssetReader.readAsset(NEW_TEMPLATE_COLLECTIONS_FILE);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return gson.fromJson(collectionsString, new TypeToken<List<NewTemplateCollection>>() {
        }.getType());
    }

    public List<String> getQuestions() {
        if (questions == null) {
            String questionsString = null;
            try {
                questionsString = AssetReader.readAsset(QUESTION_FILE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            questions = gson.fromJson(questionsString, new TypeToken<List<String>>() {
            }.getType());
        }
        return questions;
    }

    /**
     * Reads only Expose-marked fields, as getFilters does, and is cached after the first
     * successful parse.
     */
    public List<SoundConfig> getSoundConfigs() {
        if (soundConfigs == null) {
            String configsString = null;
            try {
                configsString = AssetReader.readAsset(MUSIC_FILE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            soundConfigs = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create()
                    .fromJson(configsString, new TypeToken<List<SoundConfig>>() {
                    }.getType());
        }
        return soundConfigs;
    }

    /**
     * Linear search by group name; returns the first match, or null when none matches.
     */
    public TemplateGroup getTemplateGroup(String groupName) {
        for (TemplateGroup group : getTemplateGroups()) {
            if (group.group.equals(groupName)) {
                return group;
            }
        }
        return null;
    }

    public List<TemplateGroup> getTemplateGroups() {
        if (templateGroups == null) {
            String templatesString = null;
            try {
                templatesString = AssetReader.readAsset(TEMPLATE_FILE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cached like the other lists; getTemplateGroup searches this result.
            templateGroups = gson.fromJson(templatesString, new TypeToken<List<TemplateGroup>>() {
            }.getType());
        }
        return templateGroups;
    }

    /**
     * Returns null when the map has not been created yet or the id is unknown.
     */
    public TextAnimationConfig getTextAnimationConfig(String id) {
        if (textAnimationConfigs != null) {
            return textAnimationConfigs.get(id);
        }
        return null;
    }


    public List<String> getColors() {
        if (colors == null) {
            String colorsString = null;
            try {
                colorsString = AssetReader.readAsset(COLOR_FILE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            colors = gson.fromJson(colorsString, new TypeToken<List<String>>() {
            }.getType());
        }
        return colors;
    }

    /**
     * Parsed with fastjson rather than Gson; families are keyed by their family name, so a
     * repeated name keeps the last entry.
     */
    public HashMap<String, TextFamily> getTextFamilyMap() {
        if (textFamilyMap != null) {
            return textFamilyMap;
        }
        String fontsString = null;
        try {
            fontsString = AssetReader.readAsset(FONTS_FILE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        textFamilyMap = new HashMap<>();
        for (TextFamily family : JSON.parseArray(fontsString, TextFamily.class)) {
            textFamilyMap.put(family.family, family);
        }
        return textFamilyMap;
    }

    /**
     * Returns the first family whose contain check accepts the path, or null; when several
     * families match, HashMap iteration order decides which one is returned.
     */
    public TextFamily findTextFamily(@NonNull String fontPath) {
        TextFamily rt = null;

        Collection<TextFamily> it = getTextFamilyMap().values();

        for (TextFamily fa : it) {
            if (fa.contain(fontPath)) {
                rt = fa;
                break;
            }
        }

        return rt;
    }

    /**
     * Returns the live list, so callers see the tags loadRateConfig sets, and any change a caller
     * makes alters the shared list.
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * The groups that need a purchase: the tag list from rate_trail.json.
     */
    public List<String> getVipGroups() {
        // Returns the same list instance as getTags.
        return getTags();
    }
}
