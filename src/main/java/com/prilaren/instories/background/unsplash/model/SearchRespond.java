package com.prilaren.instories.background.unsplash.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * One page of an Unsplash photo search.
 */
public class SearchRespond {
    public int total;
    @JSONField(name = "total_pages")
    public int totalPages;
    public List<UnsplashPhoto> results;
}
