/*
 * Carries one news post into NewsMoreActivity, which reads it back with getSerializableExtra. That
 * screen renders the title and content from HTML and loads the image only when it is non-empty.
 * Implementing Serializable is what lets the whole object go into an Intent extra. Every field is
 * an int or a String, so default serialization covers it.
 */
package com.selmevia.nostaljiafm.Model;

import java.io.Serializable;

/**
 * A news post; Serializable so it can travel in an Intent to NewsMoreActivity.
 */
public class NewsModel implements Serializable {
    private int id;
    private String date;
    /**
     * The image URL; NewsMoreActivity skips loading it when it is null or empty.
     */
    private String image;
    private String title;
    private String excerpt;
    private String content;
    private String cat;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }
}
