/*
 * Mutable holder of a title, a text and a type string. The fields are public and also have getters
 * and setters, so either route reads and changes the same value.
 */
package com.ixlerel.action.mobile.item;

public class itemItem {
    public String Title, Text;
    public String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public itemItem(String title, String text, String type) {
        Title = title;
        Text = text;
        this.type = type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }
}
