/*
 * Kinds of game event that GameEvents writes to the log, printed by their constant name.
 */
package com.daldanex.moveearth_addtional.analytics.event;

public enum GameEventType {
    WIKI_OPENED, WIKI_PAGE_VIEWED
}
