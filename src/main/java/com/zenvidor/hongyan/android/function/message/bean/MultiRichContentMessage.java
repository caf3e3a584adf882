/*
 * Set once through the constructor and read through getters; there are no setters. action is
 * compared as a string, and what ext holds depends on the action.
 */
package com.zenvidor.hongyan.android.function.message.bean;

/**
 * One article of a multi-article system message (TwoSystemMessage): its title and image, and the
 * target a tap opens (action "0" a beauty's page with ext as her id, "2" a web page with ext as
 * its URL).
 */
public class MultiRichContentMessage {

    private String title;
    private String imageUrl;
    private String action;
    private String ext;

    /**
     * Values are stored as given, with no null checks, so an article may lack a title or an image.
     */
    public MultiRichContentMessage(String title, String imageUrl, String action, String ext) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.action = action;
        this.ext = ext;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAction() {
        return action;
    }

    public String getExt() {
        return ext;
    }
}
