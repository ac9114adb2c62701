/*
 * Callback that receives the tapped page index and the cell position within that page.
 */
package emoji;

public interface OnEmojiSelectedListener
{
    public void onEmojiSelected(int page, int position);
    
}
