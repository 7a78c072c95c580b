/*
 * Declares an invoker that lets mixin code call the addButton method of class_437 by casting the
 * screen to this interface.
 */
package link.e4mc.mixin;

import net.minecraft.class_339;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes Screen.addButton so the Share-to-LAN screen can append its
 * online-mode control after vanilla has finished building its layout.
 */
@Mixin(class_437.class)
public interface ScreenAccessor {

    @Invoker("addButton")
    <T extends class_339> T e4all$addButton(T widget);
}
