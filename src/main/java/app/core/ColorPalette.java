/*
 * Picks background colours for letter icons uniformly from a fixed palette of 16 colours, using
 * one shared Random.
 */
package app.core;

import java.util.Random;

/**
 * Random background colours for the entries' letter icons.
 */
public final class ColorPalette {
    private static final String[] COLORS = {
            "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4",
            "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFC107", "#FF9800", "#FF5722", "#795548"};
    private static final Random RANDOM = new Random();

    private ColorPalette() {
    }

    /** A "#RRGGBB" colour picked at random from the palette. */
    public static String pickColor() {
        // Calls are independent, so two entries can get the same colour.
        return COLORS[RANDOM.nextInt(COLORS.length)];
    }
}
