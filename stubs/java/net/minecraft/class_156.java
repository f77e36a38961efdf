// Stand-in for Minecraft's Util (intermediary class_156): opening a folder or link prints what
// would be opened.
package net.minecraft;

import java.net.URI;
import java.nio.file.Path;

public final class class_156 {
    private static final OperatingSystem OS = new OperatingSystem();

    private class_156() {
    }

    public static OperatingSystem method_668() {
        return OS;
    }

    public static final class OperatingSystem {
        public void method_60932(Path folder) {
            System.out.println("Opening folder " + folder.toAbsolutePath().normalize());
        }

        public void method_673(URI link) {
            System.out.println("Opening link " + link);
        }
    }
}
