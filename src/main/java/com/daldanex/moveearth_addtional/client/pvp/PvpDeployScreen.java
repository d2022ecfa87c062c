/*
 * Shows the pre-deploy screen: a scaled terrain map with deploy points, the contested zone and
 * markers for allies, the killer and the death spot, plus a side panel with a loadout list and
 * deploy and leave controls. The server pushes a fresh state through update(), which replaces the
 * packet and resyncs the countdown, and tick() counts the countdown down locally between pushes.
 * Drawing and click hit-testing both rebuild the same rectangles and the same world-to-pixel
 * mapping from world() and mapFrame(), so a click lands on the point that was drawn. Each point or
 * loadout change is sent at once with deploy=false, and confirming sends deploy=true behind a
 * short lock that blocks repeated confirms.
 */
package com.daldanex.moveearth_addtional.client.pvp;

import com.mojang.blaze3d.systems.RenderSystem;
import com.daldanex.moveearth_addtional.client.ui.MoveEarthUi;
import com.daldanex.moveearth_addtional.client.ui.ScreenFit;
import com.daldanex.moveearth_addtional.client.ui.SuppressesChatOverlay;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_PvpActionPacket;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_PvpDeployPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpAllyPositionsPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpDeployPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpHudPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpZonePacket;
import com.daldanex.moveearth_addtional.pvp.PvpTeam;
import com.daldanex.moveearth_addtional.pvp.deploy.PvpTacticalMap;
import com.daldanex.moveearth_addtional.pvp.loadout.PvpLoadoutDefinition;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 出撃準備画面。
 *
 * <p>地形図上の出撃地点を1つ選び、ロードアウトを決めて出撃する。地点を選ばなければ
 * 「自動（安全な地点）」で出撃し、自動出撃までの残り時間を表示する。地形はスキャンされるように
 * せり上がって表れ、現在ゾーンや味方の位置と向きを重ねて示す。
 */
public final class PvpDeployScreen extends Screen implements SuppressesChatOverlay {

    private static final int HOLO = 0xFF2FD8FF;
    private static final int HOLO_DIM = 0x402FD8FF;
    private static final int PANEL = 0xE8060C14;
    private static final int SIDE_WIDTH = 176;
    private static final int HEADER = 26;
    /**
     * Number of grid divisions per axis, so 8 gives columns A to H and rows 1 to 8.
     */
    private static final int GRID = 8;
    /** 画面オープンから地形が出揃うまでのスキャン演出時間（ミリ秒）。 */
    private static final long REVEAL_MILLIS = 650L;
    /** 走査線が上から下へ一往復する周期（秒）。 */
    private static final double SWEEP_SECONDS = 2.6D;
    /**
     * Height of one loadout card in pixels; cards are laid out with a stride of LOADOUT_ROW + 4 =
     * 34 pixels, and drawSide, mouseClicked and mouseScrolled all rely on that stride.
     */
    private static final int LOADOUT_ROW = 30;

    /**
     * Latest packet from the server; every draw call and hit test reads it, and update() replaces
     * it whole.
     */
    private S2C_PvpDeployPacket state;
    /** 選択中の出撃地点 id。{@link S2C_PvpDeployPacket#NO_POINT} は「おまかせ」。 */
    private long chosenPoint;
    /** 選択中のロードアウト id。 */
    private String chosenLoadout;
    /** 自動出撃までの残りtick（カウントダウン表示用）。 */
    private int autoTicks;
    /**
     * Set once when the screen object is built and never reset in init(), so the reveal animation
     * does not replay when init() runs again.
     */
    private final long openedAt = Util.getMillis();
    /** ロードアウト一覧のスクロール量。 */
    private int loadoutScroll;
    /** 出撃を決めた直後のロック（連打・確定後の誤クリック防止）。 */
    private boolean deployed;
    /**
     * Ticks counted in tick() since the confirm; only advances while deployed is true.
     */
    private int deployWait;

    /**
     * Seeds the point, loadout and countdown from the first packet, so a selection the server
     * already holds shows up straight away.
     */
    public PvpDeployScreen(S2C_PvpDeployPacket state) {
        super(Component.literal("出撃準備"));
        this.state = state;
        this.chosenPoint = state.chosenPoint();
        this.chosenLoadout = state.loadoutId();
        this.autoTicks = state.autoTicks();
    }

