/*
 * Plain holder for one step: a name, old and new values, and curve values.
 */
package com.prilaren.instories.panels.filtertrimpanel;

public class OperateStep
{
    public String operateName;
    public float oldValue;
    public float value;
    public float[] curveValues;
}
