/*
 * Holds a single version number for the template recommendation config.
 */
package com.prilaren.instories.configmodel;

public class ConfigVersion {

    public int templateRecommendVersion;
}