    /** サーバーから出撃準備の最新状態を受け取る。 */
    public void update(S2C_PvpDeployPacket next) {
        // Only the countdown is resynced here; chosenPoint and chosenLoadout keep the local
        // choice, apart from the stale-point check below.
        this.state = next;
        this.autoTicks = next.autoTicks();
        // 選択中の地点が一覧から消えていたら選択を解除する。
        if (chosenPoint != S2C_PvpDeployPacket.NO_POINT && point(chosenPoint) == null) {
            chosenPoint = S2C_PvpDeployPacket.NO_POINT;
        }
    }

    @Override
    protected void init() {
        ScreenFit.fit(this, 560, 320);
        super.init();
        playUi(SoundEvents.BEACON_ACTIVATE, 1.6F, 0.35F);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Esc does nothing, so the player leaves this screen only by deploying or by using the
        // leave control.
        return false;
    }

    @Override
    public void tick() {
        // Decrements for display only and stops at zero; nothing in this class deploys when it
        // reaches zero.
        if (autoTicks > 0) {
            autoTicks--;
        }
        // deployNow() sets the counter to 0, so the pre-increment reaches 21 on the 21st tick
        // after a confirm, and that is when the lock is released.
        if (deployed && ++deployWait > 20) {
            // 20tick経ったらロックを解除して再試行可能にする。
            deployed = false;
            deployWait = 0;
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 背景は render() で描くので、ここでは何も敷かない。
    }

    // ===== レイアウト =====

    private MoveEarthUi.Rect mapArea() {
        // The map area starts 10 px from the left and keeps SIDE_WIDTH + 28 px free on the right
        // for the panel and gaps; on a 560 px wide screen that gives a width of 356. Its top sits
        // 8 px below the header and its bottom 10 px above the screen edge.
        return new MoveEarthUi.Rect(10, HEADER + 8, width - SIDE_WIDTH - 28, height - HEADER - 18);
    }

    private MoveEarthUi.Rect side() {
        // Anchored 10 px from the right edge, with the same vertical span as the map area, which
        // leaves an 8 px gap between them.
        return new MoveEarthUi.Rect(width - SIDE_WIDTH - 10, HEADER + 8, SIDE_WIDTH, height - HEADER - 18);
    }

    private MoveEarthUi.Rect deployButton() {
        MoveEarthUi.Rect side = side();
        // The button's top sits 74 px above the panel bottom, which leaves room for the countdown
        // text drawn 6 px under it and for the leave button.
        return new MoveEarthUi.Rect(side.x() + 8, side.bottom() - 74, side.width() - 16, 30);
    }

    private MoveEarthUi.Rect leaveButton() {
        MoveEarthUi.Rect side = side();
        // 16 px tall and ending 6 px above the panel bottom (bottom - 22 + 16).
        return new MoveEarthUi.Rect(side.x() + 8, side.bottom() - 22, side.width() - 16, 16);
    }

    private MoveEarthUi.Rect loadoutList() {
        MoveEarthUi.Rect side = side();
        // Starts 22 px below the panel top, under the title. Subtracting 62 puts the list bottom
        // 40 px above the deploy button, which is where the deploy-point label (button y - 34) and
        // its name (button y - 22) are drawn.
        return new MoveEarthUi.Rect(side.x() + 8, side.y() + 22, side.width() - 16,
                (deployButton().y() - side.y()) - 62);
    }

    /** 現在のマップに一致する戦術マップ。なければ null。 */
    private PvpTacticalMap tactical() {
        PvpTacticalMap map = PvpTacticalClient.map();
        // A cached map whose id differs from the packet's map id is ignored, so terrain from a
        // different map is never drawn.
        return map != null && map.mapId().equals(state.mapId()) ? map : null;
    }

    /** サーフェス未取得時も最低限の内容で破綻しないよう、出撃地点の外接矩形で代用する。 */
    private double[] world() {
        PvpTacticalMap map = tactical();
        if (map != null) {
            // Size is the cell count times the cell size, so the texture's cell grid covers
            // exactly this world rectangle.
            return new double[] {map.originX(), map.originZ(),
                    map.width() * map.cellSize(), map.depth() * map.cellSize()};
        }
        double minX = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        for (S2C_PvpDeployPacket.Point point : state.points()) {
            minX = Math.min(minX, point.x());
            minZ = Math.min(minZ, point.z());
            maxX = Math.max(maxX, point.x());
            maxZ = Math.max(maxZ, point.z());
        }
        // This holds only when there are no points; the fallback is a 128-block square centred on
        // the world origin.
        if (minX > maxX) {
            return new double[] {-64, -64, 128, 128};
        }
        // Makes a square whose side is the larger extent plus 64 blocks, which leaves a 32-block
        // margin. For example, points spanning x 0..100 and z 0..40 give a span of 164 and an
        // origin of (-32, -62).
        double span = Math.max(maxX - minX, maxZ - minZ) + 64D;
        return new double[] {(minX + maxX) / 2D - span / 2D, (minZ + maxZ) / 2D - span / 2D, span, span};
    }

    /** 地形図の描画矩形（アスペクトを保って面積いっぱいに）。 */
    private MoveEarthUi.Rect mapFrame() {
        MoveEarthUi.Rect area = mapArea();
        double[] world = world();
        // Takes the smaller of the two axis scales, with 24 px of padding, so the frame keeps the
        // world's aspect ratio. A 164 by 164 world in a 356 by 266 area gives a square of about
        // 242 px, centred with roughly 57 px free on each side horizontally.
        double scale = Math.min((area.width() - 24D) / world[2], (area.height() - 24D) / world[3]);
        int w = (int) (world[2] * scale);
        int h = (int) (world[3] * scale);
        return new MoveEarthUi.Rect(area.x() + (area.width() - w) / 2, area.y() + (area.height() - h) / 2, w, h);
    }

    private float screenX(MoveEarthUi.Rect frame, double[] world, double worldX) {
        // Linear mapping in which world[0] lands on frame.x() and world[0] + world[2] lands on
        // frame.right(); screenY does the same for Z along the frame height.
        return (float) (frame.x() + (worldX - world[0]) / world[2] * frame.width());
    }

    private float screenY(MoveEarthUi.Rect frame, double[] world, double worldZ) {
        return (float) (frame.y() + (worldZ - world[1]) / world[3] * frame.height());
    }

    // ===== 描画 =====

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        long now = Util.getMillis();
        // Fraction of the reveal elapsed, clamped to 0..1. At 325 ms it is 0.5, and easeOut turns
        // that into 0.75 of the frame height.
        float reveal = Mth.clamp((now - openedAt) / (float) REVEAL_MILLIS, 0F, 1F);

        // 戦場全体を黒い海に沈める——ホロだけが浮かぶ世界。
        graphics.fillGradient(0, 0, width, height, 0xF0020509, 0xF0060E18);
        drawHeader(graphics);

        MoveEarthUi.Rect area = mapArea();
        graphics.fill(area.x(), area.y(), area.right(), area.bottom(), PANEL);
        MoveEarthUi.drawBorder(graphics, area, 0xFF16303D);

        MoveEarthUi.Rect frame = mapFrame();
        double[] world = world();

        // スキャン演出：地形をせり上がりクリップで「出現」させる。
        int revealBottom = frame.y() + (int) (frame.height() * easeOut(reveal));
        // The clip height only grows as the reveal advances, so terrain, points and markers all
        // appear together behind the scan edge. Math.max keeps the clip rectangle from inverting
        // on the first frame.
        graphics.enableScissor(area.x(), area.y(), area.right(), Math.max(area.y(), revealBottom + 2));
        drawTerrain(graphics, frame);
        drawGrid(graphics, frame);
        drawZone(graphics, frame, world, now);
        drawMarkers(graphics, frame, world, now);
        drawPoints(graphics, frame, world, mouseX, mouseY, now);
        drawScanlines(graphics, frame, now);
        graphics.disableScissor();

        if (reveal < 1F) {
            // スキャン線そのものを発光させて「いま読み取っている境目」を見せる。
            graphics.fill(frame.x(), revealBottom, frame.right(), revealBottom + 2, HOLO);
        }
        // Drawn after the scissor is disabled, so the corners and side panel are visible from the
        // first frame.
        drawFrameCorners(graphics, frame);
        drawSide(graphics, mouseX, mouseY);
    }

