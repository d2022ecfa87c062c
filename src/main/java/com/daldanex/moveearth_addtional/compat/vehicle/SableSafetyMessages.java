/*
 * Builds chat components for safety messages. The translation key goes to the client, with the
 * catalog's template for the recipient's language attached as the fallback text.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

public final class SableSafetyMessages {
    private SableSafetyMessages() {
    }

    public static MutableComponent component(SableSafetyMessageCatalog.Message message,
                                             ServerPlayer recipient, Object... arguments) {
        // Without a recipient the fallback text is Japanese. Otherwise the language reported by
        // the player's client chooses it.
        return localized(message, recipient == null
                ? "ja_jp" : recipient.clientInformation().language(), arguments);
    }

    static MutableComponent localized(SableSafetyMessageCatalog.Message message,
                                      String language, Object... arguments) {
        return Component.translatableWithFallback(message.key(),
                SableSafetyMessageCatalog.template(message, language), arguments);
    }
}
