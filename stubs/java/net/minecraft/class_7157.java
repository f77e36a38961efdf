// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157): a type only.
package net.minecraft;

public class class_7157 {
}
