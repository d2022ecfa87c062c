/*
 * Drives the nation hub end to end on a fresh copy of example/world. Each test joins players,
 * points the single client at one of them, clicks screen rectangles and ticks once so that
 * requests and answers can cross. Assertions read the last packet of a type from NetworkRegistry,
 * the open screen, saved data and player inboxes. The layout helpers rebuild the same rectangles
 * the screens compute, so clicks land on the real buttons; any change to those layouts must be
 * matched here.
 */
package com.daldanex.moveearth_addtional.client;

import static com.daldanex.moveearth_addtional.ServerFixture.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.daldanex.moveearth_addtional.ServerFixture;
import com.daldanex.moveearth_addtional.block.entity.TerritoryCoreBlockEntity;
import com.daldanex.moveearth_addtional.client.ui.MoveEarthUi;
import com.daldanex.moveearth_addtional.client.wiki.WikiScreen;
import com.daldanex.moveearth_addtional.network.c2s.nation.C2S_NationSettingsPacket;
import com.daldanex.moveearth_addtional.network.s2c.nation.S2C_NationProfilePacket;
import com.daldanex.moveearth_addtional.network.s2c.nation.S2C_S2HubPacket;
import com.daldanex.moveearth_addtional.network.s2c.other.S2C_S2ActionResultPacket;
import com.daldanex.moveearth_addtional.s2.S2NationSnapshot;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.s2.siege.SiegeSavedData;
import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Example;

/** The nation hub and the screens it opens, played through the local client on a copy of example/world. */
class NationHubTest {
    /**
     * Ids held by the copied world. EAST is the nation both joined players belong to, and OUTPOST
     * is one of its cores, which the capital test turns into the capital.
     */
    static final UUID EAST = UUID.fromString("e0000000-0000-4000-8000-000000000001");
    static final UUID OUTPOST = UUID.fromString("a1000000-0000-4000-8000-000000000002");

    @TempDir
    Path world;
    MinecraftServer server;
    ServerPlayer alice;
    ServerPlayer carol;
    /**
     * There is one client instance, reattached to a player by connect. Which player it acts for
     * depends on the most recent hub or connect call.
     */
    final Minecraft client = Minecraft.getInstance();

