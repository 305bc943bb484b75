/*
 * Holds features as a list of integer lists, with no methods.
 */
package com.prilaren.instories.configmodel;

import java.util.List;

public class FramesFeaturesModel {

    public List<List<Integer>> features;

}
