/*
 * Pairs a purchase id with a name.
 */
package com.prilaren.instories.template.entity;

public class HighlightStore {

    public String purchaseId;
    public String name;

    public HighlightStore() {
    }
}
