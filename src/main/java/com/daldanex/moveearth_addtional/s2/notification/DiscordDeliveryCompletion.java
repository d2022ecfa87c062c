/*
 * Runs a completion step and then a release step on the server executor, but only while a server
 * is current, both when scheduling and when the task runs.
 */
package com.daldanex.moveearth_addtional.s2.notification;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class DiscordDeliveryCompletion {
    private DiscordDeliveryCompletion() {}

    public static void schedule(
            BooleanSupplier currentServer,
            Consumer<Runnable> serverExecutor,
            Runnable release,
            Runnable complete
    ) {
        if (!currentServer.getAsBoolean()) return;
        serverExecutor.accept(() -> {
            if (!currentServer.getAsBoolean()) return;
            // The finally makes release run even if complete throws; a failed check inside the
            // task skips both.
            try {
                complete.run();
            } finally {
                release.run();
            }
        });
    }
}
