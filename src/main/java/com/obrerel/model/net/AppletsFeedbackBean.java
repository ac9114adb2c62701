/*
 * Serializable response pairing an int code with a Feedback that holds an array of content
 * strings.
 */
package com.obrerel.model.net;

import java.io.Serializable;

public class AppletsFeedbackBean implements Serializable {
    private int code;
    private Feedback feedback;

    public int getCode() {
        return code;
    }

    public Feedback getFeedback() {
        return feedback;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
    }

    public static class Feedback {
        /**
         * Package-private field reached through the getter and setter. The array is stored and
         * returned as is, so changes through either reference are shared.
         */
        String[] content;

        public String[] getContent() {
            return content;
        }

        public void setContent(String[] content) {
            this.content = content;
        }
    }
}