    private void drawHeader(GuiGraphics graphics) {
        graphics.fill(0, 0, width, HEADER, 0xF0081521);
        graphics.fill(0, HEADER - 1, width, HEADER, HOLO_DIM);
        // state.first() chooses between the first-deploy title and the redeploy title.
        String title = (state.first() ? "◢ 出撃準備" : "◢ 再出撃") + "  —  " + state.mapName();
        graphics.drawString(font, title, 12, 9, HOLO, false);

        S2C_PvpHudPacket hud = PvpClientState.hud();
        if (hud.active()) {
            String red = "RED " + hud.red();
            String blue = hud.blue() + " BLUE";
            int center = width / 2;
            graphics.drawString(font, red, center - 10 - font.width(red), 9, PvpTeam.RED.color(), false);
            graphics.drawString(font, ":", center - 2, 9, 0xFF8F9AA8, false);
            graphics.drawString(font, blue, center + 8, 9, PvpTeam.BLUE.color(), false);
            // Negative ticks are clamped and then truncated to whole seconds. For example, 1250
            // ticks gives 62 s, shown as 01:02.
            int seconds = Math.max(0, hud.ticksLeft()) / 20;
            String time = String.format("残り %02d:%02d", seconds / 60, seconds % 60);
            graphics.drawString(font, time, width - 12 - font.width(time), 9, 0xFFE8EDF3, false);
        }
    }

