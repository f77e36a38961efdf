// Stand-in for Minecraft's ResourcePackManager (intermediary class_3283): asks its providers for
// pack profiles; required packs are enabled.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_3283 {
    private final Set<class_3285> field_14227;
    private final Map<String, class_3288> profiles = new LinkedHashMap<>();

    public class_3283(class_3285... providers) {
        this.field_14227 = Set.of(providers);
    }

    public void method_14445() {
        profiles.clear();
        for (class_3285 provider : field_14227) {
            provider.method_14453(profile -> profiles.put(profile.info().id(), profile));
        }
    }

    public List<class_3288> getEnabledProfiles() {
        return profiles.values().stream().filter(profile -> profile.position().required()).toList();
    }
}
