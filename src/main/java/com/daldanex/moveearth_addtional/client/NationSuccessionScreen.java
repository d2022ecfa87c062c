/*
 * Transfers nation ownership to a member picked from the S2NationSnapshot passed in at
 * construction. The list shows every member whose role id is not "owner", and all of them are
 * enabled. Submit sends a TRANSFER_OWNER settings packet carrying the snapshot's revision and a
 * new request id. handleResult shows the server's answer only when its id matches. Refresh returns
 * to the hub, since this screen has no way to reload the snapshot.
 */
package com.daldanex.moveearth_addtional.client;

import com.daldanex.moveearth_addtional.network.c2s.nation.C2S_NationSettingsPacket;
import com.daldanex.moveearth_addtional.network.s2c.other.S2C_S2ActionResultPacket;
import com.daldanex.moveearth_addtional.s2.S2NationSnapshot;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class NationSuccessionScreen extends NationGovernanceScreen {
    /**
     * Static so ids keep rising across instances; handleResult matches against the latest one.
     */
    private static int nextRequest;
    private final S2NationSnapshot snapshot;
    private int requestId;

    public NationSuccessionScreen(final S2NationSnapshot snapshot) {
        super(Component.translatable("screen.moveearth_addtional.governance.succession_title"));
        this.snapshot = snapshot;
    }

    @Override
    protected List<Choice> choices() {
        return snapshot.members().stream().filter(member -> !"owner".equals(member.roleId()))
            .map(member -> new Choice(member.id(), Component.literal(member.name()),
                Component.literal(member.roleName()), true)).toList();
    }

    @Override
    protected Component detail() {
        return Component.translatable("screen.moveearth_addtional.governance.succession_detail");
    }

    @Override
    protected Component heading() {
        return Component.translatable("screen.moveearth_addtional.nation.settings.owner", snapshot.ownerName());
    }

    @Override
    protected Component confirmation() {
        final String name = snapshot.members().stream()
            .filter(member -> member.id().equals(selected)).findFirst()
            .map(S2NationSnapshot.MemberView::name).orElse("");
        return Component.translatable("screen.moveearth_addtional.nation.settings.transfer_detail", name);
    }

    @Override
    protected void submit() {
        beginRequest();
        requestId = ++nextRequest;
        // The two string arguments are empty for this action; the selected member's id is the new
        // owner.
        PacketDistributor.sendToServer(new C2S_NationSettingsPacket(requestId,
            snapshot.revision(), C2S_NationSettingsPacket.Action.TRANSFER_OWNER,
            "", "", selected));
    }

    @Override
    protected void refresh() { onClose(); }

    public void handleResult(final S2C_S2ActionResultPacket result) {
        // Results for any other request id are ignored, including those from earlier submits.
        if (result.requestId() == requestId) {
            finished(Component.translatable(result.messageKey()), result.success()
                ? 0xFF68E09B : 0xFFFF6577);
        }
    }
}