    private void drawTerrain(GuiGraphics graphics, MoveEarthUi.Rect frame) {
        PvpTacticalMap map = tactical();
        // The texture is fetched only when the tactical map matches the current map id.
        ResourceLocation texture = map == null ? null : PvpTacticalClient.texture();
        if (texture == null || map == null) {
            // 地形テクスチャがまだ無い間の見せ方。
            graphics.fill(frame.x(), frame.y(), frame.right(), frame.bottom(), 0x400A2A38);
            graphics.drawCenteredString(font, "地形データを準備中…", frame.x() + frame.width() / 2,
                    frame.y() + frame.height() / 2 - 4, 0xFF8F9AA8);
            return;
        }
        RenderSystem.enableBlend();
        // Samples the whole texture as map.width() by map.depth() texels, one per cell, and
        // stretches it over the frame; blending is switched on only around this call.
        graphics.blit(texture, frame.x(), frame.y(), frame.width(), frame.height(),
                0F, 0F, map.width(), map.depth(), map.width(), map.depth());
        RenderSystem.disableBlend();
    }

    private void drawGrid(GuiGraphics graphics, MoveEarthUi.Rect frame) {
        // Runs GRID + 1 times so both outer edges get a line; positions use integer division, so a
        // 242 px frame puts line i at 242 * i / 8.
        for (int i = 0; i <= GRID; i++) {
            int x = frame.x() + frame.width() * i / GRID;
            int y = frame.y() + frame.height() * i / GRID;
            graphics.fill(x, frame.y(), x + 1, frame.bottom(), HOLO_DIM);
            graphics.fill(frame.x(), y, frame.right(), y + 1, HOLO_DIM);
        }
        // 列記号(A..H)と行番号——出撃地点の目印にもなる戦術マップの基準線。
        var pose = graphics.pose();
        pose.pushPose();
        float scale = 0.75F;
        // The labels are drawn under a 0.75 scale, so each target pixel position is divided by the
        // scale beforehand to land where intended.
        pose.scale(scale, scale, 1F);
        for (int i = 0; i < GRID; i++) {
            // Centre of column or row i: the start of the division plus half a division's width.
            int cx = frame.x() + frame.width() * i / GRID + frame.width() / GRID / 2;
            int cy = frame.y() + frame.height() * i / GRID + frame.height() / GRID / 2;
            graphics.drawString(font, String.valueOf((char) ('A' + i)),
                    (int) ((cx - 2) / scale), (int) ((frame.y() - 9) / scale), HOLO, false);
            graphics.drawString(font, String.valueOf(i + 1),
                    (int) ((frame.x() - 9) / scale), (int) ((cy - 3) / scale), HOLO, false);
        }
        pose.popPose();
    }

