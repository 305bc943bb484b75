/*
 * A template group as parsed from JSON by fastjson. It holds an id, cover and background, purchase
 * id, member template ids, flags, sort score, keyword lists per language and a map from style to
 * cover id. savedCount, isShow, updateTime and isWeekNew have no JSONField annotation, so fastjson
 * uses their Java names.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;
import java.util.Map;

public class TemplateGroup {

    @JSONField(name = "groupId")
    public int groupId;

    /**
     * Several Java names differ from their keys: coverImage reads coverImg, templateIds reads
     * templateIdArray, and stickerJson reads stickersFilePath.
     */
    @JSONField(name = "coverImg")
    public String coverImage;

    @JSONField(name = "groupName")
    public String groupName;

    @JSONField(name = "productIdentifier")
    public String productIdentifier;

    @JSONField(name = "templateIdArray")
    public List<Integer> templateIds;

    @JSONField(name = "isDynamic")
    public boolean isDynamic;

    @JSONField(name = "bgColor")
    public String bgColor;

    @JSONField(name = "isNew")
    public boolean isNew;

    @JSONField(name = "isAnimation")
    public boolean isAnimation;

    @JSONField(name = "isHighlight")
    public boolean isHighlight;

    @JSONField(name = "bgFilePath")
    public String bgFilePath;

    @JSONField(name = "isMaskWhite")
    public boolean isMaskWhite;

    @JSONField(name = "isOnlySub")
    public boolean isOnlySub;

    @JSONField(name = "sortScore")
    public int sortScore;

    @JSONField(name = "stickersFilePath")
    public String stickerJson;

    public int savedCount;

    /**
     * isShow starts false; the other unannotated fields start at 0 or false.
     */
    public boolean isShow = false;

    @JSONField(name = "keyWordsIn")
    public List<String> keyWordsIn;
    @JSONField(name = "keyWordsEn")
    public List<String> keyWordsEn;
    @JSONField(name = "keyWordsHans")
    public List<String> keyWordsHans;
    @JSONField(name = "keyWordsHant")
    public List<String> keyWordsHant;
    @JSONField(name = "keyWordsRu")
    public List<String> keyWordsRu;

    @JSONField(name = "styleCoverIdDic")
    public Map<String, Integer> styleCoverIdDic;

    public long updateTime;
    public boolean isWeekNew;

    public TemplateGroup() {
    }

}
