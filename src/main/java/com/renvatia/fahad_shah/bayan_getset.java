package com.renvatia.fahad_shah;

/**
 * One entry of the online list; id is its index in the loaded list (see online_renvatia).
 */
public class bayan_getset {

    private int id;
    private String title;
    private String url;

    public bayan_getset(int id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    /**
     * Start.rows prints this title for each online row.
     */
    public String getTitle() {
        return title;
    }
}
