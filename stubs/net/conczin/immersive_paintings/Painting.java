// Stand-in for Immersive Paintings' Painting: an uploaded picture's size, in blocks, and its name.
package net.conczin.immersive_paintings;

public record Painting(String name, int width, int height) {
}
