/*
 * Lists the permissions a nation can grant to its roles.
 */
package com.daldanex.moveearth_addtional.s2;

/**
 * 国の中で役職に与える権限。代表者はすべてを持つ
 */
public enum S2Permission {
    MANAGE_DISPATCH,
    MANAGE_TREASURY,
    MANAGE_REINFORCEMENT,
    BASTION_ACCESS
}
