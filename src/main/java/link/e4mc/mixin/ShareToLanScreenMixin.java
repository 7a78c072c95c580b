/*
 * Adds one extra button to class_436 after its init finishes. Clicking it cycles the online-mode
 * state in Config and relabels the button from Config.onlineModeButtonLabel.
 */
package link.e4mc.mixin;

import link.e4mc.Config;

import net.minecraft.class_2585;
import net.minecraft.class_4185;
import net.minecraft.class_436;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_436.class)
public abstract class ShareToLanScreenMixin {

    @Inject(method = "init", at = @At("TAIL"))
    private void e4all$addOnlineModeButton(CallbackInfo ci) {
        // The x position field_22789 / 2 - 100 centres the 200-wide button on field_22789 / 2.
        class_436 screen = (class_436) (Object) this;
        ((ScreenAccessor) this).e4all$addButton(new class_4185(
                screen.field_22789 / 2 - 100,
                screen.field_22790 / 4 + 72,
                200,
                20,
                e4all$label(),
                button -> {
                    Config.cycleOnlineModeState();
                    // The label is rebuilt after cycling so that it shows the new state.
                    button.method_25355(e4all$label());
                }));
    }

    private static class_2585 e4all$label() {
        return new class_2585(Config.onlineModeButtonLabel());
    }
}
