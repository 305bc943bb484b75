/*
 * Names six update-tip kinds as plain constants carrying no extra data.
 */
package com.prilaren.instories.enums;

public enum UpdateTipType {
    TEMPLATE, HIGHLIGHT, FILTER, MOTHERSDAY_INFO, MOTHERSDAY_TEMPLATE, LIMIT_FREE
}
