package com.prilaren.cdn;

import java.util.HashMap;
import java.util.Map;

/**
 * The CDN's version list: for each relative resource path, the version of its latest upload.
 * CdnResManager adds the version to a resource's URL so a changed file is not served from a cache.
 */
public class VersionConfig {
    public int version;
    public Map<String, Integer> files = new HashMap<>();
}
