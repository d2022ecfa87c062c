// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress: which criteria of an
// advancement a player has met.
package net.minecraft.advancements;

import java.util.Set;

public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> done;

    public AdvancementProgress(Advancement advancement, Set<String> done) {
        this.advancement = advancement;
        this.done = done;
    }

    /**
     * An empty criteria list counts as done here; the game's isDone gives false when there are no
     * requirements.
     */
    public boolean isDone() {
        return done.containsAll(advancement.criteria());
    }

    public Iterable<String> getRemainingCriteria() {
        return advancement.criteria().stream().filter(criterion -> !done.contains(criterion)).toList();
    }

}
