/*
 * Builds three JSON exports under the temp directory: per-template media counts, sound configs
 * with measured durations, and color-capture presets made from images in the Sc folder. Each
 * export method gathers its data from singleton managers, fills plain config objects and
 * serializes the list with fastjson. The calls are independent and can run in any order. The
 * color-capture export also renames its source images, so running it again sees the renamed files.
 */
package com.prilaren.instories.export;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garviria.animatedstory.animation.entity.AnimationPagerConfig;
import com.garviria.animatedstory.animation.entity.Project;
import com.garviria.animatedstory.bean.SoundConfig;
import com.garviria.animatedstory.bean.element.BaseElement;
import com.garviria.animatedstory.bean.element.MediaElement;
import com.prilaren.instories.configmodel.ColorCapture;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.configmodel.TemplateMetadata;
import com.prilaren.instories.configmodel.TemplateObject;
import com.prilaren.instories.jni.AudioCropper;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.parser.TemplateJsonParser;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.util.ColorUtils;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.PaletteExtractor;
import com.prilaren.instories.template.entity.Template;

import app.cache.ConfigManager;
import app.cache.ResourceDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConfigExporter {

    private static final String TAG = "JsonUtil";

    /**
     * Gathers template ids from every group, in group order, and counts the media elements in each
     * template. A dynamic group's template is loaded as a Project and counted across all of its
     * pages; any other template is parsed from its JSON config. An id listed in two groups
     * produces two entries.
     */
    public static void exportTemplateMetadata() {
        List<Integer> tids = new ArrayList<>();
        for (TemplateGroup g : TemplateManager.getInstance().getTemplateGroups()) {
            tids.addAll(g.templateIds);
        }
        List<TemplateObject> objs = new ArrayList<>();
        for (int tid : tids) {
            String path;

            String message = "generateTemplateMetadata: " + tid;
            if (TemplateManager.getInstance().getTemplateGroupByTemplateId(tid).isDynamic) {
                Project project = ConfigManager.getInstance().loadProject(String.valueOf(tid));
                TemplateObject object = new TemplateObject();

                // For dynamic templates the id comes from parsing the project's own templateId
                // string, not from the loop variable.
                object.id = Integer.parseInt(project.templateId);
                object.metadata = new TemplateMetadata();

                int mCount = 0;
                for (AnimationPagerConfig page : project.pages) {
                    for (BaseElement ele : page.elements) {
                        if (ele instanceof MediaElement) {
                            mCount++;
                        }
                    }
                }
                object.metadata.mediaNum = mCount;
                objs.add(object);
            } else {
                // Static templates are read from a per-id config path; for example, id 12 reads
                // config/template/Template12.json.
                path = "config/template/Template" + tid + ".json";
                Template temp = TemplateJsonParser.parseTemplate(path, true);
                TemplateObject object = new TemplateObject();
                object.id = temp.templateId;
                object.metadata = new TemplateMetadata();
                int mCount = 0;

                for (com.prilaren.instories.template.entity.BaseElement ele : temp.elements) {
                    if (ele instanceof com.prilaren.instories.template.entity.MediaElement) {
                        mCount++;
                    }
                }
                object.metadata.mediaNum = mCount;
                objs.add(object);
            }
        }
        // PrettyFormat indents the output and WriteMapNullValue writes null fields instead of
        // dropping them.
        String json = JSON.toJSONString(objs, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat);
        FileUtil.writeStringToFile(json, StoragePaths2.getInstance().getTempDir() + "template_metadata.json");
    }

    /**
     * Measures the audio length of each sound config, stores it in that config's duration field,
     * then serializes the whole list to music.json.
     */
    public static void exportMusicConfig() {
        List<SoundConfig> list = ConfigManager.getInstance().getSoundConfigs();
        String json;
        for (SoundConfig data : list) {
            String path;
            // An imported sound's filename is used directly as its path; a new-music entry
            // resolves to the downloader's m4a file; any other entry resolves to the downloader's
            // standard sound file.
            path = data.isImported ? data.filename
                    : data.newMusic ? ResourceDownloader.getInstance().getSoundM4aFile(data.filename).getPath()
                    : ResourceDownloader.getInstance().getSoundFile(data.filename).getPath();
            AudioCropper audioCropper = new AudioCropper(path);
            long duration = (long) audioCropper.getDuration();
            data.duration = duration;
        }

        json = JSON.toJSONString(list, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat);
        FileUtil.writeStringToFile(json, StoragePaths2.getInstance().getTempDir() + "music.json");
    }

    /**
     * Turns every file in the temp Sc folder into a ColorCapture preset with four palette colors,
     * renames the file to its preset image name and writes all presets to Sc.json. Returns without
     * writing anything when the folder does not exist, and any exception ends the export and is
     * only printed.
     */
    public static void exportColorCaptures() {
        // index drives the display name and id drives the image file name; both advance once per
        // file, with id starting at 87.
        int index = 1;
        long id = 87;
        ColorCapture colorCapture;
        try {

            File dir = new File(StoragePaths2.getInstance().getTempDir() + "/Sc");
            if (!dir.isDirectory()) return;
            String[] list = dir.list();
            List<ColorCapture> captures = new ArrayList<>();
            if (list != null) {
                // File.list gives no guaranteed order, so which image gets which id and name
                // depends on the listing order.
                for (String name : list) {

                    String number = String.valueOf(index++);

                    String imagePath = "color_capture_preset_" + id + ".jpg";
                    int[] dims = BitmapUtils.getImageSize(StoragePaths2.getInstance().getTempDir() + "/Sc/" + name);
                    int w = 720;
                    // Height keeps the source aspect ratio at a width of 720; for example, a
                    // 1080x1920 image gives 1920*720/1080 = 1280.
                    int h = (int) ((dims[1] * w) / (float) dims[0]);

                    colorCapture = new ColorCapture();
                    colorCapture.id = id;
                    colorCapture.imagePath = imagePath;
                    // Left-pads the counter with zeros to three digits, so index 1 becomes Sc001
                    // and index 12 becomes Sc012.
                    colorCapture.name = "Sc" + "000".substring(0, 3 - number.length()) + number;
                    colorCapture.type = 1;
                    colorCapture.bitmapWidth = dims[0];
                    colorCapture.bitmapHeight = dims[1];

                    Bitmap bitmap = BitmapUtils.decodeFileFit(StoragePaths2.getInstance().getTempDir() + "/Sc/" + name, w, h);
                    List<String> hexColors = extractColorHexes(bitmap);

                    colorCapture.colors = hexColors;
                    captures.add(colorCapture);

                    File newFile = new File(StoragePaths2.getInstance().getTempDir() + "/Sc/" + name);
                    File renameFile = new File(StoragePaths2.getInstance().getTempDir() + "/Sc/" + imagePath);
                    // The rename happens after decoding, so the bitmap is read from the original
                    // name before it changes to color_capture_preset_<id>.jpg.
                    newFile.renameTo(renameFile);
                    id++;
                }
                String json = JSON.toJSONString(captures,
                        SerializerFeature.PrettyFormat,
                        SerializerFeature.WriteMapNullValue,
                        SerializerFeature.WriteDateUseDateFormat);
                FileUtil.writeStringToFile(json, StoragePaths2.getInstance().getTempDir() + "Sc.json");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Always returns exactly four hex strings: the first four palette colors in extractor order,
     * with #FFFFFF filling the slots the extractor could not fill. For example, two extracted
     * colors give two hex values followed by two #FFFFFF entries.
     */
    private static List<String> extractColorHexes(Bitmap bitmap) {
        List<Integer> colors = PaletteExtractor.extractColorsByHsvBucket(bitmap);

        List<String> res = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (colors.size() > i) {
                res.add(ColorUtils.toHexStringWithHash(colors.get(i)));
            } else {
                res.add("#FFFFFF");
            }
        }

        return res;
    }
}
