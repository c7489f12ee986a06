package com.cysavex.edukaan.Model;

/**
 * A dashboard tile: a title and two drawable resource ids (DashboardAdapter).
 */
public class DashBoardItem {

    private String itemTitle;
    private int imageMain;
    private int imageBottom;

    public String getItemTitle() {
        return itemTitle;
    }

    public int getImageMain() {
        return imageMain;
    }

    public int getImageBottom() {
        return imageBottom;
    }
}
