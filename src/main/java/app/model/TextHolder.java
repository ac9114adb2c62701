/*
 * Holds one mutable text value, which stays null until set.
 */
package app.model;

public class TextHolder {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
