// Stand-in for the config library's comment annotation.
package link.e4mc.shadow.kaleido.lib.quiltconfig.api.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface Comment {
  String[] value();
}
