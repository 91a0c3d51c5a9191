/*
 * Keeps values exactly as passed and exposes them only through getters, so a row cannot change
 * after it is built. Because readings stay strings, column titles fit the same type: the list's
 * first row, "Time N S E W C", uses the six-string constructor.
 */
package com.weldevia.sgrainnowcast;

/**
 * One row of the PM2.5 history: the time and each region's value with the colour resource of its band.
 */
final class PsiReading {

    private String time;
    private String north;
    private int northColor;
    private String south;
    private int southColor;
    private String east;
    private int eastColor;
    private String west;
    private int westColor;
    private String central;
    private int centralColor;

    /**
     * Header row: every value takes the plain text colour.
     */
    PsiReading(String time, String north, String south, String east, String west, String central) {
        this(time, north, R.color.psi_text_color, south, R.color.psi_text_color, east, R.color.psi_text_color,
                west, R.color.psi_text_color, central, R.color.psi_text_color);
    }

    /**
     * Colour arguments are resource ids such as R.color.psi_text_good_color, not ARGB values.
     */
    PsiReading(String time, String north, int northColor, String south, int southColor, String east,
            int eastColor, String west, int westColor, String central, int centralColor) {
        this.time = time;
        this.north = north;
        this.northColor = northColor;
        this.south = south;
        this.southColor = southColor;
        this.east = east;
        this.eastColor = eastColor;
        this.west = west;
        this.westColor = westColor;
        this.central = central;
        this.centralColor = centralColor;
    }

    String getTime() { return time; }
    String getNorth() { return north; }
    int getNorthColor() { return northColor; }
    String getSouth() { return south; }
    int getSouthColor() { return southColor; }
    String getEast() { return east; }
    int getEastColor() { return eastColor; }
    String getWest() { return west; }
    int getWestColor() { return westColor; }
    String getCentral() { return central; }
    int getCentralColor() { return centralColor; }
}
