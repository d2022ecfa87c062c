/*
 * Shows a modal profile card for one nation over another screen. show records the nation, resets
 * both scroll offsets and requests the profile from the server; accept stores a reply only if its
 * id matches the nation still shown, so replies for an earlier or closed nation are dropped. Until
 * the reply arrives, the heading uses the fallback name above a status line, and a reply with an
 * empty name is treated as a nation that no longer exists. Once loaded, render adds stats, the
 * caller's relation and badge, a scrollable member column and a scrollable column of allies,
 * hostiles and wars. All geometry is recomputed from the screen size on each render, click and
 * scroll, so the hit tests match the drawn layout.
 */
package com.daldanex.moveearth_addtional.client;

import com.daldanex.moveearth_addtional.client.ui.MoveEarthUi;
import com.daldanex.moveearth_addtional.network.c2s.nation.C2S_RequestNationProfilePacket;
import com.daldanex.moveearth_addtional.network.s2c.nation.S2C_NationProfilePacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Modal overlay showing a nation's profile. */
final class NationProfileOverlay {
    /**
     * Pixel height of every text row; also the scroll step and the unit for content heights.
     */
    private static final int LINE = 12;

    /**
     * Null means closed, and isOpen depends on this.
     */
    private UUID nationId;
    private String fallbackName = "";
    /**
     * Stays null until a matching reply arrives; show and close both reset it.
     */
    private S2C_NationProfilePacket profile;
    private int memberScroll;
    private int sideScroll;

    boolean isOpen() { return nationId != null; }
    UUID nationId() { return nationId; }

    void show(UUID id, String fallback) {
        nationId = id;
        fallbackName = fallback == null ? "" : fallback;
        profile = null;
        memberScroll = 0;
        sideScroll = 0;
        // Sent after the state is reset, so accept compares the reply against the new id.
        PacketDistributor.sendToServer(new C2S_RequestNationProfilePacket(id));
    }

    void close() {
        nationId = null;
        profile = null;
    }

    void accept(S2C_NationProfilePacket packet) {
        // A closed overlay has a null nationId, which no packet id equals, so nothing is stored
        // after close.
        if (packet.nationId().equals(nationId)) profile = packet;
    }

    private static MoveEarthUi.Rect modal(int width, int height) {
        // Capped at 500x310 and shrunk to leave 12 px on each side, never negative. For example, a
        // 400 px wide screen gives modalWidth 376 at x 12.
        int modalWidth = Math.min(500, Math.max(0, width - 24));
        int modalHeight = Math.min(310, Math.max(0, height - 24));
        return new MoveEarthUi.Rect(
                (width - modalWidth) / 2, (height - modalHeight) / 2, modalWidth, modalHeight);
    }

    private static MoveEarthUi.Rect closeBounds(MoveEarthUi.Rect modal) {
        // A 20x20 close button 8 px below the top edge and 8 px in from the right edge.
        return new MoveEarthUi.Rect(modal.right() - 28, modal.y() + 8, 20, 20);
    }

    private static MoveEarthUi.Rect memberList(MoveEarthUi.Rect modal) {
        // The column starts 86 px down, below the heading, stats, relation, badge and column title
        // rows.
        int top = modal.y() + 86;
        // Width is (modal width - 36) / 2, leaving 12 px margins on each side and a 12 px gap; the
        // height stops 10 px above the modal bottom. A 500 px modal gives 232.
        return new MoveEarthUi.Rect(modal.x() + 12, top,
                (modal.width() - 36) / 2, Math.max(0, modal.bottom() - 10 - top));
    }

    private static MoveEarthUi.Rect sideList(MoveEarthUi.Rect modal) {
        MoveEarthUi.Rect members = memberList(modal);
        // Takes the rest of the width after the 12 px gap, up to 12 px from the right edge, with
        // the same top and height as the member column.
        return new MoveEarthUi.Rect(members.right() + 12, members.y(),
                modal.right() - 12 - members.right() - 12, members.height());
    }

