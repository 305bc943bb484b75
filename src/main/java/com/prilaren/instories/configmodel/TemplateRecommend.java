/*
 * Holds two lists of TemplateWeight entries and one BayesParams object as plain public fields.
 */
package com.prilaren.instories.configmodel;

import java.util.List;

public class TemplateRecommend {

    public List<TemplateWeight> vipTemplateList;
    public List<TemplateWeight> noVipTemplateList;
    public BayesParams bayesParams;
}
