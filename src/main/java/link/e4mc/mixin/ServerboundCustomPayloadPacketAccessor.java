/*
 * Exposes the identifier and data fields of class_2817 so the voice payload hook can read the
 * channel and the raw bytes.
 */
package link.e4mc.mixin;

import net.minecraft.class_2540;
import net.minecraft.class_2817;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_2817.class)
public interface ServerboundCustomPayloadPacketAccessor {
    @Accessor("identifier")
    class_2960 e4all$getIdentifier();

    @Accessor("data")
    class_2540 e4all$getData();
}
