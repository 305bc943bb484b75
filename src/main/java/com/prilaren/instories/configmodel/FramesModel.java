/*
 * Holds frames as a nested list of integers, with no methods.
 */
package com.prilaren.instories.configmodel;

import java.util.List;

public class FramesModel {

    public List<List<Integer>> frames;

}