    void render(GuiGraphics graphics, Font font, int width, int height, int mouseX, int mouseY,
                Component relation, int relationColor, Component badge) {
        MoveEarthUi.drawModalBackdrop(graphics, width, height);
        MoveEarthUi.Rect modal = modal(width, height);
        MoveEarthUi.drawPanel(graphics, modal);
        MoveEarthUi.Rect close = closeBounds(modal);
        MoveEarthUi.drawClose(graphics, font, close, close.contains(mouseX, mouseY));

        String name = profile == null ? fallbackName : profile.name();
        String tag = profile == null ? "" : profile.tag();
        // The bracketed tag is added only when it is not blank; the width limit of modal width -
        // 52 keeps the heading clear of the close button.
        String heading = tag.isBlank() ? name : "[" + tag + "] " + name;
        graphics.drawString(font, font.plainSubstrByWidth(heading, modal.width() - 52),
                modal.x() + 14, modal.y() + 14, 0xFF5DCBFF, false);
        // Before loading, and for an empty-name reply, only the heading and one centred status
        // line are drawn.
        if (profile == null || profile.name().isEmpty()) {
            graphics.drawCenteredString(font,
                    profile == null ? "読み込み中…" : "この国はもう存在しません",
                    modal.x() + modal.width() / 2, modal.y() + 80, 0xFF8F9AA8);
            return;
        }

        String stats = "代表 " + profile.owner() + "   国民 " + profile.members().size()
                + "人   領土 " + profile.chunks() + "チャンク   前哨基地 " + profile.outposts();
        graphics.drawString(font, font.plainSubstrByWidth(stats, modal.width() - 28),
                modal.x() + 14, modal.y() + 32, 0xFFE8EDF3, false);
        graphics.drawString(font, font.plainSubstrByWidth(relation.getString(), modal.width() - 28),
                modal.x() + 14, modal.y() + 46, relationColor, false);
        if (badge != null) {
            graphics.drawString(font, font.plainSubstrByWidth(badge.getString(), modal.width() - 28),
                    modal.x() + 14, modal.y() + 58, 0xFFFFB454, false);
        }

        MoveEarthUi.Rect members = memberList(modal);
        // The column title sits one LINE above the list and outside the scissor, so it never
        // scrolls.
        graphics.drawString(font, "国民" + (profile.onlineShown() ? "（● オンライン）" : ""),
                members.x(), members.y() - LINE, 0xFF8F9AA8, false);
        graphics.enableScissor(members.x(), members.y(), members.right(), members.bottom());
        // Rows start above the top by memberScroll. Rows entirely outside the view are not drawn,
        // but rowY still advances so later rows keep their positions.
        int rowY = members.y() - memberScroll;
        for (int i = 0; i < profile.members().size(); i++) {
            S2C_NationProfilePacket.Member member = profile.members().get(i);
            if (rowY + LINE >= members.y() && rowY <= members.bottom()) {
                int x = members.x() + 2;
                if (profile.onlineShown()) {
                    graphics.drawString(font, "●", x, rowY,
                            member.online() ? 0xFF68E09B : 0xFF3A4350, false);
                    x += 10;
                }
                // The star marks only the first member, and only when that name equals the owner
                // string.
                String label = i == 0 && member.name().equals(profile.owner())
                        ? member.name() + " ★" : member.name();
                // When the online dot is shown, x has moved 10 px, so the name gets
                // correspondingly less width.
                graphics.drawString(font, font.plainSubstrByWidth(label, members.right() - x - 6),
                        x, rowY, 0xFFE8EDF3, false);
            }
            rowY += LINE;
        }
        graphics.disableScissor();
        MoveEarthUi.drawScrollbar(graphics, new MoveEarthUi.Rect(
                members.right() - 3, members.y(), 3, members.height()),
                members.height(), profile.members().size() * LINE, memberScroll);

        MoveEarthUi.Rect side = sideList(modal);
        // The clip starts one LINE above the column so the first section title, drawn at side.y -
        // LINE, lines up with the member title and scrolls with the rest.
        graphics.enableScissor(side.x(), side.y() - LINE, side.right(), side.bottom());
        int y = side.y() - LINE - sideScroll;
        // Each section returns the next free y, and a 6 px gap separates the sections.
        y = section(graphics, font, side, y, "同盟国", 0xFF68E09B, refs(profile.allies()));
        y = section(graphics, font, side, y + 6, "敵対国", 0xFFFF6577, refs(profile.hostiles()));
        // Attacking wars and defending wars get different arrow prefixes, followed by an optional
        // bracketed tag and the opponent name.
        section(graphics, font, side, y + 6, "交戦中", 0xFFFFB454, profile.wars().stream()
                .map(war -> (war.attacking() ? "攻撃中 → " : "防衛中 ← ")
                        + (war.opponentTag().isBlank() ? "" : "[" + war.opponentTag() + "] ")
                        + war.opponentName()).toList());
        graphics.disableScissor();
    }

