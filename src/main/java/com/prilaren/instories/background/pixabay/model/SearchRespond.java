package com.prilaren.instories.background.pixabay.model;

import java.util.List;

/**
 * One page of a Pixabay image search: total matches and this page's hits.
 */
public class SearchRespond {
    public int total;
    public int totalHits;
    public List<PixabayPhoto> hits;
}
