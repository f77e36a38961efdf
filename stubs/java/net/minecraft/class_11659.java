// Stand-in for Minecraft's render command queue (intermediary class_11659): a type only.
package net.minecraft;

public class class_11659 {
}
