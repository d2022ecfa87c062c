/*
 * Picks who receives a nether gate reward from three yes/no facts, in a fixed priority order.
 */
package com.daldanex.moveearth_addtional.nether;

public final class NetherGateReward {
    public enum Recipient { LAST_ATTACKER, NEAREST_CITIZEN, GENERATOR }

    private NetherGateReward() {}

    /**
     * The last attacker wins only when both online and friendly. Otherwise a nearby citizen wins,
     * and failing that the generator. Example: (true, false, true) gives NEAREST_CITIZEN.
     */
    public static Recipient recipient(boolean attackerOnline, boolean attackerFriendly, boolean citizenNearby) {
        if (attackerOnline && attackerFriendly) return Recipient.LAST_ATTACKER;
        return citizenNearby ? Recipient.NEAREST_CITIZEN : Recipient.GENERATOR;
    }
}
