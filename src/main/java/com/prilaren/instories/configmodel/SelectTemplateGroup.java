/*
 * Plain holder for a template group's name, colors, cover, id, template ids, new flag and purchase
 * sku, with no JSON mapping.
 */
package com.prilaren.instories.configmodel;

import java.util.List;

public class SelectTemplateGroup {

    public String groupName;

    public String bgColor;

    public String coverImage;

    public int groupId;

    public List<Integer> templateIds;

    public boolean isNew;

    public String purchaseSku;

}
