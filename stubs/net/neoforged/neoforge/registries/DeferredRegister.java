// Stand-in for NeoForge's DeferredRegister: a mod's entries for one registry, each made by its
// supplier and put in the registry under the mod's namespace. NeoForge does that when the registry
// event comes; the stand-in does it when the mod hands the register its event bus.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final List<DeferredHolder<T, ? extends T>> entries = new ArrayList<>();

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name), factory);
        entries.add(holder);
        return holder;
    }

    public void register(IEventBus bus) {
        // The bus is never used, and nothing stops a second call, while NeoForge refuses to attach
        // a deferred register to a second bus.
        for (DeferredHolder<T, ? extends T> entry : entries) Registry.register(registry, entry.getId(), entry.create());
    }
}
