/*
 * Reads a template description as JSON text, either from app assets or from a file path, and turns
 * it into a HighlightTemplate or a Template object. Both methods copy optional top-level fields
 * only when their key is present. They then walk the elements array, re-serialising each entry and
 * binding it to an element class chosen by its type string. Entries with an unknown or missing
 * type are skipped, and any exception while reading elements empties the whole list rather than
 * keeping a partial one.
 */
package com.prilaren.instories.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.prilaren.instories.configmodel.TemplateMirror;
import com.prilaren.instories.template.entity.BaseElement;
import com.prilaren.instories.template.entity.HighlightBaseElement;
import com.prilaren.instories.template.entity.HighlightTemplate;
import com.prilaren.instories.template.entity.HighlightTextElement;
import com.prilaren.instories.template.entity.ImageElement;
import com.prilaren.instories.template.entity.LogoElement;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.template.entity.StickerElement;
import com.prilaren.instories.template.entity.StickerGroupElement;
import com.prilaren.instories.template.entity.Template;
import com.prilaren.instories.template.entity.TextElement;
import com.prilaren.instories.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class TemplateJsonParser {
    /**
     * These are the type strings matched against each element's type field; media, logo and
     * sticker_group are recognised only by parseTemplate.
     */
    private static final String MEDIA_TYPE = "media";
    private static final String IMAGE_TYPE = "image";
    private static final String LOGO_TYPE = "logo";
    private static final String TEXT_TYPE = "text";
    private static final String STICKER_TYPE = "sticker";
    private static final String STICKER_GROUP_TYPE = "sticker_group";

    /**
     * Returns a template even when parsing yields no object; in that case only default values are
     * set and elements is not assigned. A JSON syntax error is not caught here.
     */
    public static HighlightTemplate parseHighlightTemplate(String path, boolean inAssets) {
        // When inAssets is true the path is read through the asset reader; otherwise it is read as
        // a file.
        String content = inAssets ? FileUtil.readAssetAsString(path) : FileUtil.readFileAsString(path);
        JSONObject jsonObject = JSON.parseObject(content);

        HighlightTemplate template = new HighlightTemplate();
        if (jsonObject != null) {

            if (jsonObject.containsKey("templateId")) {
                template.templateId = jsonObject.getInteger("templateId");
            }

            if (jsonObject.containsKey("hue")) {
                template.hue = jsonObject.getInteger("hue");
            }

            // The integer color wins over the string form when both keys are present.
            if (jsonObject.containsKey("bgColorInt")) {
                template.bgColor = jsonObject.getInteger("bgColorInt");
            } else if (jsonObject.containsKey("bgColor")) {
                // hex RGB string, made opaque by subtracting 0x1000000
                String bgColorStr = jsonObject.getString("bgColor");
                // For example, "ffffff" gives 16777215, and minus 16777216 that is -1, the int
                // 0xFFFFFFFF; a string that is not valid hex throws NumberFormatException outside
                // the try below.
                template.bgColor = Integer.valueOf(bgColorStr, 16) - 0x1000000;
            }

            List<HighlightBaseElement> elements = new ArrayList<>();
            try {
                if (jsonObject.containsKey("elements")) {

                    JSONArray jsonArray = jsonObject.getJSONArray("elements");
                    for (int i = 0; i < jsonArray.size(); i++) {

                        // A null entry, or an element whose type is null, throws inside the loop,
                        // and the catch then empties the whole list.
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if (obj.containsKey("type")) {
                            String type = obj.getString("type");
                            switch (type) {
                                // Both sticker and image entries bind to StickerElement here,
                                // unlike parseTemplate, where image becomes ImageElement.
                                case STICKER_TYPE:
                                case IMAGE_TYPE: {
                                    HighlightBaseElement baseElement = JSON.parseObject(obj.toJSONString(), StickerElement.class);
                                    if (baseElement != null) {
                                        // Copies the parsed configNocolor value into noColor, but
                                        // only when a sticker model is present.
                                        if (((StickerElement) baseElement).stickerModel != null) {
                                            ((StickerElement) baseElement).stickerModel.noColor = ((StickerElement) baseElement).stickerModel.configNocolor;
                                        }
                                        elements.add(baseElement);
                                    }
                                    break;
                                }
                                case TEXT_TYPE: {
                                    HighlightBaseElement baseElement = JSON.parseObject(obj.toJSONString(), HighlightTextElement.class);
                                    if (baseElement != null) {
                                        elements.add(baseElement);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure discards the elements already collected, so the template gets an
                // empty list and never a partial one.
                elements.clear();
            }
            template.elements = elements;
        }

        return template;
    }

    /**
     * Unlike the highlight parser, malformed JSON returns null here, and a null parse result still
     * yields a template with an empty element list.
     */
    public static Template parseTemplate(String path, boolean inAssets) {
        String content = inAssets ? FileUtil.readAssetAsString(path) : FileUtil.readFileAsString(path);

        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(content);
        } catch (JSONException e) {
            return null;
        }

        Template template = new Template();
        if (jsonObject != null) {
            if (jsonObject.containsKey("templateId")) {
                template.templateId = jsonObject.getInteger("templateId");
            }
            if (jsonObject.containsKey("reConfig")) {
                template.reConfig = jsonObject.getBoolean("reConfig");
            }
            if (jsonObject.containsKey("hue")) {
                template.hue = jsonObject.getInteger("hue");
            }
            if (jsonObject.containsKey("newTemplate")) {
                template.newTemplate = jsonObject.getBoolean("newTemplate");
            }
            //有相对层次属性的文件
            if (jsonObject.containsKey("hasHierarchy")) {
                template.hasHierarchy = jsonObject.getBoolean("hasHierarchy");
            }

            //加载背景
            if (jsonObject.containsKey("background")) {
                JSONObject bgJsonObj = jsonObject.getJSONObject("background");
                // The background is set only when its type is image; any other type leaves it
                // unset.
                if (bgJsonObj.containsKey("type") && IMAGE_TYPE.equals(bgJsonObj.getString("type"))) {
                    template.background = JSON.parseObject(bgJsonObj.toJSONString(), ImageElement.class);
                }
            }

            if (jsonObject.containsKey("templateMirror")) {
                // Re-serialises the nested object and binds it to TemplateMirror.
                template.templateMirror = JSON.parseObject(jsonObject.getJSONObject("templateMirror").toJSONString(), TemplateMirror.class);
            }


            //加载全部element
            List<BaseElement> elements = new ArrayList<>();
            try {
                if (jsonObject.containsKey("elements")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("elements");

                    // Elements keep their array order, and unknown types are dropped without
                    // affecting the rest.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        if (obj.containsKey("type")) {
                            String type = obj.getString("type");
                            switch (type) {
                                case MEDIA_TYPE: {
                                    // Each entry is turned into a string and parsed again so
                                    // fastjson can bind it to the concrete class; a null result is
                                    // skipped.
                                    BaseElement baseElement = JSON.parseObject(obj.toJSONString(), MediaElement.class);
                                    if (baseElement != null) {
                                        elements.add(baseElement);
                                    }
                                    break;
                                }
                                case IMAGE_TYPE: {
                                    BaseElement baseElement = JSON.parseObject(obj.toJSONString(), ImageElement.class);
                                    if (baseElement != null) {
                                        elements.add(baseElement);
                                    }
                                    break;
                                }
                                case STICKER_GROUP_TYPE: {
                                    BaseElement baseElement = JSON.parseObject(obj.toJSONString(), StickerGroupElement.class);
                                    if (baseElement != null) {
                                        elements.add(baseElement);
                                    }
                                    break;
                                }
                                case LOGO_TYPE: {
                                    BaseElement baseElement = JSON.parseObject(obj.toJSONString(), LogoElement.class);
                                    if (baseElement != null) {
                                        elements.add(baseElement);
                                    }
                                    break;
                                }
                                case TEXT_TYPE: {
                                    BaseElement baseElement = JSON.parseObject(obj.toJSONString(), TextElement.class);
                                    if (baseElement != null) {
                                        elements.add(baseElement);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                elements.clear();
            }
            template.elements = elements;

        } else {
            // This keeps elements non-null when the content parses to no object.
            template.elements = new ArrayList<>();
        }

        return template;
    }
}
