/*
 * A plain message record that is written to and read from the database. The two-argument
 * constructor stamps the creation time from the device clock; the empty constructor leaves every
 * field for the database mapper to fill. The push key is set separately as the id, as ChatTest's
 * post helper does.
 */
package com.selmevia.nostaljiafm.Model;

/**
 * A chat message under chatmodel/<id>, with its sender and creation time in milliseconds.
 */
public class ChatModel {
    private String id;
    private String message;
    private UserModel userModel;
    private long timestampCreated;

    public ChatModel() {
    }

    public ChatModel(UserModel userModel, String message) {
        this.userModel = userModel;
        this.message = message;
        // Milliseconds since the epoch at construction, so the order of messages follows the
        // sending devices' clocks.
        this.timestampCreated = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    /**
     * Because of the Long suffix, bean mapping names this property timestampCreatedLong, not
     * timestampCreated.
     */
    public long getTimestampCreatedLong() {
        return timestampCreated;
    }

    public void setTimestampCreatedLong(long timestampCreated) {
        this.timestampCreated = timestampCreated;
    }
}
