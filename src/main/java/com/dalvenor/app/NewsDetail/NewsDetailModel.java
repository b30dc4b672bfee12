/*
 * Holds one news row's six strings, set once by the constructor and read back through getters;
 * NewsAdapter shows the title, source and date.
 */
package com.dalvenor.app.NewsDetail;

/** A special news as its list gives it. */
public class NewsDetailModel {
    private final String id;
    private final String type;
    private final String title;
    private final String image;
    private final String source;
    private final String date;

    /**
     * The order is id, type, title, image, source, date; as all are strings, a swapped pair still
     * compiles.
     */
    public NewsDetailModel(String id, String type, String title, String image, String source, String date) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.image = image;
        this.source = source;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getSource() {
        return source;
    }

    public String getDate() {
        return date;
    }
}
