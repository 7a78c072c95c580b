/*
 * Sends custom payloads on the voice channel to VoiceControl and cancels vanilla handling of them;
 * payloads on any other channel are left to vanilla.
 */
package link.e4mc.mixin;

import link.e4all.voice.Mc116VoiceBridge;
import link.e4all.voice.VoiceControl;

import net.minecraft.class_2540;
import net.minecraft.class_2817;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_3244.class, priority = 900)
public abstract class ServerGamePacketListenerImplMixin {

    @Shadow public class_3222 field_14140;

    @Inject(method = "handleCustomPayload", at = @At("HEAD"), cancellable = true)
    private void e4all$handleVoicePayload(class_2817 packet, CallbackInfo ci) {
        // The packet's identifier and data fields are read through the accessor interface mixed
        // into class_2817.
        ServerboundCustomPayloadPacketAccessor accessor = (ServerboundCustomPayloadPacketAccessor) packet;
        if (Mc116VoiceBridge.CHANNEL.equals(accessor.e4all$getIdentifier())) {
            class_2540 buf = accessor.e4all$getData();
            if (buf != null && this.field_14140 != null) {
                // Copies the readable bytes with getBytes at readerIndex, which leaves the
                // buffer's reader index where it was.
                byte[] data = new byte[buf.readableBytes()];
                buf.getBytes(buf.readerIndex(), data);
                VoiceControl.handleServerPayload(this.field_14140.method_5667(), this.field_14140.method_5820(), data);
            }
            // Cancelled even when the data or the player is missing, so vanilla never handles this
            // channel.
            ci.cancel();
        }
    }
}
