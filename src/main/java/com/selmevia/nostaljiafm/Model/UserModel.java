/*
 * A plain bean that Jackson maps to JSON in SharedPrefs and Firebase maps to the database. In the
 * tests the id holds the full phone number, such as "+905321000002", so users/<id> and
 * users/<phone> address the same record.
 */
package com.selmevia.nostaljiafm.Model;

/**
 * A user as stored under users/<phone> and cached by SharedPrefs.
 */
public class UserModel {
    private String id;
    private String phone;
    private String username;
    private String image;
    /**
     * Stored at users/<id>/status. AuthTest expects it to be true after a sign-in.
     */
    private boolean status;
    /**
     * ChatTest expects an admin's messages to get the bg_l_admin background and no report button.
     */
    private boolean admin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
