/*
 * Holds one dashboard tile. The constructor fixes id, title and logo, and setTerm later fills the
 * page details in a single call. Until setTerm runs, coverUrl, description and website read as
 * empty strings, and type and both counts read as zero.
 */
package com.dalvenor.app.model;

/** A tile of the dashboard: a topic, source or section. */
public class DashboardItem {
    private String id;
    private String title;
    private String logoUrl;
    /**
     * Starts as "" rather than null, so getters return a string even for a tile that never
     * received setTerm.
     */
    private String coverUrl = "";
    private int type;
    private String description = "";
    private int totalCount;
    private int todayCount;
    private String website = "";

    public DashboardItem(String id, String title, String logoUrl) {
        this.id = id;
        this.title = title;
        this.logoUrl = logoUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /** What a topic or source page shows of its term. */
    public void setTerm(String coverUrl, int type, String description, int totalCount, int todayCount, String website) {
        // All six fields are replaced together; a null string argument replaces the empty default
        // with null.
        this.coverUrl = coverUrl;
        this.type = type;
        this.description = description;
        this.totalCount = totalCount;
        this.todayCount = todayCount;
        this.website = website;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTodayCount() {
        return todayCount;
    }

    public String getWebsite() {
        return website;
    }
}
