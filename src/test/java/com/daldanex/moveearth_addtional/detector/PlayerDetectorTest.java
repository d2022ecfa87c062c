/*
 * Drives the player detector block end to end on a copied example world. Each test calls start(),
 * which fixes the schedule clock and boots a server, then joins named players and places the block
 * with Example.use. Tests act through packets sent straight to the server or through the local
 * client's screen. Time moves only through later(), which shifts the schedule clock, followed by
 * tick() so the server sees the new time. shown() renders the open screen and collects its text,
 * and stop() tears down the server and clock that start() set up.
 */
package com.daldanex.moveearth_addtional.detector;

import static com.daldanex.moveearth_addtional.ServerFixture.tick;
import static com.daldanex.moveearth_addtional.ServerFixture.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.daldanex.moveearth_addtional.ServerFixture;
import com.daldanex.moveearth_addtional.ServerSchedule;
import com.daldanex.moveearth_addtional.block.entity.PlayerDetectorBlockEntity;
import com.daldanex.moveearth_addtional.client.PlayerDetectorScreen;
import com.daldanex.moveearth_addtional.client.PlayerDetectorScreenLayout;
import com.daldanex.moveearth_addtional.economy.EconomyLedgerSavedData;
import com.daldanex.moveearth_addtional.network.c2s.other.C2S_ConfigurePaymentPacket;
import com.daldanex.moveearth_addtional.network.c2s.other.C2S_SetDetectorNamePacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Example;

/** The player detector on a copy of example/world, driven as players and the local client drive it. */
class PlayerDetectorTest {
    /**
     * ITEM is the item Example.use holds when placing. The two gates are the placement spots, and
     * EAST and NORTH are the nation ids a placed detector is expected to record.
     */
    private static final String ITEM = "moveearth_addtional:player_detector";
    private static final BlockPos EAST_GATE = new BlockPos(300, 64, 300);
    private static final BlockPos NORTH_GATE = new BlockPos(-300, 64, 0);
    private static final UUID EAST = UUID.fromString("e0000000-0000-4000-8000-000000000001");
    private static final UUID NORTH = UUID.fromString("d0000000-0000-4000-8000-000000000003");

    /**
     * JUnit gives each test its own empty directory, and exampleWorld copies the world into it, so
     * blocks and saved data never carry from one test to the next.
     */
    @TempDir
    Path world;
    private final Minecraft client = Minecraft.getInstance();
    private MinecraftServer server;

    /**
     * The clock is fixed before the server starts, so placement times and payment deadlines are
     * exact values the tests can compute, and later() offsets from this instant.
     */
    private MinecraftServer start() {
        ServerSchedule.setClock(Clock.fixed(Instant.parse("2026-12-15T03:00:00Z"), ServerSchedule.ZONE));
        server = ServerFixture.start(ServerFixture.exampleWorld(world));
        return server;
    }

    /**
     * Stops the server only if start() ran, then puts the system clock back so a fixed or offset
     * clock does not reach tests that never call start().
     */
    @AfterEach
    void stop() {
        if (server != null) server.stop();
        ServerSchedule.setClock(Clock.system(ServerSchedule.ZONE));
    }

    /**
     * Each call wraps the current clock in a further offset, so calls add up: later(19 minutes)
     * then later(2 minutes) leaves the clock 21 minutes past the start. The server only notices at
     * its next tick.
     */
    private static void later(Duration duration) {
        ServerSchedule.setClock(Clock.offset(ServerSchedule.clock(), duration));
    }

    private ServerPlayer join(String name) {
        return server.getPlayerList().join(name);
    }

    /**
     * An empty position yields null after the cast. A different block entity at pos would throw
     * ClassCastException.
     */
    private PlayerDetectorBlockEntity detector(BlockPos pos) {
        return (PlayerDetectorBlockEntity) server.overworld().getBlockEntity(pos);
    }

    /** The local client plays as the player and opens the detector's screen. */
    private void open(ServerPlayer player, BlockPos pos) {
        // The client must be connected as this player before the use, so the screen the server
        // answers with opens on this client. The empty hand makes the use an interaction with the
        // block rather than a placement.
        client.connect(player);
        Example.use(player, pos, null);
        // One tick lets the server handle the use and send its reply. Without it, client.screen
        // would still hold the previous state.
        tick(server, 1);
    }

    /**
     * Recomputed from the current screen size on every call, so the click coordinates match where
     * the screen actually draws its widgets.
     */
    private PlayerDetectorScreenLayout.Layout layout() {
        return PlayerDetectorScreenLayout.calculate(client.screen.width, client.screen.height);
    }