    private static List<String> refs(List<S2C_NationProfilePacket.Ref> refs) {
        return refs.stream().map(ref -> ref.tag().isBlank() ? ref.name()
                : "[" + ref.tag() + "] " + ref.name()).toList();
    }

    /**
     * Draws the title and then one row per value, or a single placeholder row when the list is
     * empty, so an empty section still uses two rows. This matches the Math.max(1, ...) terms in
     * scroll.
     */
    private static int section(GuiGraphics graphics, Font font, MoveEarthUi.Rect side,
                               int y, String title, int color, List<String> values) {
        graphics.drawString(font, title, side.x(), y, color, false);
        y += LINE;
        if (values.isEmpty()) {
            graphics.drawString(font, "なし", side.x() + 6, y, 0xFF8F9AA8, false);
            return y + LINE;
        }
        for (String value : values) {
            graphics.drawString(font, font.plainSubstrByWidth(value, side.width() - 8),
                    side.x() + 6, y, 0xFFE8EDF3, false);
            y += LINE;
        }
        return y;
    }

    boolean click(double mouseX, double mouseY, int width, int height) {
        MoveEarthUi.Rect modal = modal(width, height);
        // Clicks on the close button or outside the panel close it; clicks elsewhere inside are
        // absorbed.
        if (closeBounds(modal).contains(mouseX, mouseY) || !modal.contains(mouseX, mouseY)) close();
        // Pointer events never reach the screen below, even after the overlay closes.
        return true; // Modal: pointer events never fall through to the screen below.
    }

    boolean scroll(double mouseX, double mouseY, double amount, int width, int height) {
        // Nothing scrolls while the profile is loading or the nation is gone.
        if (profile == null || profile.name().isEmpty()) return true;
        MoveEarthUi.Rect modal = modal(width, height);
        MoveEarthUi.Rect members = memberList(modal);
        if (members.contains(mouseX, mouseY)) {
            memberScroll = MoveEarthUi.scroll(memberScroll, amount, LINE,
                    profile.members().size() * LINE, members.height());
        } else if (sideList(modal).contains(mouseX, mouseY)) {
            // Three title rows plus at least one row per section, and 12 px for the two 6 px gaps.
            // For example, 2 allies, 0 hostiles and 1 war give 7 rows, which is 84 + 12 = 96 px.
            int totalLines = 3 + Math.max(1, profile.allies().size())
                    + Math.max(1, profile.hostiles().size()) + Math.max(1, profile.wars().size());
            // The viewport is one LINE taller than the member column because the side clip starts
            // one row higher.
            sideScroll = MoveEarthUi.scroll(sideScroll, amount, LINE,
                    totalLines * LINE + 12, members.height() + LINE);
        }
        return true;
    }
}