    private void drawZone(GuiGraphics graphics, MoveEarthUi.Rect frame, double[] world, long now) {
        S2C_PvpZonePacket zone = PvpHardpointClientState.zone();
        if (!zone.active()) {
            return;
        }
        // The alpha is stripped here so the fill below can apply its own pulsing alpha while the
        // border stays opaque.
        int color = PvpHardpointClientState.color(now) & 0xFFFFFF;
        // min and max accept the zone corners in either order, and the + 1 on the max side
        // includes the far block. A zone from x 10 to 12 therefore covers world x 10..13, which is
        // three blocks.
        int x1 = Math.round(screenX(frame, world, Math.min(zone.min().getX(), zone.max().getX())));
        int y1 = Math.round(screenY(frame, world, Math.min(zone.min().getZ(), zone.max().getZ())));
        int x2 = Math.round(screenX(frame, world, Math.max(zone.min().getX(), zone.max().getX()) + 1D));
        int y2 = Math.round(screenY(frame, world, Math.max(zone.min().getZ(), zone.max().getZ()) + 1D));
        // pulse swings between 0 and 1, so the fill alpha swings between 48 and 96.
        float pulse = 0.5F + 0.5F * Mth.sin(now / 260F);
        graphics.fill(x1, y1, x2, y2, ((int) (48F + 48F * pulse) << 24) | color);
        // Math.max keeps the border at least 1 px wide when the zone maps to less than a pixel.
        MoveEarthUi.drawBorder(graphics, new MoveEarthUi.Rect(x1, y1, Math.max(1, x2 - x1), Math.max(1, y2 - y1)),
                0xFF000000 | color);
        graphics.drawCenteredString(font, "丘", (x1 + x2) / 2, (y1 + y2) / 2 - 4, 0xFF000000 | color);
    }

    /** 味方の位置＋向き、倒された場所・倒した相手の位置をマーカーで重ねる。 */
    private void drawMarkers(GuiGraphics graphics, MoveEarthUi.Rect frame, double[] world, long now) {
        int teamRgb = teamColor();
        for (S2C_PvpAllyPositionsPacket.Ally ally : PvpTacticalClient.allies()) {
            // Adding 0.5 centres the marker in its block; the killer, death and deploy-point
            // markers use the same offset.
            int x = Math.round(screenX(frame, world, ally.x() + 0.5D));
            int y = Math.round(screenY(frame, world, ally.z() + 0.5D));
            graphics.fill(x - 2, y - 2, x + 3, y + 3, 0xFF000000 | teamRgb);
            // 短い向き線で、地形図上で「どっちを向いているか」を伝える。
            double yaw = Math.toRadians(ally.yaw());
            int tipX = x + (int) Math.round(-Math.sin(yaw) * 7D);
            int tipY = y + (int) Math.round(Math.cos(yaw) * 7D);
            line(graphics, x, y, tipX, tipY, 0xFF000000 | teamRgb);
            small(graphics, ally.name(), x + 5, y - 3, 0xFFDDF6FF);
        }
        if (state.hasKiller()) {
            int x = Math.round(screenX(frame, world, state.killerX() + 0.5D));
            int y = Math.round(screenY(frame, world, state.killerZ() + 0.5D));
            // Blinks, shown for 300 ms and hidden for 300 ms.
            if ((now / 300L) % 2L == 0L) {
                graphics.fill(x - 3, y - 3, x + 4, y + 4, 0xFFFF4052);
            }
            small(graphics, "敵", x + 6, y - 3, 0xFFFF4052);
        }
        if (state.hasDeath()) {
            int x = Math.round(screenX(frame, world, state.deathX() + 0.5D));
            int y = Math.round(screenY(frame, world, state.deathZ() + 0.5D));
            line(graphics, x - 4, y - 4, x + 4, y + 4, 0xFFFFFFFF);
            line(graphics, x - 4, y + 4, x + 4, y - 4, 0xFFFFFFFF);
            small(graphics, "倒された位置", x + 6, y - 3, 0xFFFFFFFF);
        }
    }

    private void drawPoints(GuiGraphics graphics, MoveEarthUi.Rect frame, double[] world,
            int mouseX, int mouseY, long now) {
        int teamRgb = teamColor();
        for (S2C_PvpDeployPacket.Point point : state.points()) {
            int x = Math.round(screenX(frame, world, point.x() + 0.5D));
            int y = Math.round(screenY(frame, world, point.z() + 0.5D));
            boolean chosen = point.id() == chosenPoint;
            // The 7 px hover box must match the click test in mouseClicked, or the highlight and
            // the selection would disagree.
            boolean hovered = Math.abs(mouseX - x) <= 7 && Math.abs(mouseY - y) <= 7;
            int color = point.danger() ? 0xFFFF4052 : (0xFF000000 | teamRgb);
            if (chosen) {
                // 選択中の地点は脈打つリングで「ここに決まった」を強く見せる。
                int ring = 9 + (int) (3 * (0.5F + 0.5F * Mth.sin(now / 180F)));
                MoveEarthUi.drawBorder(graphics, new MoveEarthUi.Rect(x - ring, y - ring, ring * 2 + 1, ring * 2 + 1), 0xFFFFFFFF);
            }
            diamond(graphics, x, y, hovered || chosen ? 6 : 5, color);
            // The danger label blinks on a 250 ms cycle.
            if (point.danger() && (now / 250L) % 2L == 0L) {
                graphics.drawCenteredString(font, "危険", x, y - 17, 0xFFFF4052);
            }
            String label = point.name();
            int labelColor = chosen ? 0xFFFFFFFF : (hovered ? 0xFFE8EDF3 : 0xFFB7DDE8);
            // Dark backing box behind the label so the name stays readable over the terrain.
            graphics.fill(x + 8, y - 5, x + 12 + font.width(label), y + 6, 0xB0000000);
            graphics.drawString(font, label, x + 10, y - 3, labelColor, false);
        }
    }

