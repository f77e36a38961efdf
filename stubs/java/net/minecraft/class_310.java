// Stand-in for Minecraft's MinecraftClient (intermediary class_310): holds the pack manager and the
// current screen, in a window of one fixed scaled size.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public class class_310 {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;

    private static class_310 instance;

    // The game's built-in pack lives in its jar, not in a folder, so its profile has no directory factory.
    private final class_3283 field_1715 = new class_3283(consumer -> consumer.accept(new class_3288(
            new class_9224("vanilla", class_2561.method_43470("Default"), class_5352.field_25348, Optional.empty()),
            null,
            new class_3288.class_7679(class_2561.method_43470("The default look of Minecraft"), class_3281.field_14224,
                    class_7699.method_45397(), List.of()),
            new class_9225(true, class_3288.class_3289.field_14280, false))));
    public final class_327 textRenderer = new class_327();
    public class_437 currentScreen;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void method_1507(class_437 screen) {
        currentScreen = screen;
        if (screen != null) {
            screen.init(this, WIDTH, HEIGHT);
        }
    }

    /** Rescans the packs, lists the enabled ones, and re-inits the screen as the loading overlay does when it ends. */
    public void method_1521() {
        field_1715.method_14445();
        System.out.println("Reloading resources; enabled packs:");
        for (class_3288 profile : field_1715.getEnabledProfiles()) {
            System.out.println("  " + profile.info().id() + " \"" + profile.info().title().getString() + "\"");
        }
        if (currentScreen != null) {
            currentScreen.init(this, WIDTH, HEIGHT);
        }
    }
}
