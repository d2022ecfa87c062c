// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent. A translatable text reads in
// the game's language (Language), or as its fallback, or else its key; getString with a language's
// texts reads it as a client of that language would. The arguments are put in for %s and
// %N$s.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    /**
     * Only %s and %N$s are matched here, so %% stays as written; Minecraft's translations turn %%
     * into one %.
     */
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s");

    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** Text colour is drawn by the client; the text reads the same. */
    public MutableComponent withColor(int rgb) {
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public String getString() {
        return getString(Language.getInstance());
    }

    @Override
    public String getString(Map<String, String> language) {
        StringBuilder out = new StringBuilder(text != null ? text : translated(language));
        siblings.forEach(sibling -> out.append(sibling.getString(language)));
        return out.toString();
    }

    private String translated(Map<String, String> language) {
        Matcher matcher = ARGUMENT.matcher(language.getOrDefault(key, fallback != null ? fallback : key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            Object arg = index < args.length ? args[index] : "";
            matcher.appendReplacement(out, Matcher.quoteReplacement(
                    arg instanceof Component component ? component.getString(language) : String.valueOf(arg)));
        }
        return matcher.appendTail(out).toString();
    }

    @Override
    public String toString() {
        // Gives the read text here; in Minecraft, toString gives a debug form of the contents,
        // siblings and style.
        return getString();
    }
}
