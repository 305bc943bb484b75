/*
 * Pairs a template id with a double weight as plain public fields.
 */
package com.prilaren.instories.configmodel;

public class TemplateWeight {

    public int templateId;

    public double weight;
}