    /** 常時うっすら走るスキャンライン＋一定周期の横走査線——「情報を読み取っている」機械感。 */
    private void drawScanlines(GuiGraphics graphics, MoveEarthUi.Rect frame, long now) {
        // Darkens every third pixel row across the frame.
        for (int y = frame.y(); y < frame.bottom(); y += 3) {
            graphics.fill(frame.x(), y, frame.right(), y + 1, 0x14000000);
        }
        // phase rises from 0 to 1 over SWEEP_SECONDS, so the bright line moves from the frame top
        // to its bottom and then restarts at the top; at 1.3 s it is halfway down.
        double phase = ((now / 1000.0) % SWEEP_SECONDS) / SWEEP_SECONDS;
        int sweep = frame.y() + (int) (phase * frame.height());
        // The fading tail runs up to 18 px above the line and is clipped at the frame top.
        graphics.fillGradient(frame.x(), Math.max(frame.y(), sweep - 18), frame.right(), sweep,
                0x002FD8FF, 0x302FD8FF);
        graphics.fill(frame.x(), sweep, frame.right(), Math.min(frame.bottom(), sweep + 1), 0x702FD8FF);
    }

    /** 地形の四隅にL字の枠線——レーダーの「範囲が固定された」感じ。 */
    private void drawFrameCorners(GuiGraphics graphics, MoveEarthUi.Rect frame) {
        int len = 12;
        int[][] corners = {
                {frame.x(), frame.y(), 1, 1},
                {frame.right(), frame.y(), -1, 1},
                {frame.x(), frame.bottom(), 1, -1},
                {frame.right(), frame.bottom(), -1, -1}
        };
        for (int[] corner : corners) {
            int x = corner[0];
            int y = corner[1];
            // corner[2] and corner[3] are direction signs. The one-pixel thickness is shifted inward
            // on the right and bottom because right() and bottom() are exclusive.
            graphics.fill(Math.min(x, x + corner[2] * len), y - (corner[3] < 0 ? 1 : 0),
                    Math.max(x, x + corner[2] * len), y + (corner[3] > 0 ? 1 : 0), HOLO);
            graphics.fill(x - (corner[2] < 0 ? 1 : 0), Math.min(y, y + corner[3] * len),
                    x + (corner[2] > 0 ? 1 : 0), Math.max(y, y + corner[3] * len), HOLO);
        }
    }

