/*
 * Orders template ids for display by combining per-template weights from a JSON config with group
 * membership. Each ranking method copies the configured vip and non-vip lists, gives every
 * purchasable id missing from both a prior weight from bayesParams when that is set, sorts each
 * group by weight descending, and drops ids not in purchasableIds. selectTemplates then
 * interleaves the two groups with a fixed five-step pattern and moves one randomly chosen late
 * item of each group to fixed early slots. It records their former places in vipPositions and
 * noVipPositions, which every call rewrites. The config is read at construction and read again
 * whenever it is still null.
 */
package com.prilaren.instories.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.prilaren.instories.configmodel.TemplateRecommend;
import com.prilaren.instories.configmodel.TemplateWeight;
import com.prilaren.instories.util.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class TemplateRecommender {
    /**
     * File name only; loadConfig prefixes the user config directory and exportRecommend the temp
     * directory.
     */
    public static final String RECOMMEND_FILE = "templateRecommend.json";

    /**
     * Group drawn at each slot of the interleave, repeating every five kept items: true takes the
     * next vip entry and false the next non-vip one, giving non-vip, vip, vip, non-vip, vip.
     */
    private static final Boolean[] pattern = new Boolean[]{false, true, true, false, true};
    private static final Random random = new Random();

    /**
     * Extra terms added to the prior weight in proportion to the click and save rates; at 0 they
     * drop out, leaving clickRate * saveRate * 10000.
     */
    private static final double WEIGHT_PAD_A = 0d;
    private static final double WEIGHT_PAD_B = 0d;

    /**
     * Parsed config used by all ranking methods; stays null when the file cannot be read or
     * parsed, and each method then calls loadConfig again before giving up.
     */
    private TemplateRecommend recommend;

    /**
     * One-based former positions of the items moved by the last selectTemplates call; the getters
     * hand out these live lists, which the next call rewrites.
     */
    private List<Integer> vipPositions = new ArrayList<>();
    private List<Integer> noVipPositions = new ArrayList<>();

    private TemplateRecommender() {
        loadConfig();
    }

    /**
     * The JVM initializes the holder class on first call, so the constructor and its config read
     * run once, lazily.
     */
    public static TemplateRecommender getInstance() {
        return InstanceHolder.INSTANCE;
    }


    private static class InstanceHolder {
        private static final TemplateRecommender INSTANCE = new TemplateRecommender();
    }


    /**
     * Picks an element uniformly at random and removes it, so repeated calls never return the same
     * entry twice; the list must be non-empty, because nextInt rejects a bound of 0.
     */
    private int removeRandom(List<Integer> list) {
        int i = random.nextInt(list.size());
        return list.remove(i);
    }

    /**
     * Reads the JSON from the config directory and replaces recommend with the parsed result.
     */
    private void loadConfig() {
        recommend = JSON.parseObject(FileUtil.readFileAsString(UserDataManager.getInstance().getConfigDir() + RECOMMEND_FILE),
                TemplateRecommend.class);
    }

    /**
     * Returns the per-group ranking that selectTemplates builds before interleaving: each list
     * keeps only purchasable ids, sorted by weight descending. Returns null when no config can be
     * loaded.
     */
    private TemplateRecommend filterRecommend(List<Integer> purchasableIds) {
        if (recommend == null) {
            loadConfig();
        }
        if (recommend == null) {
            return null;
        }

        // Copies, so adding prior-weighted entries and sorting never change the cached config
        // lists.
        List<TemplateWeight> vipTemplates = new ArrayList<>();
        if (recommend.vipTemplateList != null) {
            vipTemplates.addAll(recommend.vipTemplateList);
        }
        List<TemplateWeight> noVipTemplates = new ArrayList<>();
        if (recommend.noVipTemplateList != null) {
            noVipTemplates.addAll(recommend.noVipTemplateList);
        }

        // Without bayesParams, ids absent from the config get no entry and so never reach the
        // output.
        if (recommend.bayesParams != null) {
            List<Integer> tList = new ArrayList<>();
            for (TemplateWeight template : vipTemplates) {
                tList.add(template.templateId);
            }
            for (TemplateWeight template : noVipTemplates) {
                tList.add(template.templateId);
            }

            // Each purchasable id unknown to the config gets one prior weight for its group.
            // Example: rates of 0.2 and 0.2 give 0.2 * 0.2 * 10000 = 400, and every such id in
            // that group gets that same weight.
            for (int templateId : purchasableIds) {
                if (!tList.contains(templateId)) {
                    TemplateWeight templateWeight = new TemplateWeight();
                    templateWeight.templateId = templateId;
                    // Group for a new id comes from DataManager, not from the config lists.
                    if (DataManager.getInstance().isGroupPurchasable(templateId)) {
                        double clickRate = recommend.bayesParams.vipClickA / (recommend.bayesParams.vipClickA + recommend.bayesParams.vipClickB);
                        double saveRate = recommend.bayesParams.vipSaveA / (recommend.bayesParams.vipSaveA + recommend.bayesParams.vipSaveB);
                        templateWeight.weight = (clickRate * saveRate + WEIGHT_PAD_A * clickRate + WEIGHT_PAD_B * saveRate) * 10000d;
                        vipTemplates.add(templateWeight);
                    } else {
                        double clickRate = recommend.bayesParams.noVipClickA / (recommend.bayesParams.noVipClickA + recommend.bayesParams.noVipClickB);
                        double saveRate = recommend.bayesParams.noVipSaveA / (recommend.bayesParams.noVipSaveA + recommend.bayesParams.noVipSaveB);
                        templateWeight.weight = (clickRate * saveRate + WEIGHT_PAD_A * clickRate + WEIGHT_PAD_B * saveRate) * 10000d;
                        noVipTemplates.add(templateWeight);
                    }
                }
            }
        }

        // The negated compare sorts by weight descending; the sort is stable, so equal weights
        // keep config order, with new ids after the configured ones.
        Collections.sort(vipTemplates, (o1, o2) -> -Double.compare(o1.weight, o2.weight));
        Collections.sort(noVipTemplates, (o1, o2) -> -Double.compare(o1.weight, o2.weight));

        List<TemplateWeight> vipTList = new ArrayList<>();
        List<TemplateWeight> noVipTList = new ArrayList<>();

        Iterator<TemplateWeight> vipIterator = vipTemplates.iterator();
        Iterator<TemplateWeight> noVipIterator = noVipTemplates.iterator();

        while (vipIterator.hasNext()) {
            TemplateWeight t = vipIterator.next();
            // Configured entries whose ids are not purchasable are dropped here.
            if (!purchasableIds.contains(t.templateId)) {
                continue;
            }
            vipTList.add(t);
        }

        while (noVipIterator.hasNext()) {
            TemplateWeight t = noVipIterator.next();
            if (!purchasableIds.contains(t.templateId)) {
                continue;
            }
            noVipTList.add(t);
        }

        TemplateRecommend templateRecommend = new TemplateRecommend();
        templateRecommend.vipTemplateList = vipTList;
        templateRecommend.noVipTemplateList = noVipTList;
        return templateRecommend;
    }

    /**
     * Builds the same interleave as selectTemplates but keeps the weights, then re-sorts the
     * merged list by weight descending. The final order is therefore set by weight, and the
     * pattern only decides the order of ties. Returns null when no config can be loaded.
     */
    private List<TemplateWeight> mixTemplates(List<Integer> purchasableIds) {
        if (recommend == null) {
            loadConfig();
        }
        if (recommend == null) {
            return null;
        }

        List<TemplateWeight> vipTemplates = new ArrayList<>();
        if (recommend.vipTemplateList != null) {
            vipTemplates.addAll(recommend.vipTemplateList);
        }
        List<TemplateWeight> noVipTemplates = new ArrayList<>();
        if (recommend.noVipTemplateList != null) {
            noVipTemplates.addAll(recommend.noVipTemplateList);
        }

        if (recommend.bayesParams != null) {
            List<Integer> tList = new ArrayList<>();
            for (TemplateWeight template : vipTemplates) {
                tList.add(template.templateId);
            }
            for (TemplateWeight template : noVipTemplates) {
                tList.add(template.templateId);
            }

            for (int templateId : purchasableIds) {
                if (!tList.contains(templateId)) {
                    TemplateWeight templateWeight = new TemplateWeight();
                    templateWeight.templateId = templateId;
                    if (DataManager.getInstance().isGroupPurchasable(templateId)) {
                        double clickRate = recommend.bayesParams.vipClickA / (recommend.bayesParams.vipClickA + recommend.bayesParams.vipClickB);
                        double saveRate = recommend.bayesParams.vipSaveA / (recommend.bayesParams.vipSaveA + recommend.bayesParams.vipSaveB);
                        templateWeight.weight = (clickRate * saveRate + WEIGHT_PAD_A * clickRate + WEIGHT_PAD_B * saveRate) * 10000d;
                        vipTemplates.add(templateWeight);
                    } else {
                        double clickRate = recommend.bayesParams.noVipClickA / (recommend.bayesParams.noVipClickA + recommend.bayesParams.noVipClickB);
                        double saveRate = recommend.bayesParams.noVipSaveA / (recommend.bayesParams.noVipSaveA + recommend.bayesParams.noVipSaveB);
                        templateWeight.weight = (clickRate * saveRate + WEIGHT_PAD_A * clickRate + WEIGHT_PAD_B * saveRate) * 10000d;
                        noVipTemplates.add(templateWeight);
                    }
                }
            }
        }

        Collections.sort(vipTemplates, (o1, o2) -> -Double.compare(o1.weight, o2.weight));
        Collections.sort(noVipTemplates, (o1, o2) -> -Double.compare(o1.weight, o2.weight));

        List<TemplateWeight> mixList = new ArrayList<>();

        Iterator<TemplateWeight> vipIterator = vipTemplates.iterator();
        Iterator<TemplateWeight> noVipIterator = noVipTemplates.iterator();
        int i = 0;

        // i advances only when an entry is kept, so a skipped id is replaced by the next entry
        // from the same group without using up the pattern slot. The loop ends when either group
        // runs out.
        while (vipIterator.hasNext() && noVipIterator.hasNext()) {
            TemplateWeight t;
            if (pattern[i % pattern.length]) {
                t = vipIterator.next();
            } else {
                t = noVipIterator.next();
            }
            if (!purchasableIds.contains(t.templateId)) {
                continue;
            }
            mixList.add(t);
            i++;
        }

        // Leftovers of whichever group remains are appended; at most one of these two loops still
        // has entries.
        while (vipIterator.hasNext()) {
            TemplateWeight t = vipIterator.next();
            if (!purchasableIds.contains(t.templateId)) {
                continue;
            }
            mixList.add(t);
        }

        while (noVipIterator.hasNext()) {
            TemplateWeight t = noVipIterator.next();
            if (!purchasableIds.contains(t.templateId)) {
                continue;
            }
            mixList.add(t);
        }

        Collections.sort(mixList, (o1, o2) -> -Double.compare(o1.weight, o2.weight));

        return mixList;
    }

    /**
     * For each argument 1 through 9 passed to getTemplateIds, writes the filtered per-group
     * ranking into a pretty-printed JSON array in the temp directory. A null ranking is still
     * added, so the array has nine elements.
     */
    public void exportRecommend() {
        List<TemplateRecommend> recommendList = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            List<Integer> purchasableIds = TemplateManager.getInstance().getTemplateIds(i, false);
            TemplateRecommend templateRecommend = getInstance().filterRecommend(purchasableIds);
            recommendList.add(templateRecommend);
        }

        String json = JSON.toJSONString(recommendList,
                SerializerFeature.PrettyFormat,
                SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteDateUseDateFormat);
        FileUtil.writeStringToFile(json, UserDataManager.getInstance().getTempDir() + RECOMMEND_FILE);
    }

    public List<Integer> getVipPositions() {
        return vipPositions;
    }

    public List<Integer> getNoVipPositions() {
        return noVipPositions;
    }

    /**
     * Returns purchasableIds ordered for display; with no loadable config the input list itself
     * comes back unchanged. Otherwise only purchasable ids appear, and without bayesParams those
     * absent from both config lists are left out.
     */
    public List<Integer> selectTemplates(List<Integer> purchasableIds) {
        if (recommend == null) {
            loadConfig();
        }
        if (recommend == null) {
            return purchasableIds;
        }

        List<TemplateWeight> vipTemplates = new ArrayList<>();
        if (recommend.vipTemplateList != null) {
            vipTemplates.addAll(recommend.vipTemplateList);
        }
        List<TemplateWeight> noVipTemplates = new ArrayList<>();
        if (recommend.noVipTemplateList != null) {
            noVipTemplates.addAll(recommend.noVipTemplateList);
        }

        if (recommend.bayesParams != null) {
            List<Integer> tList = new ArrayList<>();
            for (TemplateWeight template : vipTemplates) {
                tList.add(template.templateId);
            }
            for (TemplateWeight template : noVipTemplates) {
                tList.add(template.templateId);
            }

            for (int templateId : purchasableIds) {
                if (!tList.contains(templateId)) {
                    TemplateWeight templateWeight = new TemplateWeight();
                    templateWeight.templateId = templateId;
                    if (DataManager.getInstance().isGroupPurchasable(templateId)) {
                        double clickRate = recommend.bayesParams.vipClickA / (recommend.bayesParams.vipClickA + recommend.bayesParams.vipClickB);
                        double saveRate = recommend.bayesParams.vipSaveA / (recommend.bayesParams.vipSaveA + recommend.bayesParams.vipSaveB);
                        templateWeight.weight = (clickRate * saveRate + WEIGHT_PAD_A * clickRate + WEIGHT_PAD_B * saveRate) * 10000d;
                        vipTemplates.add(templateWeight);
                    } else {
                        double clickRate = recommend.bayesParams.noVipClickA / (recommend.bayesParams.noVipClickA + recommend.bayesParams.noVipClickB);
                        double saveRate = recommend.bayesParams.noVipSaveA / (recommend.bayesParams.noVipSaveA + recommend.bayesParams.noVipSaveB);
                        templateWeight.weight = (clickRate * saveRate + WEIGHT_PAD_A * clickRate + WEIGHT_PAD_B * saveRate) * 10000d;
                        noVipTemplates.add(templateWeight);
                    }
                }
            }
        }

        Collections.sort(vipTemplates, (o1, o2) -> -Double.compare(o1.weight, o2.weight));
        Collections.sort(noVipTemplates, (o1, o2) -> -Double.compare(o1.weight, o2.weight));

        List<Integer> resultList = new ArrayList<>();
        List<Integer> vipPosStats = new ArrayList<>();
        List<Integer> noVipPosStats = new ArrayList<>();

        Iterator<TemplateWeight> vipIterator = vipTemplates.iterator();
        Iterator<TemplateWeight> noVipIterator = noVipTemplates.iterator();
        // Counts kept ids; after the increment it equals the one-based position of the id just
        // added.
        int nCount = 0;

        while (vipIterator.hasNext() && noVipIterator.hasNext()) {
            boolean vipFirst = pattern[nCount % pattern.length];
            int id;
            if (vipFirst) {
                id = vipIterator.next().templateId;
            } else {
                id = noVipIterator.next().templateId;
            }
            if (!purchasableIds.contains(id)) {
                continue;
            }
            resultList.add(id);
            nCount++;
            // Only ids kept at position 25 or later become candidates, so the moved items always
            // come from the 25th place onward.
            if (nCount < 25) {
                continue;
            }
            if (vipFirst) {
                vipPosStats.add(id);
            } else {
                noVipPosStats.add(id);
            }
        }

        // Leftover entries also become candidates of their own group once past position 24.
        while (vipIterator.hasNext()) {
            int id = vipIterator.next().templateId;
            if (!purchasableIds.contains(id)) {
                continue;
            }
            resultList.add(id);
            nCount++;
            if (nCount < 25) {
                continue;
            }
            vipPosStats.add(id);
        }

        while (noVipIterator.hasNext()) {
            int id = noVipIterator.next().templateId;
            if (!purchasableIds.contains(id)) {
                continue;
            }
            resultList.add(id);
            nCount++;
            if (nCount < 25) {
                continue;
            }
            noVipPosStats.add(id);
        }

        // vipPositions is emptied before the first move, while noVipPositions keeps the previous
        // call's values until it is cleared below.
        vipPositions.clear();
        // 把候选的来自noVip的template id挪到第5位，自然前后的位置都有所拉伸
        if (!noVipPosStats.isEmpty()) {
            // Random late non-vip candidate; pos is its index before the move.
            int id = removeRandom(noVipPosStats);
            int pos = resultList.indexOf(id);
            // Recorded positions at or before pos are raised by one and written back at the same
            // index j through remove and add.
            for (int j = 0; j < vipPositions.size(); j++) {
                int position = vipPositions.get(j);
                if (position <= pos) {
                    position += 1;
                    vipPositions.remove(j);
                    vipPositions.add(j, position);
                }
            }
            for (int j = 0; j < this.noVipPositions.size(); j++) {
                int position = this.noVipPositions.get(j);
                if (position <= pos) {
                    position += 1;
                    this.noVipPositions.remove(j);
                    this.noVipPositions.add(j, position);
                }
            }
            // Stores the id's former place as a one-based index, e.g. index 30 is stored as 31.
            pos += 1;
            vipPositions.add(pos);
            // Boxing makes remove delete by value, where remove(int) would delete by index. The id
            // then goes to index 4, and items from there to its old slot shift back one.
            // Candidates sit at index 24 or later, so the list is long enough for this insert.
            resultList.remove(Integer.valueOf(id));
            resultList.add(4, id);
        }

        noVipPositions.clear();
        // 把候选的来自vip的template id挪到第7位，自然前后的位置都有所拉伸
        if (!vipPosStats.isEmpty()) {
            int id = removeRandom(vipPosStats);
            // indexOf is taken again because the first move may have shifted this id back by one.
            int pos = resultList.indexOf(id);
            for (int j = 0; j < vipPositions.size(); j++) {
                int position = vipPositions.get(j);
                if (position <= pos) {
                    position += 1;
                    vipPositions.remove(j);
                    vipPositions.add(j, position);
                }
            }

            for  (int j = 0; j < noVipPositions.size(); j++) {
                int position = noVipPositions.get(j);
                if (position <= pos) {
                    position += 1;
                    noVipPositions.remove(j);
                    noVipPositions.add(j, position);
                }
            }

            pos += 1;
            // Records the vip item's one-based former place in noVipPositions.
            noVipPositions.add(pos);
            resultList.remove(Integer.valueOf(id));
            // Removing from index 24 or later and inserting at 6 leaves index 4 untouched. When
            // both candidates exist, the non-vip pick therefore ends at index 4 and the vip pick
            // at index 6.
            resultList.add(6, id);
        }

        return resultList;
    }
}
