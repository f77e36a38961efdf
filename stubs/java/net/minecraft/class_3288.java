// Stand-in for Minecraft's ResourcePackProfile (intermediary class_3288), with its metadata
// (class_7679) and insertion position (class_3289).
package net.minecraft;

import java.util.List;

public record class_3288(class_9224 info, class_3259.class_8619 factory, class_7679 metadata, class_9225 position) {
    public record class_7679(class_2561 description, class_3281 compatibility, class_7699 features, List<String> overlays) {
    }

    public enum class_3289 {
        field_14280
    }
}
