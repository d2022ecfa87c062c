package com.daldanex.moveearth_addtional.s2.reinforcement;

/** A reinforced block: it resists while enabled and durability is left. */
public record ReinforcementEntry(boolean enabled, int durability) {}
