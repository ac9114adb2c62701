/*
 * Single-method source of text, returned on demand as a CharSequence.
 */
package app.text;

public interface TextProvider {
    CharSequence getText();
}
