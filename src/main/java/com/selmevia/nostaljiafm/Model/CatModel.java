/*
 * Holds one category as plain getters and setters. SettingsActivity fills only id and name from
 * each object of the categories JSON array, and NewsViewPager turns those two fields into one page
 * and its tab title.
 */
package com.selmevia.nostaljiafm.Model;

/**
 * A news category of the site, and whether the user subscribed to its topic.
 */
public class CatModel {
    /**
     * The category's numeric id from the JSON "id" key. NewsViewPager passes it to
     * FragNewsItem.newInstance together with the name.
     */
    private int id;
    private int parent;
    private int count;
    private String description;
    private String name;
    private boolean sbuscribe;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSbuscribe() {
        return sbuscribe;
    }

    public void setSbuscribe(boolean sbuscribe) {
        this.sbuscribe = sbuscribe;
    }
}
