// Stand-in for Minecraft's net.minecraft.client.Minecraft: the one local client of this JVM. It plays
// as a player joined to the stand-in server, keeps the open screen, runs the work queued for its game
// thread and ticks the screen on each client tick. The host drives it as a player would: clicks at a
// GUI position, typed text, key presses, and a screenshot that renders the screen to a PNG file.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.locale.Language;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import su.plo.voice.client.render.voice.EntityIconStateExtractor;

public class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private final Window window = new Window(854, 480);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private long lastFrameNanos;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private double mouseX;
    private double mouseY;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /**
     * Stand-in only: draws a frame of the world as its player sees it. The mods turn the camera and
     * change the field of view (ViewportEvent), and Plasmo Voice gives the icon over each other player
     * drawn. Gives what was drawn, in words.
     */
    public List<String> drawFrame() {
        List<String> drawn = new ArrayList<>();
        if (player == null) return drawn;
        // Frames come at most ten a second, as a slow client draws them.
        long wait = lastFrameNanos + 100_000_000L - System.nanoTime();
        if (wait > 0) LockSupport.parkNanos(wait);
        lastFrameNanos = System.nanoTime();
        Camera camera = new Camera(player.connection.serverPlayer().getEyePosition());
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(
                new ViewportEvent.ComputeCameraAngles(camera, 0.0, player.connection.serverPlayer().getYRot(), 0.0F, 0.0F));
        ViewportEvent.ComputeFov fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(camera, 0.0, 70.0));
        drawn.add(String.format(Locale.ROOT, "Camera yaw %.1f, pitch %.1f, field of view %.1f", angles.getYaw(), angles.getPitch(), fov.getFOV()));
        for (Player other : level.players()) {
            if (other.getUUID().equals(player.getUUID())) continue;
            drawn.add("Voice icon over " + other.getScoreboardName() + ": "
                    + (EntityIconStateExtractor.extract(other) == null ? "hidden" : "shown"));
        }
        return drawn;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        // A null screen stays null here; the game opens its title screen instead when no world is
        // loaded.
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    @Override
    public void execute(Runnable task) {
        // Always queued until the next tick, even when called from the game thread; the game's
        // executor runs the task at once when called on its own thread.
        tasks.add(task);
    }

    /** One client tick: the queued work, then the screen. */
    public void tick() {
        Util.clientTicked();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (screen != null) screen.tick();
    }

    /** Stand-in for logging in: the client now plays as this player of the server, with no screen open. */
    public void connect(ServerPlayer serverPlayer) {
        // The client leaves the world it was in, if any.
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        tasks.clear();
        level = new ClientLevel(serverPlayer.serverLevel());
        player = new LocalPlayer(level, serverPlayer.getGameProfile(), new ClientPacketListener(serverPlayer));
        // One JVM holds the game's language: the client reads text in its player's language.
        Language.inject(standin.Example.language(serverPlayer.clientInformation().language()));
    }

    /** The client leaves the world when its player logs out: no screen, no player, no language. */
    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        player = null;
        level = null;
        Language.inject(java.util.Map.of());
    }

    /** A left click at a GUI position. */
    public void click(double x, double y) {
        mouseX = x;
        mouseY = y;
        if (screen != null) screen.mouseClicked(x, y, 0);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (screen != null) screen.charTyped(c, 0);
        }
    }

    /** A key press, by its GLFW key code (257 Enter, 259 Backspace, 256 Escape). */
    public void press(int keyCode) {
        if (screen != null) screen.keyPressed(keyCode, 0, 0);
    }

    /** Renders the open screen, with the mouse where it last clicked, into a PNG file. */
    public void screenshot(Path file) throws IOException {
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(this, image);
        // No world is drawn behind the screen: a plain sky colour stands for it.
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF7BA4D9);
        if (screen != null) screen.render(graphics, (int) mouseX, (int) mouseY, 0.0F);
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }
}
