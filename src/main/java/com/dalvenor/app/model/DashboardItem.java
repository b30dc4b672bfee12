package com.dalvenor.app.model;

/** A tile of the dashboard: a topic, source or section. */
public class DashboardItem {
    private String id;
    private String title;
    private String logoUrl;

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
}