    private void drawSide(GuiGraphics graphics, int mouseX, int mouseY) {
        MoveEarthUi.Rect side = side();
        graphics.fill(side.x(), side.y(), side.right(), side.bottom(), PANEL);
        MoveEarthUi.drawBorder(graphics, side, 0xFF16303D);
        graphics.drawString(font, "ロードアウト", side.x() + 8, side.y() + 8, HOLO, false);

        MoveEarthUi.Rect list = loadoutList();
        List<PvpLoadoutDefinition> loadouts = PvpClientState.getLoadouts();
        graphics.enableScissor(list.x(), list.y(), list.right(), list.bottom());
        // Each row's top is its index times 34 minus the scroll offset; with a scroll of 20, row 1
        // starts 14 px below the list top.
        for (int i = 0; i < loadouts.size(); i++) {
            PvpLoadoutDefinition loadout = loadouts.get(i);
            MoveEarthUi.Rect row = new MoveEarthUi.Rect(list.x(), list.y() + i * (LOADOUT_ROW + 4) - loadoutScroll, list.width(), LOADOUT_ROW);
            // Rows wholly outside the list are skipped, and the scissor clips rows that are partly
            // inside.
            if (row.bottom() < list.y() || row.y() > list.bottom()) {
                continue;
            }
            boolean chosen = loadout.id().equals(chosenLoadout);
            // Hover also requires the mouse to be inside the list, so the clipped-off part of a
            // row never lights up.
            MoveEarthUi.drawCard(graphics, row, loadout.color(), chosen, row.contains(mouseX, mouseY) && list.contains(mouseX, mouseY));
            graphics.drawString(font, loadout.displayName(), row.x() + 8, row.y() + 5, chosen ? loadout.color() : 0xFFE8EDF3, false);
            graphics.drawString(font, font.plainSubstrByWidth(loadout.weaponSummary(), row.width() - 14), row.x() + 8, row.y() + 17, 0xFF8F9AA8, false);
        }
        graphics.disableScissor();

        // 選択中の出撃地点インフォ（地点名）。
        int infoY = deployButton().y() - 34;
        // Null both for NO_POINT and for an id that is no longer listed; either way the automatic
        // text is shown.
        S2C_PvpDeployPacket.Point point = point(chosenPoint);
        graphics.drawString(font, "出撃地点", side.x() + 8, infoY, 0xFF8F9AA8, false);
        graphics.drawString(font, font.plainSubstrByWidth(
                        point == null ? "自動（安全な地点）" : point.name(), side.width() - 16),
                side.x() + 8, infoY + 12, point == null ? 0xFFE8EDF3 : 0xFFFFFFFF, false);

        // 出撃ボタン＋自動出撃カウントダウン。
        MoveEarthUi.Rect deploy = deployButton();
        MoveEarthUi.drawButton(graphics, font, deploy, Component.literal("出撃"),
                HOLO, deploy.contains(mouseX, mouseY), true);
        // Rounds ticks up to whole seconds: 21 ticks shows 2, 20 shows 1, and 0 shows 0.
        int seconds = (autoTicks + 19) / 20;
        String auto = "自動出撃まで " + seconds + "秒";
        int autoColor = seconds <= 5 ? 0xFFFFB454 : 0xFF8F9AA8;
        graphics.drawCenteredString(font, auto, deploy.x() + deploy.width() / 2, deploy.bottom() + 6, autoColor);

        MoveEarthUi.Rect leave = leaveButton();
        boolean hover = leave.contains(mouseX, mouseY);
        graphics.drawCenteredString(font, "試合から離脱", leave.x() + leave.width() / 2, leave.y() + 4,
                hover ? 0xFFFF6577 : 0xFF6B7684);
    }

