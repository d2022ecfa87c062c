// Stand-in for the loader's Mixin platform agent. Its one job is the side: the stand-in host runs the
// server and the local client in one JVM, as the game's single player does, so it is CLIENT and a
// config's "client" mixins apply too.
package standin.mixin;

import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformManager;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.util.IConsumer;

public final class StandInSideAgent implements IMixinPlatformServiceAgent {
    @Override
    public String getSideName() {
        // This is always CLIENT here. NeoForge's agent reports the side the game really runs on,
        // so on a dedicated server it skips a config's client mixins.
        return "CLIENT";
    }

    @Override
    public void init() {
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return List.of();
    }

    @Override
    public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
    }

    @Override
    public void unwire() {
    }

    @Override
    public AcceptResult accept(MixinPlatformManager manager, IContainerHandle handle) {
        return AcceptResult.REJECTED;
    }

    @Override
    public String getPhaseProvider() {
        return null;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void initPrimaryContainer() {
    }

    @Override
    public void inject() {
    }
}
