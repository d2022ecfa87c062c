/*
 * Wraps an existing war-consent prompt under a separate payload type id and sends it from server
 * to client. Its wire format is exactly the wrapped packet's encoding, with no extra bytes. On
 * receipt, handle queues a call to WarConsentClient.prompt with the inner prompt and the flag
 * true.
 */
package com.daldanex.moveearth_addtional.network.s2c.siege;

import com.daldanex.moveearth_addtional.client.WarConsentClient;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2C_SessionWarConsentPromptPacket(S2C_WarConsentPromptPacket prompt) implements CustomPacketPayload {
    public static final Type<S2C_SessionWarConsentPromptPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "session_war_consent_prompt"));
    /**
     * Both directions delegate to the inner packet's codec, so the bytes match a plain prompt and
     * only the type id differs.
     */
    public static final StreamCodec<FriendlyByteBuf, S2C_SessionWarConsentPromptPacket> STREAM_CODEC =
            StreamCodec.of((buffer, packet) -> S2C_WarConsentPromptPacket.STREAM_CODEC.encode(buffer, packet.prompt()),
                    buffer -> new S2C_SessionWarConsentPromptPacket(S2C_WarConsentPromptPacket.STREAM_CODEC.decode(buffer)));

    /**
     * Decoding also goes through this constructor, so a null prompt is rejected on both sides
     * before encode or handle can see it.
     */
    public S2C_SessionWarConsentPromptPacket {
        Objects.requireNonNull(prompt);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        // enqueueWork runs the client call on the main game thread rather than the network thread.
        context.enqueueWork(() -> WarConsentClient.prompt(prompt, true));
    }
}
