/*
 * Hooks the end of the class_2170 constructor so that, once vanilla has built its command
 * dispatcher, E4mcClient.registerCommands adds its own commands to that same dispatcher.
 */
package link.e4mc.mixin;

import com.mojang.brigadier.CommandDispatcher;

import link.e4mc.E4mcClient;

import net.minecraft.class_2168;
import net.minecraft.class_2170;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2170.class)
public abstract class CommandsMixin {
	@Shadow
	public abstract CommandDispatcher<class_2168> method_9235();

	@Inject(method = "<init>", at = @At("RETURN"))
	public void init(class_2170.class_5364 environment, CallbackInfo ci) {
		// The hook runs at RETURN, so the dispatcher from the shadowed method_9235 already exists.
		E4mcClient.registerCommands(this.method_9235());
	}
}
