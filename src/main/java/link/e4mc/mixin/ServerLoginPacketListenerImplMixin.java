/*
 * Offline-mode login guards: no remote player with the host's name; resolved UUIDs each tick.
 */
package link.e4mc.mixin;

import com.mojang.authlib.GameProfile;
import link.e4mc.LoginUuidFixHelper;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.injection.*;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks handleHello just after field_14160 is assigned and tick at its head, passing the server,
 * the connection field_14158 and, for handleHello, the new profile to LoginUuidFixHelper. Both
 * calls get a callback that wraps a message in class_2585 and disconnects through method_14380; a
 * true result from preventHostImpersonation cancels the rest of handleHello.
 */
@Mixin(class_3248.class)
public abstract class ServerLoginPacketListenerImplMixin {
    @Shadow private GameProfile field_14160;
    @Shadow @Final private MinecraftServer field_14162;
    @Shadow @Final public class_2535 field_14158;
    @Shadow public abstract void method_14380(class_2561 reason);

    /**
     * Shifted after the PUTFIELD so the helper reads the profile just set, not the earlier value.
     */
    @Inject(method = "handleHello", cancellable = true, at = @At(value = "FIELD", opcode = Opcodes.PUTFIELD,
            target = "Lnet/minecraft/class_3248;field_14160:Lcom/mojang/authlib/GameProfile;", shift = At.Shift.AFTER))
    private void e4all$preventHostImpersonation(class_2915 packet, CallbackInfo ci) {
        if (LoginUuidFixHelper.preventHostImpersonation(field_14162, field_14158, field_14160, msg -> method_14380(new class_2585(msg)))) ci.cancel();
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void e4all$resolveOfflineUuid(CallbackInfo ci) {
        LoginUuidFixHelper.resolveOfflineUuidTail(this, field_14162, field_14158, msg -> method_14380(new class_2585(msg)));
    }
}
