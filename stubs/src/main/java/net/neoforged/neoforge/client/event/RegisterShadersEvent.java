// Plain stand-in for NeoForge's RegisterShadersEvent (written from the mod's calls alone).
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Posted on the mod bus when shaders load. Each registered shader is handed to its callback once
 * every listener has registered.
 */
public class RegisterShadersEvent extends Event implements IModBusEvent {
    private final ResourceProvider resourceProvider;
    private final List<Registered> shaders;

    public RegisterShadersEvent(ResourceProvider resourceProvider, List<Registered> shaders) {
        this.resourceProvider = resourceProvider;
        this.shaders = shaders;
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        shaders.add(new Registered(shader, onLoaded));
    }

    /** A shader and the callback that receives it once loading finished. */
    public record Registered(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        public void deliver() {
            onLoaded.accept(shader);
        }
    }
}
