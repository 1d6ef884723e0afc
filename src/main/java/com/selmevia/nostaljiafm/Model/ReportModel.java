package com.selmevia.nostaljiafm.Model;

/**
 * A report under reports/<id>: the reported message and the user who reported it.
 */
public class ReportModel {
    private String id;
    private ChatModel chatModel;
    private UserModel userReport;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ChatModel getChatModel() {
        return chatModel;
    }

    public void setChatModel(ChatModel chatModel) {
        this.chatModel = chatModel;
    }

    public UserModel getUserReport() {
        return userReport;
    }

    public void setUserReport(UserModel userReport) {
        this.userReport = userReport;
    }
}
