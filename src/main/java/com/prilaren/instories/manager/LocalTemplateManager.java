/*
 * Builds template and group lists for browsing and search on top of TemplateManager's catalogue,
 * DataManager's purchase and hide-animated settings, and UserDataManager's recent items. A lazily
 * created single instance copies TemplateManager's groups once, in groupOrder order, into
 * templateGroups. The default, all-groups and search paths read that copy, while the Recent,
 * Purchsed and New category branches fetch their data from the other managers on every call.
 * searchGroups ranks groups in passes: style name, the New flag, group name, the cover and
 * animated labels, then keywords. Cover and animated groups join only when their flags ask for
 * them. The category methods either return those groups or flatten them into SingleTemplate
 * entries, interleaving template positions across groups in the search and default cases.
 */
package com.prilaren.instories.manager;

import com.prilaren.instories.configmodel.SingleTemplate;
import com.prilaren.instories.configmodel.Store;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.configmodel.TemplateStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Keeps one ordered snapshot of the base groups; cover groups, animated groups, styles, stores and
 * user data are fetched from the other managers each time they are needed.
 */
public class LocalTemplateManager {
    /**
     * Set once by getInstance and never reassigned, so the snapshot reflects TemplateManager's
     * groups as they were at that first call.
     */
    private static LocalTemplateManager instance;

    /**
     * Filled only by the constructor. It stays empty if TemplateManager had no groups at that
     * moment, and groups whose id is absent from groupOrder are never added.
     */
    private List<TemplateGroup> templateGroups = new ArrayList<>();

