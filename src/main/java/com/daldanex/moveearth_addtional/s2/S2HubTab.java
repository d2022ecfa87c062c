/*
 * Lists the hub views; the overview is the only one.
 */
package com.daldanex.moveearth_addtional.s2;

/** The hub views the server answers a request for. */
public enum S2HubTab {
    OVERVIEW
}
