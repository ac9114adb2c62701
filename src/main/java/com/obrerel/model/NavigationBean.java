/*
 * Describes a navigation bar: title text and colour, background colour, a layout string, an alpha
 * value, and two ordered lists of ButtonBean for the left and right sides. Colours and layout stay
 * raw strings and are not parsed here. Each ButtonBean holds per-button strings: a tag, icon,
 * style, text, text colour and a wcmd value.
 */
package com.obrerel.model;

import java.util.ArrayList;

public class NavigationBean extends NativeBaseBean {

    private String title;
    private String titleColor;
    private String backgroundColor;
    private String layout;
    /**
     * Starts at 1.0f rather than the float default of 0. No range is enforced, so setAlpha accepts
     * any float, including values outside 0 to 1.
     */
    private float alpha = 1.0f;
    /**
     * Both button lists stay null until their setters run, so callers must check for null before
     * iterating.
     */
    private ArrayList<ButtonBean> leftButtons;
    private ArrayList<ButtonBean> rightButtons;

    public float getAlpha() {
        return alpha;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getLayout() {
        return layout;
    }

    public ArrayList<ButtonBean> getLeftButtons() {
        return leftButtons;
    }

    public ArrayList<ButtonBean> getRightButtons() {
        return rightButtons;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setLeftButtons(ArrayList<ButtonBean> leftButtons) {
        this.leftButtons = leftButtons;
    }

    public void setRightButtons(ArrayList<ButtonBean> rightButtons) {
        this.rightButtons = rightButtons;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Static nested class, so buttons can be created without an outer NavigationBean instance.
     */
    public static class ButtonBean{

        private String tag;
        private String icon;
        private String style;
        private String text;
        private String textColor;
        private String wcmd;

        public String getIcon() {
            return icon;
        }

        public String getStyle() {
            return style;
        }

        public String getTag() {
            return tag;
        }

        public String getText() {
            return text;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getWcmd() {
            return wcmd;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public void setWcmd(String wcmd) {
            this.wcmd = wcmd;
        }
    }
}
