/*
 * Pure decision functions for the peacetime territory shield. They hold no state, and every input
 * comes from the caller. blocks combines every condition into one answer, insideChunks tests a
 * square chunk area, and rangedType classifies a damage type as ranged.
 */
package com.daldanex.moveearth_addtional.s2.combat;

import java.util.UUID;

public final class PeaceTerritoryShieldPolicy {
    private PeaceTerritoryShieldPolicy() {
    }

    /**
     * Every condition must hold. The victim must be on land of their own nation, the attacker must
     * be someone else, and the attacker's nation must differ from the victim's. A null
     * attackerNation counts as different, so attackers without a nation are also blocked. A null
     * homeNation never blocks.
     */
    public static boolean blocks(UUID victim, UUID homeNation, UUID landNation, UUID attacker,
                                 UUID attackerNation, boolean ranged, boolean mobOrNatural,
                                 boolean siegeAtPosition, boolean arena) {
        return ranged
                && !mobOrNatural
                && !arena
                && !siegeAtPosition
                && homeNation != null
                && homeNation.equals(landNation)
                && !victim.equals(attacker)
                && !homeNation.equals(attackerNation);
    }

    /**
     * The area is a square, not a circle. With centre (0,0) and radius 2, chunk (2,-2) is inside
     * and (3,0) is not. Radius 0 covers only the centre chunk, and a negative radius covers
     * nothing. The long casts keep the subtraction from overflowing at extreme coordinates.
     */
    public static boolean insideChunks(int chunkX, int chunkZ, int centerX, int centerZ, int inclusiveRadius) {
        return inclusiveRadius >= 0
                && Math.abs((long) chunkX - centerX) <= inclusiveRadius
                && Math.abs((long) chunkZ - centerZ) <= inclusiveRadius;
    }

    public static boolean rangedType(boolean projectile, boolean explosion, boolean projectileEntity,
                                     boolean tacz, String namespace, String path) {
        // Any one of the tag or entity flags is enough. Only after that are the namespace and path
        // of the damage-type id checked, and a null namespace is treated as empty, which gives
        // false.
        if (projectile || explosion || projectileEntity || tacz) {
            return true;
        }
        return switch (namespace == null ? "" : namespace) {
            case "cbc_more_content" -> true;
            case "mekanism" -> "laser".equals(path) || "flamethrower".equals(path);
            case "createbigcannons" -> switch (path) {
                case "cannon_projectile", "big_cannon_projectile", "machine_gun_fire",
                        "machine_gun_fire_in_water", "shrapnel", "grapeshot", "flak" -> true;
                default -> false;
            };
            default -> false;
        };
    }
}