    private LocalTemplateManager(){
        List<TemplateGroup> groups = TemplateManager.getInstance().getTemplateGroups();
        // With no groups the ordering step is skipped, and the manager keeps an empty base list
        // for its whole lifetime.
        if (groups == null || groups.isEmpty()){
            return;
        }

        List<Integer> groupOrder = TemplateManager.getInstance().getGroupOrder();
        // For each id in groupOrder, takes the first group with that id that is not already
        // listed. Example: order [5, 2] over groups with ids 2, 5 and 7 gives [5, 2] and drops 7.
        // A repeated id adds a second group only if another group shares that id.
        for (Integer id : groupOrder) {
            int gid = id;
            for (TemplateGroup group : groups) {
                if (!this.templateGroups.contains(group)) {
                    if (group.groupId == gid) {
                        this.templateGroups.add(group);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Double-checked creation: the outer check avoids the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building a snapshot.
     */
    public static LocalTemplateManager getInstance(){
        if (instance == null){
            synchronized (LocalTemplateManager.class){
                if (instance == null){
                    instance = new LocalTemplateManager();
                }
            }
        }
        return instance;
    }

    /**
     * True when any keyword in the list matches. The query is used as given, so callers must pass
     * it already lowercased, as searchGroups does. A null or empty list never matches.
     */
    private boolean matchKeywords(List<String> keywords, String query) {
        if (keywords == null || keywords.isEmpty()) {
            return false;
        }

        final int length = query.length();
        for (String keyword : keywords) {
            // Query short, match accurate
            if (length < 5) {
                // Below five characters only a whole keyword counts, ignoring case: "cat" matches
                // "Cat" but not "Catalog".
                if (keyword.toLowerCase().equalsIgnoreCase(query)) {
                    return true;
                }
            } else {
                // From five characters on, either string may contain the other: "flower" matches
                // the keyword "Flowers" and also the keyword "flow".
                if (!keyword.toLowerCase().contains(query)
                        && !query.contains(keyword.toLowerCase())){
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list, so callers can change it without touching templateGroups. Cover groups
     * are always added; animated groups are added only with vipShowing.
     */
    public List<TemplateGroup> getAllGroups(boolean vipShowing){
        List<TemplateGroup> groups = new ArrayList<>();
        groups.addAll(templateGroups);
        // Cover groups are inserted at index 12 of the ordered base list, or at its end when it
        // has fewer than 12 groups. Example: 20 base
        // groups and 3 cover groups put the covers at positions 12 to 14.
        groups.addAll(Math.min(12, groups.size()), TemplateManager.getInstance().getHighlightGroups());

        if (vipShowing) {
            // The index is taken after the covers are in, so it counts them. Example: 20 base
            // groups plus 3 covers make 23; animated groups then go in at 18, after base groups 12
            // to 14 and before base groups 15 to 19. With fewer than 18 entries they go at the
            // end.
            groups.addAll(Math.min(18, groups.size()), TemplateManager.getInstance().getAnimatedGroups());
        }
        return groups;
    }

    /*
    获取默认的四个内置分类group
     */
    public List<TemplateGroup> getDefaultGroups(){
        // Each name is matched case-insensitively against the ordered snapshot and the first hit
        // is taken. A missing name is skipped, so the result has up to four groups, in this fixed
        // name order.
        String[] group = {"Classic", "Cloud", "Smoke", "Minimalism"};
        List<TemplateGroup> groups = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            String name = group[i];
            for (TemplateGroup templateGroup : templateGroups) {
                if (templateGroup.groupName.equalsIgnoreCase(name)){
                    groups.add(templateGroup);
                    break;
                }
            }
        }

        return groups;
    }

    /*
    获取默认的四个内置分类template
     */
    public List<SingleTemplate> getDefaultTemplates(){
        String[] group = {"Classic", "Cloud", "Smoke", "Minimalism"};
        List<SingleTemplate> templates = new ArrayList<>();
        List<TemplateGroup> groups = new ArrayList<>();
        // Holds the longest templateIds list among the found groups and sets how many interleave
        // rounds run below.
        int max = 0;
        for (int i = 0; i < 4; i++) {
            String name = group[i];
            for (TemplateGroup templateGroup : templateGroups) {
                if (templateGroup.groupName.equalsIgnoreCase(name)){
                    groups.add(templateGroup);
                    max = Math.max(templateGroup.templateIds.size(), max);
                    break;
                }
            }
        }
        // Round-robin by position: round i takes the i-th template of every group that has one.
        // Example: Classic with 3 ids and Cloud with 1 gives Classic 0, Cloud 0, Classic 1,
        // Classic 2.
        for (int i = 0; i < max; i++) {
            for (TemplateGroup group1 : groups) {
                if (group1.templateIds.size() > i){
                    SingleTemplate template = new SingleTemplate();
                    template.sku = group1.productIdentifier;
                    template.templateId = group1.templateIds.get(i);
                    template.isAnimation = group1.isAnimation;
                    template.isHighlight = group1.isHighlight;
                    template.groupName = group1.groupName;
                    // Animated entries are dropped only while DataManager's hide-animated setting
                    // is on. The other groups keep their relative order.
                    if (!template.isAnimation || !DataManager.getInstance().isHideAnimatedStory()){
                        templates.add(template);
                    }
                }
            }
        }
        return templates;
    }

    /*
    获取分类的所有groups
     */
    public List<TemplateGroup> getGroupsByCategory(String category, boolean vipShowing){
        // Category names are compared case-sensitively. Any other string, including lowercase
        // "new", falls through to the search branch.
        if (category.equals("Recent")){
            List<TemplateGroup> recentGroups = UserDataManager.getInstance().getRecentTemplateGroups();
            if (recentGroups == null) {
                recentGroups = new ArrayList<>();
            }
            // Reverses the list returned by UserDataManager in place and returns that same object,
            // so the caller sees the opposite of its stored order. A null result becomes a fresh
            // empty list.
            Collections.reverse(recentGroups);
            return recentGroups;
        } else if (category.equals("Purchsed")){
            Set<String> purchased = DataManager.getInstance().getVipIds();
            List<TemplateGroup> groups = new ArrayList<>();
            // Reads TemplateManager's full list rather than the ordered snapshot, so purchased
            // groups missing from groupOrder still appear. They come in TemplateManager's order,
            // followed by the purchased cover groups.
            List<TemplateGroup> all = TemplateManager.getInstance().getTemplateGroups();
            for (TemplateGroup templateGroup : all) {
                // A group counts as purchased when its productIdentifier is in DataManager's VIP
                // id set.
                if (purchased.contains(templateGroup.productIdentifier)){
                    groups.add(templateGroup);
                }
            }
            List<TemplateGroup> cover = TemplateManager.getInstance().getHighlightGroups();
            for (TemplateGroup coverGroup : cover) {
                if (purchased.contains(coverGroup.productIdentifier)){
                    groups.add(coverGroup);
                }
            }
            return groups;
        } else if (category.equals("New")){
            List<TemplateGroup> newGroups = new ArrayList<>();
            // New groups come from the full regular list only; cover and animated groups are not
            // checked in this branch.
            List<TemplateGroup> groups = TemplateManager.getInstance().getTemplateGroups();
            for (TemplateGroup group : groups) {
                if (group.isNew){
                    newGroups.add(group);
                }
            }
            return newGroups;
        } else{
            // Searches with cover groups included, and with animated groups when vipShowing is
            // true. Afterwards any group flagged as animation is removed while the hide-animated
            // setting is on.
            List<TemplateGroup> searchGroups = searchGroups(category, vipShowing, true);
            List<TemplateGroup> newGroup= new ArrayList<>();
            if (DataManager.getInstance().isHideAnimatedStory()) {
                for (TemplateGroup group : searchGroups) {
                    if (!group.isAnimation) {
                        newGroup.add(group);
                    }
                }
                searchGroups = newGroup;
            }
            return searchGroups;
        }
    }

    /**
     * Routes categories the same way as getGroupsByCategory, but expands each chosen group into
     * one SingleTemplate per template id.
     */
    public List<SingleTemplate> getTemplatesByCategory(String category, boolean vipShowing){
        if (category.equals("Recent")){
            List<SingleTemplate> recentTemplates = UserDataManager.getInstance().getRecentTemplates();
            if (recentTemplates == null) {
                recentTemplates = new ArrayList<>();
            }
            Collections.reverse(recentTemplates);
            return recentTemplates;
        } else if (category.equals("Purchsed")){
            Set<String> purchased = DataManager.getInstance().getVipIds();
            List<SingleTemplate> templates = new ArrayList<>();
            List<TemplateGroup> groups = new ArrayList<>();
            List<TemplateGroup> all = TemplateManager.getInstance().getTemplateGroups();
            for (TemplateGroup templateGroup : all) {
                if (purchased.contains(templateGroup.productIdentifier)){
                    groups.add(templateGroup);
                }
            }
            List<TemplateGroup> cover = TemplateManager.getInstance().getHighlightGroups();
            for (TemplateGroup coverGroup : cover) {
                if (purchased.contains(coverGroup.productIdentifier)){
                    groups.add(coverGroup);
                }
            }
            // Purchased groups are expanded group by group rather than interleaved, and sortScore
            // is carried over from the group. The hide-animated setting is not consulted in this
            // branch.
            for (TemplateGroup group : groups) {
                for (Integer templateId : group.templateIds) {
                    SingleTemplate template = new SingleTemplate();
                    template.sku = group.productIdentifier;
                    template.sortScore = group.sortScore;
                    template.groupName = group.groupName;
                    template.isHighlight = group.isHighlight;
                    template.isAnimation = group.isAnimation;
                    template.templateId = templateId;
                    templates.add(template);
                }
            }
            return templates;
        } else if (category.equals("New")){
            List<SingleTemplate> newTemplates = new ArrayList<>();
            List<TemplateGroup> newGroups = new ArrayList<>();
            List<TemplateGroup> groups = TemplateManager.getInstance().getTemplateGroups();
            for (TemplateGroup group : groups) {
                if (group.isNew){
                    newGroups.add(group);
                }
            }
            for (TemplateGroup group : newGroups) {
                for (Integer templateId : group.templateIds) {
                    SingleTemplate template = new SingleTemplate();
                    template.sku = group.productIdentifier;
                    template.sortScore = group.sortScore;
                    template.groupName = group.groupName;
                    template.isHighlight = group.isHighlight;
                    template.isAnimation = group.isAnimation;
                    template.templateId = templateId;
                    // An animated template stays only when vipShowing is true and the
                    // hide-animated setting is off. Example: with vipShowing false, every animated
                    // template in New is dropped.
                    if (!template.isAnimation || (vipShowing && !DataManager.getInstance().isHideAnimatedStory())) {
                        newTemplates.add(template);
                    }
                }
            }

            return newTemplates;
        } else{
            // Search results use the same positional interleave as the default templates, capped
            // at 50 rounds.
            List<TemplateGroup> groups = searchGroups(category, vipShowing, true);
            List<SingleTemplate> templates = new ArrayList<>();
            if (groups == null || groups.isEmpty()){
                return templates;
            }
            // Only the first 50 ids of each group can be used: a group with 60 ids contributes
            // positions 0 to 49, so its last 10 are never returned.
            for (int i = 0; i < 50; i++) {
                for (TemplateGroup group : groups) {
                    if (group.templateIds.size() > i){
                        SingleTemplate template = new SingleTemplate();
                        template.sku = group.productIdentifier;
                        template.templateId = group.templateIds.get(i);
                        template.isAnimation = group.isAnimation;
                        template.isHighlight = group.isHighlight;
                        template.groupName = group.groupName;
                        // Here vipShowing only decides whether animated groups are searched. The
                        // hide-animated setting then filters individual templates.
                        if (!template.isAnimation || !DataManager.getInstance().isHideAnimatedStory()) {
                            templates.add(template);
                        }
                    }
                }
            }
            return templates;
        }
    }

    /**
     * This overload has no vipShowing flag. Purchsed covers regular groups only, New keeps
     * animated templates, and search runs without cover or animated groups and without the
     * hide-animated filter.
     */
    public List<SingleTemplate> getTemplatesByCategory(String category){
        if (category.equals("Recent")){
            List<SingleTemplate> recentTemplates = UserDataManager.getInstance().getRecentTemplates();
            if (recentTemplates == null) {
                recentTemplates = new ArrayList<>();
            }
            Collections.reverse(recentTemplates);
            return recentTemplates;
        } else if (category.equals("Purchsed")){
            Set<String> purchased = DataManager.getInstance().getVipIds();
            List<SingleTemplate> templates = new ArrayList<>();
            List<TemplateGroup> groups = new ArrayList<>();
            List<TemplateGroup> all = TemplateManager.getInstance().getTemplateGroups();
            for (TemplateGroup templateGroup : all) {
                if (purchased.contains(templateGroup.productIdentifier)){
                    groups.add(templateGroup);
                }
            }
            for (TemplateGroup group : groups) {
                for (Integer templateId : group.templateIds) {
                    SingleTemplate template = new SingleTemplate();
                    template.sku = group.productIdentifier;
                    template.sortScore = group.sortScore;
                    template.groupName = group.groupName;
                    template.isHighlight = group.isHighlight;
                    template.isAnimation = group.isAnimation;
                    template.templateId = templateId;
                    templates.add(template);
                }
            }
            return templates;
        } else if (category.equals("New")){
            List<SingleTemplate> newTemplates = new ArrayList<>();
            List<TemplateGroup> newGroups = new ArrayList<>();
            List<TemplateGroup> groups = TemplateManager.getInstance().getTemplateGroups();
            for (TemplateGroup group : groups) {
                if (group.isNew){
                    newGroups.add(group);
                }
            }
            for (TemplateGroup group : newGroups) {
                for (Integer templateId : group.templateIds) {
                    SingleTemplate template = new SingleTemplate();
                    template.sku = group.productIdentifier;
                    template.sortScore = group.sortScore;
                    template.groupName = group.groupName;
                    template.isHighlight = group.isHighlight;
                    template.isAnimation = group.isAnimation;
                    template.templateId = templateId;
                    newTemplates.add(template);
                }
            }

            return newTemplates;
        } else{
            // With both flags false the search sees only the ordered snapshot, so cover and
            // animated groups cannot be returned here.
            List<TemplateGroup> groups = searchGroups(category, false, false);
            List<SingleTemplate> templates = new ArrayList<>();
            if (groups == null || groups.isEmpty()){
                return templates;
            }
            for (int i = 0; i < 50; i++) {
                for (TemplateGroup group : groups) {
                    if (group.templateIds.size() > i){
                        SingleTemplate template = new SingleTemplate();
                        template.sku = group.productIdentifier;
                        template.templateId = group.templateIds.get(i);
                        template.isAnimation = group.isAnimation;
                        template.isHighlight = group.isHighlight;
                        template.groupName = group.groupName;
                        templates.add(template);
                    }
                }
            }
            return templates;
        }
    }

    /**
     * Both sides are lowercased and a store matches when either name contains the other. Example:
     * the query "summer sale" matches a store named "Summer", and the query "sum" matches it too.
     */
    public List<Store> searchStores(String query){
        List<Store> ret = new ArrayList<>();
        query = query.toLowerCase();
        List<Store> stores = TemplateManager.getInstance().getStores();
        for (Store store : stores) {
            if (query.contains(store.name.toLowerCase()) || store.name.toLowerCase().contains(query)){
                ret.add(store);
            }
        }
        return ret;
    }

    // 搜索groups: 依次匹配category、New、名称和关键词
    public List<TemplateGroup> searchGroups(String query, boolean vipShowing, boolean includeDefaultCategory){
        // Lowercasing here lets every name check below and matchKeywords compare against
        // lowercased catalogue text.
        query = query.toLowerCase();
        List<TemplateGroup> ret = new ArrayList<>();
        // Both lists stay empty unless their flag is set, so every later pass over them adds
        // nothing without it.
        List<TemplateGroup> cover = new ArrayList<>();
        List<TemplateGroup> animatedGroups = new ArrayList<>();
        if (includeDefaultCategory){
            cover = TemplateManager.getInstance().getHighlightGroups();
        }

        if (vipShowing) {
            animatedGroups = TemplateManager.getInstance().getAnimatedGroups();
        }

        String highlightCover = "highlight cover";
        // Skipped when the query and "highlight cover" contain one another, as with "cover" or
        // "highlight". For such queries base groups can only enter through the name and keyword
        // passes further down.
        if (!highlightCover.contains(query) && !query.contains(highlightCover)) {
            for (TemplateGroup group : templateGroups) {
                for (TemplateStyle style : TemplateManager.getInstance().getTemplateStyles()) {
                    // A style matches when its lowercased name and the query contain one another.
                    // Passes run in priority order and each adds in list order, so groups found by
                    // earlier passes come first in the result.
                    if (style.groupIds.contains(group.groupId)) {
                        // match category
                        if (style.styleName.toLowerCase().contains(query)
                                || query.contains(style.styleName.toLowerCase())){
                            ret.add(group);
                        }
                    }
                }
            }
        }

        for (TemplateGroup group : cover) {
            // Groups already found by an earlier pass are skipped, so later passes do not add them
            // again.
            if (ret.contains(group)){
                continue;
            }
            for (TemplateStyle style : TemplateManager.getInstance().getTemplateStyles()) {
                if (style.groupIds.contains(group.groupId)){
                    // match category
                    if (style.styleName.toLowerCase().contains(query)
                            || query.contains(style.styleName.toLowerCase())){
                        ret.add(group);
                    }
                }
            }
        }

        for (TemplateGroup animatedGroup : animatedGroups) {
            if (ret.contains(animatedGroup)) {
                continue;
            }
            for (TemplateStyle style : TemplateManager.getInstance().getTemplateStyles()) {
                if (style.groupIds.contains(animatedGroup.groupId)){
                    // match category
                    if (style.styleName.toLowerCase().contains(query)
                            || query.contains(style.styleName.toLowerCase())){
                        ret.add(animatedGroup);
                    }
                }
            }
        }

        // Only a query equal to "new", in any case, runs this pass. It adds every flagged group
        // from the three lists.
        if ("New".toLowerCase().equalsIgnoreCase(query)) {
            // match normal
            for (TemplateGroup group : templateGroups) {
                if (ret.contains(group)) {
                    continue;
                }

                if (group.isNew) {
                    ret.add(group);
                    continue;
                }
            }

            // match cover
            for (TemplateGroup group : cover) {
                if (ret.contains(group)) {
                    continue;
                }

                if (group.isNew) {
                    ret.add(group);
                    continue;
                }
            }

            // match animated
            for (TemplateGroup group : animatedGroups) {
                if (ret.contains(group)) {
                    continue;
                }

                if (group.isNew) {
                    ret.add(group);
                    continue;
                }
            }
        }

        // match group names
        // match normal
        for (TemplateGroup group : templateGroups) {
            if (ret.contains(group)){
                continue;
            }

            // Name matching is one-way: the group name must contain the query. "smo" finds
            // "Smoke", but "smoke clouds" does not.
            if (group.groupName.toLowerCase().contains(query)) {
                ret.add(group);
            }
        }

        // match cover
        for (TemplateGroup group : cover) {
            if (ret.contains(group)) {
                continue;
            }
            if (group.groupName.toLowerCase().contains(query)) {
                ret.add(group);
            }
        }

        // match animated
        for (TemplateGroup group : animatedGroups) {
            if (ret.contains(group)) {
                continue;
            }
            if (group.groupName.toLowerCase().contains(query)) {
                ret.add(group);
            }
        }

        // match cover
        for (TemplateGroup group : cover) {
            if (ret.contains(group)) {
                continue;
            }

            // The test does not look at the group: any query that is part of "highlight cover",
            // such as "high" or "cover", adds every cover group not yet found.
            if (highlightCover.toLowerCase().contains(query)) {
                ret.add(group);
            }
        }

        if (vipShowing) {
            // match animated
            for (TemplateGroup group : animatedGroups) {
                if (ret.contains(group)) {
                    continue;
                }

                // Likewise a query that is part of "animated", such as "anim", adds every
                // remaining animated group. animatedGroups is already empty when vipShowing is
                // false.
                if ("Animated".toLowerCase().contains(query)) {
                    ret.add(group);
                }
            }
        }

        // match normal keywords
        for (TemplateGroup group : templateGroups) {
            if (ret.contains(group)) {
                continue;
            }

            // Keyword lists are tried in this fixed language order, and the first list that
            // matches adds the group once.
            if (matchKeywords(group.keyWordsEn, query)){
                ret.add(group);
            } else if (matchKeywords(group.keyWordsHans, query)){
                ret.add(group);
            } else if (matchKeywords(group.keyWordsHant, query)){
                ret.add(group);
            } else if (matchKeywords(group.keyWordsIn, query)){
                ret.add(group);
            } else if (matchKeywords(group.keyWordsRu, query)){
                ret.add(group);
            }
        }

        // match cover keywords
        for (TemplateGroup group : cover) {
            if (ret.contains(group)) {
                continue;
            }

            if (matchKeywords(group.keyWordsEn, query)){
                ret.add(group);
            } else if (matchKeywords(group.keyWordsHans, query)){
                ret.add(group);
            } else if (matchKeywords(group.keyWordsHant, query)){
                ret.add(group);
            } else if (matchKeywords(group.keyWordsIn, query)){
                ret.add(group);
            } else if (matchKeywords(group.keyWordsRu, query)){
                ret.add(group);
            }
        }

        // match animated keywords
        if (vipShowing) {
            // Animated keyword matches rank last, after every regular and cover keyword match.
            for (TemplateGroup group : animatedGroups) {
                if (ret.contains(group)) {
                    continue;
                }

                if (matchKeywords(group.keyWordsEn, query)){
                    ret.add(group);
                } else if (matchKeywords(group.keyWordsHans, query)){
                    ret.add(group);
                } else if (matchKeywords(group.keyWordsHant, query)){
                    ret.add(group);
                } else if (matchKeywords(group.keyWordsIn, query)){
                    ret.add(group);
                } else if (matchKeywords(group.keyWordsRu, query)){
                    ret.add(group);
                }
            }
        }

        return ret;
    }

    /**
     * Templates matching the query (or of a named category such as "Recent").
     */
    public List<SingleTemplate> searchTemplates(String query) {
        // Single-argument getTemplatesByCategory handles this. "Recent", "Purchsed" and "New"
        // return those categories instead of being searched, and any other text searches base
        // groups only.
        return getTemplatesByCategory(query);
    }

    /**
     * Alias for searchStores that adds no filtering or ordering of its own.
     */
    public List<Store> search(String query) {
        return searchStores(query);
    }
}