    @BeforeEach
    void start() {
        // Each test gets a fresh copy, because the tests move the capital and hand the nation
        // over.
        server = ServerFixture.start(ServerFixture.exampleWorld(world));
        alice = server.getPlayerList().join("Alice");
        carol = server.getPlayerList().join("Carol");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** The client opens the hub as the player, as the hub's nation tab does. */
    private S2HubScreen hub(ServerPlayer player) {
        // A single tick carries the request to the server and the reply back. If the reply did not
        // open the hub, assertInstanceOf throws here.
        client.connect(player);
        S2HubScreen.requestFromTab();
        tick(server, 1);
        return assertInstanceOf(S2HubScreen.class, client.screen);
    }

    /** Clicks the middle of a rectangle of the open screen, then lets the answers arrive. */
    private void click(MoveEarthUi.Rect area) {
        // Clicks the center point. For example, Rect(25, 42, 10, 10) is clicked at (30, 47).
        client.click(area.x() + area.width() / 2.0, area.y() + area.height() / 2.0);
        tick(server, 1);
    }

    /** The hub's content area, as S2HubScreen lays it out on the fitted GUI (427 x 240). */
    private MoveEarthUi.Rect[] homeActions() {
        // Index 0 opens the capital screen and index 1 opens the succession screen, as the tests
        // use them.
        return NationGovernanceLayout.homeActions(new MoveEarthUi.Rect(25, 42, 376, 176));
    }

    private MoveEarthUi.Rect tab(HubTabs.Tab tab) {
        var font = client.font;
        // Tabs are laid out without PVP, each as wide as its label plus an ellipsis. The wanted
        // tab's rectangle is found by its position in that filtered list.
        HubTabs.Tab[] shown = Arrays.stream(HubTabs.Tab.values()).filter(each -> each != HubTabs.Tab.PVP).toArray(HubTabs.Tab[]::new);
        int[] widths = Arrays.stream(shown).mapToInt(each -> font.width(each.label()) + font.width("…")).toArray();
        return HubTabLayout.tabs(client.screen.width, widths).get(Arrays.asList(shown).indexOf(tab));
    }

    /** Picks the first row of a governance screen, reviews it and confirms. */
    private void chooseAndConfirm(NationGovernanceScreen screen) {
        NationGovernanceLayout.Layout layout = NationGovernanceLayout.calculate(screen.width, screen.height);
        // The first row is taken as 42 pixels tall from the list's top-left corner, and clicking
        // its middle selects it before confirm is pressed.
        click(new MoveEarthUi.Rect(layout.list().x(), layout.list().y(), layout.list().width(), 42));
        click(layout.confirm());
        // The confirmation modal's accept button, right of the middle of its bottom row.
        client.click(screen.width / 2.0 + 20, screen.height / 2.0 + 62);
        tick(server, 1);
    }

    private static String status(NationGovernanceScreen screen) {
        // Resolving against an empty translation map returns the raw key, which is what the
        // assertions compare.
        return screen.status.getString(Map.of());
    }

    @Test
    void theHubShowsTheViewersNationItsProfileAndItsTabs() throws Exception {
        hub(alice);
        // The hub packet carries the viewer's nation snapshot. Member lines pair each name with
        // its role's display name, in list order.
        S2NationSnapshot east = NetworkRegistry.lastReceived(S2C_S2HubPacket.TYPE).snapshot();
        assertEquals("東国", east.name());
        assertEquals("Alice", east.ownerName());
        assertEquals(List.of("Alice 代表", "Carol 大臣"), east.members().stream().map(member -> member.name() + " " + member.roleName()).toList());

        // The nation's name opens its profile: its members online, its allies, foes and land.
        click(new MoveEarthUi.Rect(25, 42, 10, 10));
        S2C_NationProfilePacket profile = NetworkRegistry.lastReceived(S2C_NationProfilePacket.TYPE);
        assertEquals(List.of(new S2C_NationProfilePacket.Member("Alice", true), new S2C_NationProfilePacket.Member("Carol", true)), profile.members());
        assertEquals(List.of("北国"), profile.allies().stream().map(S2C_NationProfilePacket.Ref::name).toList());
        assertEquals(List.of("西国"), profile.hostiles().stream().map(S2C_NationProfilePacket.Ref::name).toList());
        assertEquals(1, profile.outposts());
        // Escape closes the profile, and only then the hub.
        client.press(256);
        assertInstanceOf(S2HubScreen.class, client.screen);

        // The wiki tab opens the wiki, and the server counts the opening.
        click(tab(HubTabs.Tab.WIKI));
        assertInstanceOf(WikiScreen.class, client.screen);
        assertTrue(alice.getAdvancements().getOrStartProgress(server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "wiki_opened"))).isDone());
        assertEquals(1, alice.getPersistentData().getCompound("PlayerPersisted")
                .getCompound("MoveEarthHiddenAdvancements").getInt("WikiOpens"));
        // Once the wiki is drawn its tab is no longer pending. A tab of the larger program runs its
        // command, and a second tab waits while the first is pending.
        client.screenshot(world.resolve("wiki.png"));
        click(tab(HubTabs.Tab.MARKET));
        click(tab(HubTabs.Tab.BALANCE));
        // Exactly one "Unknown" line appears. The market tab's command is not known to this
        // server, and the balance click was held back while the market tab was pending.
        assertEquals(List.of("Unknown or incomplete command"), alice.receivedMessages().stream()
                .map(message -> message.getString()).filter(line -> line.startsWith("Unknown")).toList());