    /** The text the open screen draws. */
    private List<String> shown() {
        // Each call renders the screen afresh, so the list reflects the latest state received
        // after the most recent tick.
        List<String> texts = new ArrayList<>();
        // The anonymous GuiGraphics records every string passed to drawString and then draws it
        // normally. The 854×480 image only serves as a canvas for the render.
        client.screen.render(new GuiGraphics(client, new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB)) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
                texts.add(text);
                return super.drawString(font, text, x, y, color, dropShadow);
            }
        }, 0, 0, 0.0F);
        return texts;
    }

    @Test
    void placingNeedsNationRightsAndRecordsTheOwners() {
        start();
        ServerPlayer frank = join("Frank");
        ServerPlayer alice = join("Alice");
        ServerPlayer hana = join("Hana");

        // Frank belongs to 北国 with no role: refused, and his item is kept.
        Example.use(frank, NORTH_GATE, ITEM);
        // No block entity at the gate shows the refused placement left the world unchanged.
        assertNull(server.overworld().getBlockEntity(NORTH_GATE));
        assertEquals(List.of("§c検知ブロックの設置には拠点操作または国庫管理の権限が必要です"), told(frank));
        assertEquals(1, frank.getMainHandItem().getCount());

        Example.use(alice, EAST_GATE, ITEM);
        PlayerDetectorBlockEntity east = detector(EAST_GATE);
        assertEquals(EAST, east.getOwnerNation());
        assertEquals(alice.getUUID(), east.getOwnerUUID());
        assertTrue(east.isActive());
        // The first upkeep charge falls exactly 24 hours after placement. The fixed clock makes
        // this an exact equality.
        assertEquals(east.getPlacedTime() + Duration.ofHours(24).toMillis(), east.getNextPaymentTime());
        assertTrue(alice.getMainHandItem().isEmpty());

        // A player without a nation may place one of their own.
        Example.use(hana, NORTH_GATE, ITEM);
        assertNull(detector(NORTH_GATE).getOwnerNation());
        assertEquals("Hana", detector(NORTH_GATE).getOwnerName());
    }

    @Test
    void ownersOpenTheScreenAndRenameThroughIt() {
        start();
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        Example.use(alice, EAST_GATE, ITEM);

        // Bob is not on the owner's side, so the server refuses him and no screen opens on the
        // client.
        open(bob, EAST_GATE);
        assertNull(client.screen);
        assertEquals(List.of("§cこの検知ブロックは所有者側のプレイヤーだけが確認できます"), told(bob));

        open(alice, EAST_GATE);
        assertInstanceOf(PlayerDetectorScreen.class, client.screen);
        assertTrue(shown().contains("東国 [EAST]"));

        // The screen's own check refuses a formatting code without asking the server.
        client.click(layout().nameInput().x() + 4, layout().nameInput().y() + 4);
        client.type("§c偽");
        client.press(257);
        tick(server, 1);
        // The name is still empty, which shows nothing reached the server.
        assertEquals("", detector(EAST_GATE).getDetectorName());
        assertTrue(shown().contains("名称に書式記号や制御文字は使えません"));

        // One press for each of the three characters typed before, emptying the field before the
        // new name.
        for (int i = 0; i < 3; i++) client.press(259);
        // The spaces around the name are removed, leaving the stored name 正門.
        client.type("  正門 ");
        client.click(layout().saveButton().x() + 2, layout().saveButton().y() + 2);
        tick(server, 1);
        assertEquals("正門", detector(EAST_GATE).getDetectorName());
        assertTrue(shown().contains("名称を保存しました"));
        assertTrue(shown().contains("プレイヤー検知ブロック「正門」"));

        // A client that skips its own check meets the same policy on the server.
        PacketDistributor.sendToServer(new C2S_SetDetectorNamePacket(EAST_GATE, "門".repeat(33)));
        tick(server, 1);
        assertEquals("正門", detector(EAST_GATE).getDetectorName());
        // The server's refusal comes back to the open screen as a status line, and the stored name
        // stays as it was.
        assertTrue(shown().contains("名称は32文字以内で入力してください"));
    }

    @Test
    void aLongerSavedNameIsClippedSoTheScreenStillOpens() {
        start();
        ServerPlayer alice = join("Alice");
        Example.use(alice, EAST_GATE, ITEM);
        // Writing a 40-character name into the saved tag and loading it back gets past the name
        // policy, producing the over-long stored state.
        CompoundTag saved = detector(EAST_GATE).saveWithoutMetadata(server.registryAccess());
        saved.putString("Name", "x".repeat(40));
        detector(EAST_GATE).loadWithComponents(saved, server.registryAccess());

        open(alice, EAST_GATE);
        // After opening, the stored name is exactly 32 characters and the screen still opens.
        assertEquals("x".repeat(32), detector(EAST_GATE).getDetectorName());
        assertInstanceOf(PlayerDetectorScreen.class, client.screen);
    }

    @Test
    void membersWithoutRightsMayViewButNotManage() {
        start();
        ServerPlayer erin = join("Erin");
        ServerPlayer frank = join("Frank");
        // Erin places the block at the 北国 gate where Frank, who has no role, was refused.
        Example.use(erin, NORTH_GATE, ITEM);

        open(frank, NORTH_GATE);
        // Frank can open the screen, but it tells him up front which right he lacks.
        assertTrue(shown().contains("※ 再開と名称変更には拠点操作または国庫管理の権限が必要です"));
        // The packet goes straight to the server, so the refusal comes from the server's own
        // rights check, not from the screen.
        PacketDistributor.sendToServer(new C2S_SetDetectorNamePacket(NORTH_GATE, "北門"));
        tick(server, 1);
        assertEquals("", detector(NORTH_GATE).getDetectorName());
        assertTrue(shown().contains("再開と名称変更には拠点操作または国庫管理の権限が必要です"));
    }

    @Test
    void upkeepIsTakenEachCycleAndAStoppedDetectorRestartsOnlyWithMoney() {
        start();
        ServerPlayer alice = join("Alice");
        ServerPlayer erin = join("Erin");
        Example.use(alice, EAST_GATE, ITEM);
        Example.use(erin, NORTH_GATE, ITEM);
        EconomyLedgerSavedData ledger = EconomyLedgerSavedData.get(server);
        EconomyLedgerSavedData.Account north = EconomyLedgerSavedData.Account.nation(NORTH);

        // 25 hours takes both detectors past their 24-hour deadline, and 20 ticks give the server
        // time to run its payment check.
        later(Duration.ofHours(25));
        tick(server, 20);
        // 東国 pays for its detector; 北国 has nothing, so its detector stops.
        assertEquals(4900, ledger.balance(EconomyLedgerSavedData.Account.nation(EAST)));
        assertTrue(detector(EAST_GATE).isActive());
        // The next deadline counts from the moment of the charge, now plus 24 hours, not from the
        // old deadline.
        assertEquals(ServerSchedule.clock().millis() + Duration.ofHours(24).toMillis(), detector(EAST_GATE).getNextPaymentTime());
        assertFalse(detector(NORTH_GATE).isActive());

        open(erin, NORTH_GATE);
        // The layout is read once and reused for both clicks. This holds because the screen size
        // does not change in between.
        PlayerDetectorScreenLayout.Layout layout = layout();
        client.click(layout.payButton().x() + 2, layout.payButton().y() + 2);
        tick(server, 1);
        assertFalse(detector(NORTH_GATE).isActive());
        assertTrue(shown().contains("残高が足りません（必要: 100 TC）"));

        // 北国 starts this step with nothing, so after crediting 150 and paying 100 the treasury
        // holds 50.
        ledger.credit(north, 150);
        client.click(layout.payButton().x() + 2, layout.payButton().y() + 2);
        tick(server, 1);
        assertTrue(detector(NORTH_GATE).isActive());
        assertEquals(50, ledger.balance(north));
        assertTrue(shown().contains("国庫残高: 50 TC"));

        // A running detector is not charged again.
        PacketDistributor.sendToServer(new C2S_ConfigurePaymentPacket(NORTH_GATE));
        tick(server, 1);
        assertEquals(50, ledger.balance(north));
        assertTrue(shown().contains("稼働中のため支払いは不要です"));
    }

    @Test
    void intrudersAreReportedOnceAVisitToTheMembersOnlineAfterTheWarmUp() {
        start();
        ServerPlayer alice = join("Alice");
        ServerPlayer carol = join("Carol");
        ServerPlayer bob = join("Bob");
        ServerPlayer erin = join("Erin");
        Example.use(alice, EAST_GATE, ITEM);
        // Alice is hundreds of blocks from the gate, yet as an online member she still receives
        // the warning.
        alice.setPos(0, 64, 0);
        // Bob is about 11 m from the gate (offsets 10 and 5). Erin is 5 m away but does not appear
        // in the warning.
        bob.setPos(310, 64, 305);
        erin.setPos(305, 64, 300);

        // Within the 20 minutes of warm-up nothing is watched.
        later(Duration.ofMinutes(19));
        tick(server, 20);
        assertEquals(List.of(), told(alice));

        // The clock is now 21 minutes past placement, beyond the warm-up, and 40 ticks let the
        // server see Bob.
        later(Duration.ofMinutes(2));
        tick(server, 40);
        String warning = "§e侵入警告: 検知ブロック「名称未設定」の半径100m以内に Bob が入りました（座標 300, 64, 300）";
        assertEquals(List.of(warning), told(alice));
        // Carol gets the same warning as Alice. Bob, the intruder, and Erin get nothing.
        assertEquals(List.of(warning), told(carol));
        assertEquals(List.of(), told(bob));
        assertEquals(List.of(), told(erin));

        // Leaving past 100 m and coming back is a new visit.
        bob.setPos(300, 64, 401);
        tick(server, 20);
        bob.setPos(300, 64, 399);
        tick(server, 20);
        // One further warning for the second visit, not one per check while Bob stays inside.
        assertEquals(List.of(warning), told(alice));
    }

    @Test
    void aDetectorIsKeptInTheWorldAndFollowsItsOwnerIntoANation() {
        start();
        ServerPlayer hana = join("Hana");
        Example.use(hana, NORTH_GATE, ITEM);
        // The name is set on the block entity directly, so the check below shows it survived the
        // save.
        detector(NORTH_GATE).setDetectorName("物見");
        long placed = detector(NORTH_GATE).getPlacedTime();
        // Stopping saves the world into the temp directory, which is reused below.
        server.stop();

        // Hana joins 北国 while the server is down.
        CompoundTag nations = new CompoundTag();
        ListTag list = new ListTag();
        CompoundTag north = new CompoundTag();
        north.putUUID("Id", NORTH);
        north.putString("Name", "北国");
        north.putString("Tag", "NORTH");
        north.putUUID("Owner", hana.getUUID());
        ListTag members = new ListTag();
        CompoundTag member = new CompoundTag();
        member.putUUID("Id", hana.getUUID());
        member.putString("Role", "owner");
        members.add(member);
        north.put("Members", members);
        list.add(north);
        nations.put("Nations", list);
        ServerFixture.writeData(world, "moveearth_nations", nations);

        // Started on the same directory without exampleWorld, so the saved detector and the new
        // nations data are loaded as they are.
        server = ServerFixture.start(world);
        PlayerDetectorBlockEntity kept = detector(NORTH_GATE);
        assertEquals("物見", kept.getDetectorName());
        assertEquals(placed, kept.getPlacedTime());
        // Right after loading, the detector still has no nation. It takes its owner's nation only
        // once the server has ticked.
        assertNull(kept.getOwnerNation());
        tick(server, 20);
        assertEquals(NORTH, kept.getOwnerNation());
        assertEquals(hana.getUUID(), kept.getOwnerUUID());
    }

    @Test
    void aFloodOfActionsIsCutAtTheGate() {
        start();
        // A player no other test sends from, so the limit starts full.
        ServerPlayer iris = join("Iris");
        Example.use(iris, EAST_GATE, ITEM);
        open(iris, EAST_GATE);
        // All twenty packets arrive before one tick, so they all compete for the same allowance.
        for (int i = 0; i < 20; i++) PacketDistributor.sendToServer(new C2S_SetDetectorNamePacket(EAST_GATE, "門" + i));
        tick(server, 1);
        // Eight pass at once; the rest are dropped before any work is queued.
        assertEquals("門7", detector(EAST_GATE).getDetectorName());
    }

    @Test
    void namesAreStrippedAndHeldToThirtyTwoPlainCharacters() {
        // Surrounding spaces and the tab are removed. The result is valid, with an empty second
        // field and the stripped name.
        assertEquals(new DetectorNamePolicy.Validation(true, "", "北門"), DetectorNamePolicy.validate("  北門\t"));
        // An empty name is accepted, and exactly 32 characters passes.
        assertTrue(DetectorNamePolicy.validate("").valid());
        assertTrue(DetectorNamePolicy.validate("a".repeat(32)).valid());
        assertFalse(DetectorNamePolicy.validate("a".repeat(33)).valid());
        // An embedded newline is a control character, so the name is refused whatever its length.
        assertFalse(DetectorNamePolicy.validate("門\n門").valid());
    }
}
