/*
 * Starts the guest's voice negotiation once the game is joined, and sends custom payloads on the
 * voice channel to VoiceControl, cancelling vanilla handling of them.
 */
package link.e4mc.mixin;

import io.netty.buffer.ByteBufUtil;

import link.e4all.voice.ClientVoiceNegotiator;
import link.e4all.voice.Mc116VoiceBridge;
import link.e4all.voice.VoiceControl;

import net.minecraft.class_2658;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class ClientPacketListenerMixin {

    @Inject(method = "handleLogin", at = @At("TAIL"))
    private void e4all$negotiateVoice(CallbackInfo ci) {
        ClientVoiceNegotiator.INSTANCE.onJoin();
    }

    @Inject(method = "handleCustomPayload", at = @At("HEAD"), cancellable = true)
    private void e4all$handleVoicePayload(class_2658 packet, CallbackInfo ci) {
        if (Mc116VoiceBridge.CHANNEL.equals(packet.method_11456())) {
            VoiceControl.handleClientPayload(ByteBufUtil.getBytes(packet.method_11458()));
            ci.cancel();
        }
    }
}
