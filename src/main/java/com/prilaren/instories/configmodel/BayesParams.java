/*
 * Plain holder for eight doubles: an A and B pair for each mix of vip or non-vip with click or
 * save.
 */
package com.prilaren.instories.configmodel;

public class BayesParams {
    public double vipClickA;
    public double vipClickB;
    public double noVipClickA;
    public double noVipClickB;

    public double vipSaveA;
    public double vipSaveB;
    public double noVipSaveA;
    public double noVipSaveB;
}