    // ===== 入力 =====

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Non-left clicks and every click during the deploy lock go to super, so the leave control
        // and the selection are also blocked for that period.
        if (button != 0 || deployed) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // Checks run in this order: deploy, leave, loadout list, map points.
        if (deployButton().contains(mouseX, mouseY)) {
            deployNow();
            return true;
        }
        if (leaveButton().contains(mouseX, mouseY)) {
            // Only sends the request; the screen does not close itself here.
            PacketDistributor.sendToServer(new C2S_PvpActionPacket(false, chosenLoadout));
            return true;
        }
        MoveEarthUi.Rect list = loadoutList();
        // Clicks inside the list are consumed even in the gaps between rows, so they never fall
        // through to the map test or to super.
        if (list.contains(mouseX, mouseY)) {
            List<PvpLoadoutDefinition> loadouts = PvpClientState.getLoadouts();
            for (int i = 0; i < loadouts.size(); i++) {
                // Must use the same geometry as the row drawing in drawSide, including the 34 px
                // stride and the scroll offset.
                MoveEarthUi.Rect row = new MoveEarthUi.Rect(list.x(), list.y() + i * (LOADOUT_ROW + 4) - loadoutScroll, list.width(), LOADOUT_ROW);
                if (row.contains(mouseX, mouseY)) {
                    chosenLoadout = loadouts.get(i).id();
                    playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.2F, 0.4F);
                    sendChoice(false);
                    return true;
                }
            }
            return true;
        }
        // 地形上の出撃地点を選ぶ。
        MoveEarthUi.Rect frame = mapFrame();
        double[] world = world();
        for (S2C_PvpDeployPacket.Point point : state.points()) {
            int x = Math.round(screenX(frame, world, point.x() + 0.5D));
            int y = Math.round(screenY(frame, world, point.z() + 0.5D));
            // The first point in list order within 7 px on both axes takes the click.
            if (Math.abs(mouseX - x) <= 7 && Math.abs(mouseY - y) <= 7) {
                if (point.danger()) {
                    // 危険な地点は選べない——だめ演出だけ返す。
                    playUi(SoundEvents.NOTE_BLOCK_BASS.value(), 0.7F, 0.6F);
                } else {
                    // Clicking the chosen point again toggles back to NO_POINT, which means
                    // automatic deploy.
                    chosenPoint = chosenPoint == point.id() ? S2C_PvpDeployPacket.NO_POINT : point.id();
                    playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.5F, 0.4F);
                    sendChoice(false);
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        MoveEarthUi.Rect list = loadoutList();
        if (!list.contains(mouseX, mouseY)) {
            // Returns false outside the list, so the scroll is left to other handlers.
            return false;
        }
        // Content height is the loadout count times 34; the step passed on is LOADOUT_ROW - 10 =
        // 20.
        int content = PvpClientState.getLoadouts().size() * (LOADOUT_ROW + 4);
        loadoutScroll = MoveEarthUi.scroll(loadoutScroll, scrollY, LOADOUT_ROW - 10, content, list.height());
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter・Space・テンキーEnterで出撃を確定する。
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            // Works wherever the mouse is; deployNow() itself applies the lock.
            deployNow();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void deployNow() {
        // Guards against a second confirm until tick() releases the lock.
        if (deployed) {
            return;
        }
        deployed = true;
        deployWait = 0;
        playUi(SoundEvents.BEACON_POWER_SELECT, 1.3F, 0.5F);
        // Sends the current point, which may be NO_POINT, and the current loadout with deploy set
        // to true.
        sendChoice(true);
    }

    private void sendChoice(boolean deploy) {
        PacketDistributor.sendToServer(new C2S_PvpDeployPacket(chosenPoint, chosenLoadout, deploy));
    }

    // ===== 補助 =====

    private S2C_PvpDeployPacket.Point point(long id) {
        // Linear search by id; returns null when no listed point has that id.
        for (S2C_PvpDeployPacket.Point point : state.points()) {
            if (point.id() == id) {
                return point;
            }
        }
        return null;
    }

    private int teamColor() {
        // Any team value other than BLUE's ordinal is drawn as RED. The alpha is stripped so
        // callers can OR in their own.
        return (state.team() == PvpTeam.BLUE.ordinal() ? PvpTeam.BLUE : PvpTeam.RED).color() & 0xFFFFFF;
    }

    private void diamond(GuiGraphics graphics, int x, int y, int radius, int color) {
        // Draws a diamond row by row with half-width radius - |dy|; a radius of 5 gives 11 rows,
        // with an 11 px middle row. The 3 by 3 black square marks the centre.
        for (int dy = -radius; dy <= radius; dy++) {
            int half = radius - Math.abs(dy);
            graphics.fill(x - half, y + dy, x + half + 1, y + dy + 1, color);
        }
        graphics.fill(x - 1, y - 1, x + 2, y + 2, 0xFF000000);
    }

    private static void line(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        // Steps along the longer axis so the line has no gaps, using integer interpolation; equal
        // endpoints plot a single pixel.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (int i = 0; i <= steps; i++) {
            int x = steps == 0 ? x1 : x1 + (x2 - x1) * i / steps;
            int y = steps == 0 ? y1 : y1 + (y2 - y1) * i / steps;
            graphics.fill(x, y, x + 1, y + 1, color);
        }
    }

    private void small(GuiGraphics graphics, String text, int x, int y, int color) {
        // Translates before scaling, so the text's top-left sits at (x, y) while the glyphs are
        // drawn at 70% size with a shadow.
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0F);
        graphics.pose().scale(0.7F, 0.7F, 1F);
        graphics.drawString(font, text, 0, 0, color, true);
        graphics.pose().popPose();
    }

    /** 二次のイーズアウト（0→1）。 */
    private static float easeOut(float t) {
        // Quadratic ease-out: 0 gives 0, 0.5 gives 0.75, and 1 gives 1.
        return 1F - (1F - t) * (1F - t);
    }

    private void playUi(SoundEvent sound, float pitch, float volume) {
        // minecraft is null until the screen is initialised, so sounds are skipped before then.
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
        }
    }
}
