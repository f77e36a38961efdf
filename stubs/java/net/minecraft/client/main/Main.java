// Stand-in for Minecraft's client main class: starts the client, runs the mods' client
// entrypoints, registers the client commands as joining a world does, then does what the user
// types, one line at a time (the lines are listed in the README).
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_465;
import net.minecraft.class_7157;
import net.minecraft.class_759;
import net.minecraft.class_811;

public final class Main {
    private static final class_1792 APPLE = new class_1792("apple");

    private Main() {
    }

    /**
     * The args are never read in this stub, unlike Minecraft's client main, which parses its
     * launch options, such as the username and game directory, from them. Here all input comes
     * from standard input instead. Each line is echoed after "> ", and the loop ends at end of
     * input or at a line that is exactly quit, with no trimming, so " quit" falls through to the
     * unknown-line message.
     */
    public static void main(String[] args) throws IOException {
        class_310 client = new class_310();
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        FabricClientCommandSource chat = new FabricClientCommandSource() {
            @Override
            public void sendFeedback(class_2561 message) {
                System.out.println("[chat] " + message.getString());
            }

            @Override
            public void sendError(class_2561 message) {
                System.out.println("[chat error] " + message.getString());
            }
        };

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.equals("quit"); line = input.readLine()) {
            System.out.println("> " + line);
            String[] words = line.trim().split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            if (line.startsWith("/")) {
                try {
                    dispatcher.execute(line.substring(1), chat);
                } catch (CommandSyntaxException exception) {
                    chat.sendError(class_2561.method_43470(exception.getMessage()));
                }
                continue;
            }
            switch (words[0]) {
                case "modmenu" -> {
                    List<ModMenuApi> entrypoints = FabricLoader.getInstance().getEntrypoints(rest, "modmenu", ModMenuApi.class);
                    if (entrypoints.isEmpty()) {
                        System.out.println("No Mod Menu entrypoint for " + rest);
                    } else {
                        client.method_1507(entrypoints.get(0).getModConfigScreenFactory().create(client.currentScreen));
                    }
                }
                case "click" -> {
                    class_339 widget = findWidget(client, rest, candidate -> candidate.getMessage().getString().equals(rest));
                    if (widget != null) {
                        widget.onPress();
                    }
                }
                case "slide" -> {
                    int split = rest.lastIndexOf(' ');
                    String label = rest.substring(0, Math.max(0, split));
                    class_339 widget = findWidget(client, label,
                            candidate -> candidate instanceof class_357 && candidate.getMessage().getString().startsWith(label));
                    if (widget != null) {
                        ((class_357) widget).setValue(Double.parseDouble(rest.substring(split + 1)));
                    }
                }
                case "escape" -> {
                    if (client.currentScreen != null) {
                        client.currentScreen.method_25419();
                    }
                }
                case "inventory" -> client.method_1507(new class_465(class_2561.method_43470("Inventory"), List.of(
                        new class_1735(new class_1799(class_1802.field_8288), 8, 84),
                        new class_1735(new class_1799(APPLE), 26, 84),
                        new class_1735(new class_1799(class_1802.field_8288), 44, 84))));
                case "hand" -> {
                    class_759 renderer = new class_759();
                    class_4587 matrices = new class_4587();
                    for (class_1799 stack : List.of(new class_1799(class_1802.field_8288), new class_1799(APPLE))) {
                        for (class_811 displayContext : class_811.values()) {
                            renderer.method_3233(null, stack, displayContext, matrices, null, 0xF000F0);
                        }
                    }
                    continue;
                }
                default -> {
                    System.out.println("Unknown line; see the README for what may be typed.");
                    continue;
                }
            }
            drawScreen(client);
        }
    }

    /** The widget on the current screen that matches, or null after saying why there is none. */
    private static class_339 findWidget(class_310 client, String label, Predicate<class_339> matches) {
        class_339 widget = client.currentScreen == null ? null
                : client.currentScreen.children().stream().filter(matches).findFirst().orElse(null);
        if (widget == null) {
            System.out.println("No widget \"" + label + "\" on the current screen.");
        } else if (!widget.field_22763) {
            System.out.println("\"" + label + "\" is inactive.");
            return null;
        }
        return widget;
    }

    /** Draws the current screen once, as text: its own draws, then each widget. */
    private static void drawScreen(class_310 client) {
        class_437 screen = client.currentScreen;
        if (screen == null) {
            System.out.println("No screen is open.");
            return;
        }
        System.out.println("Screen:");
        screen.method_25394(new class_332(), 0, 0, 0.0F);
        for (class_339 widget : screen.children()) {
            System.out.println("widget " + widget.describe() + (widget.field_22763 ? "" : " (inactive)"));
        }
    }
}