        // A player with no nation is told so.
        hub(server.getPlayerList().join("Zed"));
        // A player with no nation still gets a hub packet, but its snapshot is null.
        assertNull(NetworkRegistry.lastReceived(S2C_S2HubPacket.TYPE).snapshot());
    }

    @Test
    void theCapitalScreenMovesTheCapitalForTheOwnerOnlyThenGoesBackToTheHub() {
        SiegeSavedData.get(server).endNationSettlementTruce(EAST);
        hub(carol);
        // Carol is a member but not the owner, so the capital screen opens with the owner_only
        // status and an empty choice list.
        click(homeActions()[0]);
        NationCapitalScreen refused = assertInstanceOf(NationCapitalScreen.class, client.screen);
        assertEquals("screen.moveearth_addtional.capital_relocation.result.owner_only", status(refused));
        assertEquals(List.of(), refused.choices());

        hub(alice);
        click(homeActions()[0]);
        NationCapitalScreen screen = assertInstanceOf(NationCapitalScreen.class, client.screen);
        // Only enabled choices are kept, and OUTPOST is the single one Alice may pick.
        assertEquals(List.of(OUTPOST), screen.choices().stream().filter(NationGovernanceScreen.Choice::enabled)
                .map(NationGovernanceScreen.Choice::id).toList());
        chooseAndConfirm(screen);
        assertEquals("screen.moveearth_addtional.capital_relocation.result.success", status(screen));
        assertEquals(TerritorySavedData.CoreType.CAPITAL, TerritorySavedData.get(server).coreById(OUTPOST).orElseThrow().type());
        // The block entity at 1200, 64, 0, the position named in the message, now reports OUTPOST
        // as its core id. Carol, a member, is told of the move in English.
        assertEquals(OUTPOST, ((TerritoryCoreBlockEntity) server.overworld().getBlockEntity(new BlockPos(1200, 64, 0))).coreId());
        assertEquals(List.of("§aThe capital moved to minecraft:overworld 1200, 64, 0. The old capital is now an outpost."),
                carol.receivedMessages().stream().map(message -> message.getString(Example.language("en_us"))).toList());
        // The old capital, an outpost now, waits out the cooldown.
        click(NationGovernanceLayout.calculate(screen.width, screen.height).refresh());
        assertEquals("screen.moveearth_addtional.capital_relocation.result.cooldown", status(screen));

        // Back returns to the hub screen instead of closing everything.
        click(NationGovernanceLayout.calculate(screen.width, screen.height).back());
        assertInstanceOf(S2HubScreen.class, client.screen);
    }

    @Test
    void theOwnerHandsTheNationToAMemberAndStaleOrForeignRequestsAreRefused() {
        hub(alice);
        click(homeActions()[1]);
        NationSuccessionScreen screen = assertInstanceOf(NationSuccessionScreen.class, client.screen);
        // The first row is Carol, as the owner check below confirms. Alice stays in the nation
        // with the officer role.
        chooseAndConfirm(screen);
        assertEquals("screen.moveearth_addtional.nation.settings.result.transferred", status(screen));
        NationSavedData.Nation east = NationSavedData.get(server).nation(EAST).orElseThrow();
        assertEquals(carol.getUUID(), east.ownerId());
        assertEquals("officer", east.members().get(alice.getUUID()).roleId());

        // Refused: a request on an older revision, one for a player of another nation, and one by a
        // member who is not the owner.
        long revision = NationSavedData.get(server).revision();
        UUID bob = UUID.fromString("faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b");
        client.connect(carol);
        // The revision is read after the transfer, so revision - 1 is stale. Map.of has no fixed
        // order, so each expected key is taken from the entry itself: the current revision with
        // bob gives not_member, and the old revision with alice gives stale. Carol, now the owner,
        // sends both.
        for (var refused : Map.of(revision - 1, alice.getUUID(), revision, bob).entrySet()) {
            PacketDistributor.sendToServer(new C2S_NationSettingsPacket(1, refused.getKey(),
                    C2S_NationSettingsPacket.Action.TRANSFER_OWNER, "", "", refused.getValue()));
            tick(server, 1);
            assertEquals(refused.getKey() == revision ? "screen.moveearth_addtional.nation.settings.result.not_member"
                    : "screen.moveearth_addtional.nation.settings.result.stale",
                    NetworkRegistry.lastReceived(S2C_S2ActionResultPacket.TYPE).messageKey());
        }
        // Alice is no longer the owner and sends a current-revision transfer to herself. It is
        // refused, and Carol stays the owner.
        client.connect(alice);
        PacketDistributor.sendToServer(new C2S_NationSettingsPacket(2, revision,
                C2S_NationSettingsPacket.Action.TRANSFER_OWNER, "", "", alice.getUUID()));
        tick(server, 1);
        assertEquals("screen.moveearth_addtional.nation.settings.result.owner_only",
                NetworkRegistry.lastReceived(S2C_S2ActionResultPacket.TYPE).messageKey());
        assertEquals(carol.getUUID(), NationSavedData.get(server).nation(EAST).orElseThrow().ownerId());
    }
}
