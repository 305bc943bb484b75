/*
 * Has no fields or methods; an instance signals by its class alone.
 */
package com.prilaren.instories.event;

public class TipMoreHighlightCoverEvent {

}
