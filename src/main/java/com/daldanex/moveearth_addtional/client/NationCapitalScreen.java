/*
 * Runs the shared governance screen as a capital-relocation picker, built from the
 * CapitalRelocationView the server returns. Both refresh and submit go through request. It sends a
 * C2S_CapitalRelocationPacket with a new request id, the last known revision and capital id, and
 * the selected core only when committing. The static receive method accepts a response only while
 * this screen is open and the id matches its latest request. It then stores the view, drops a
 * selection that is no longer a non-capital core, and shows the translated result in a colour.
 * Until the first response arrives, view is null, so the list is empty and submitting is not
 * allowed.
 */
package com.daldanex.moveearth_addtional.client;

import com.daldanex.moveearth_addtional.network.c2s.nation.C2S_CapitalRelocationPacket;
import com.daldanex.moveearth_addtional.s2.territory.CapitalRelocationView;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Moves the nation's capital to one of its outposts, chosen from the cores the server lists.
 */
public final class NationCapitalScreen extends NationGovernanceScreen {
    /**
     * Static so ids keep rising across screen instances; receive drops any response whose id is
     * not the newest one this screen sent.
     */
    private static int nextRequest;
    private int requestId;
    private CapitalRelocationView view;

    public NationCapitalScreen() {
        super(Component.translatable("screen.moveearth_addtional.capital_relocation.title"));
    }

    @Override
    protected void initialLoad() {
        refresh();
    }

    @Override
    protected List<Choice> choices() {
        if (view == null) return List.of();
        // The current capital is left out, and a core is enabled only when its reason key ends in
        // ".ready"; the same key is the row's detail text.
        return view.cores().stream()
            .filter(core -> !core.capital())
            .map(core -> new Choice(core.id(), Component.literal(location(core)),
                Component.translatable(core.reason()), core.reason().endsWith(".ready"))).toList();
    }

    @Override
    protected Component detail() {
        return Component.translatable("screen.moveearth_addtional.capital_relocation.detail");
    }

    @Override
    protected Component heading() {
        // Shows a dash both before the first response and when no core is flagged as capital.
        final String current = view == null ? "—" : view.cores().stream()
            .filter(CapitalRelocationView.Core::capital)
            .findFirst()
            .map(NationCapitalScreen::location)
            .orElse("—");
        return Component.translatable("screen.moveearth_addtional.capital_relocation.current", current);
    }

    @Override
    protected boolean allowed() {
        return view != null && view.allowed();
    }

    @Override
    protected Component confirmation() {
        // Only reached after canSubmit passed, and that needs allowed(), so view is non-null here.
        // The cooldown is rounded up to whole 1,200-tick units: 1,201 ticks gives (1201 + 1199) /
        // 1200 = 2.
        final String target = view.cores().stream()
            .filter(candidate -> candidate.id().equals(selected))
            .findFirst().map(NationCapitalScreen::location).orElse("");
        return Component.translatable("screen.moveearth_addtional.capital_relocation.confirm",
            target, (view.cooldownTicks() + 1_199L) / 1_200L);
    }

    @Override
    protected void refresh() {
        request(false);
    }

    @Override
    protected void submit() {
        request(true);
    }

    private void request(final boolean commit) {
        final ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // With no connection, or a server without this packet's channel, the request ends at once
        // with the unsupported message in red, and no request id is used up.
        if (connection == null
            || !NetworkRegistry.hasChannel(connection, C2S_CapitalRelocationPacket.TYPE.id())) {
            finished(Component.translatable("screen.moveearth_addtional.capital_relocation.unsupported"),
                0xFFFF6577);
            return;
        }
        // Sets pending and restarts the timeout before the id is issued.
        beginRequest();
        requestId = ++nextRequest;
        // Before any view exists, revision 0 and NONE are sent; a plain refresh always sends NONE
        // as the target.
        PacketDistributor.sendToServer(new C2S_CapitalRelocationPacket(
            requestId, view == null ? 0L : view.revision(), commit,
            view == null ? CapitalRelocationView.NONE : view.capitalId(),
            commit ? selected : CapitalRelocationView.NONE));
    }

    public static void receive(final CapitalRelocationView response) {
        if (!(Minecraft.getInstance().screen instanceof NationCapitalScreen screen)
            || screen.requestId != response.requestId()) {
            return;
        }
        screen.view = response;
        // Clears the selection when the new view no longer lists it as a movable core, so a stale
        // id cannot be committed.
        if (response.cores().stream().noneMatch(core -> core.id().equals(screen.selected) && !core.capital())) {
            screen.selected = null;
        }
        // Remaining ticks are rounded up the same way and clamped at 0, e.g. -5000 gives -3801 /
        // 1200 = -3, shown as 0. The colour is green for a ".success" key, grey for ".ready" and
        // red otherwise.
        screen.finished(
            Component.translatable(response.result(),
                Math.max(0L, (response.remainingTicks() + 1_199L) / 1_200L)),
            response.result().endsWith(".success")
                ? 0xFF68E09B
                : response.result().endsWith(".ready") ? 0xFF8F9AA8 : 0xFFFF6577);
    }

    private static String location(final CapitalRelocationView.Core core) {
        // Formats as dimension, then x, y, z separated by commas.
        return core.dimension() + " " + core.x() + ", " + core.y() + ", " + core.z();
    }
}
