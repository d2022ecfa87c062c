/*
 * Reduces client-reported wiki page paths and open sources to a narrow alphabet by whole-string
 * regex matches. Input that fails is replaced with a fixed value rather than rejected, so callers
 * always get a loggable string. Both methods are static and keep no state.
 */
package com.daldanex.moveearth_addtional.network.c2s.other;

import java.util.Locale;
import java.util.regex.Pattern;

/** What of a client's wiki report reaches the game-event log: nothing it could use to write free text there. */
public final class WikiUsagePolicy {
    private static final Pattern PAGE = Pattern.compile("[a-z0-9_]+(/[a-z0-9_]+)*");
    private static final Pattern SOURCE = Pattern.compile("[a-z_]{1,16}");
    private static final Pattern ITEM = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

    private WikiUsagePolicy() {
    }

    /** A page path such as "nation/capital", lower-cased and trimmed; "" for anything else. */
    public static String page(String page) {
        // Example: " Nation/Capital " becomes "nation/capital" and passes. "nation//capital"
        // fails, because every slash must sit between non-empty segments. The 64-character limit
        // is applied after stripping.
        String cleaned = page.strip().toLowerCase(Locale.ROOT);
        return cleaned.length() <= 64 && PAGE.matcher(cleaned).matches() ? cleaned : "";
    }

    /** "source" or "source item", with an unknown source read as "other" and a malformed item id left out. */
    public static String openedDetail(String source, String item) {
        // source is matched exactly as given, not lower-cased, so "Search" becomes "other". An
        // item id must have exactly one colon with a non-empty side on each part.
        String from = SOURCE.matcher(source).matches() ? source : "other";
        return ITEM.matcher(item).matches() ? from + " " + item : from;
    }
}
