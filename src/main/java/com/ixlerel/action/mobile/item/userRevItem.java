package com.ixlerel.action.mobile.item;

/**
 * One product review: the reviewer's name, the comment and its date.
 */
public class userRevItem {
    private final String name, comment, date;

    public userRevItem(String name, String comment, String date) {
        this.name = name;
        this.comment = comment;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }
}
