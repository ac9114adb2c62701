/*
 * Defines the fixed, ordered list of bracketed emoji codes that the picker grid lays out cell by
 * cell, and a lookup from each code to its drawable resource. The order of the array decides where
 * each code lands on a page and which cells act as delete keys. The map is keyed by the same
 * strings, so a code read from the array can be looked up directly. Both are built once when the
 * class loads.
 */
package emoji;

import com.galviza.obrerel.lite.R;

import java.util.HashMap;

/**
 * All members are static and filled during class initialization, so every caller shares one array
 * and one map.
 */
public class EmojiMap
{
    /**
     * Exactly 96 entries in three blocks of 32, with "[0xback2]" at indices 31, 63 and 95, the
     * last slot of each block. The second block holds 31 codes before its delete key, and its last
     * 8 codes spill into the third block (64 to 71), followed by 8 sign codes (72 to 79) and 15
     * empty strings (80 to 94) that pad the block to 32. EmojiPanel treats any index with index %
     * 32 == 31 as delete and reads indices 0 to 95, so each block must stay 32 long.
     */
    public static final String[] EMOJI_CODES = new String[]
    {
        // bmojis
        "[0x1f601]",
        "[0x1f602]",
        "[0x1f604]",
        "[0x1f605]",
        "[0x1f606]",
        "[0x1f607]",
        "[0x1f609]",
        "[0x1f610]",
        "[0x1f611]",
        "[0x1f614]",
        "[0x1f615]",
        "[0x1f616]",
        "[0x1f618]",
        "[0x1f620]",
        "[0x1f624]",
        "[0x1f625]",
        "[0x1f626]",
        "[0x1f629]",
        "[0x1f631]",
        "[0x1f632]",
        "[0x1f633]",
        "[0x1f634]",
        "[0x1f637]",
        "[0x1f638]",
        "[0x1f640]",
        "[0x1f641]",
        "[0x1f642]",
        "[0x1f647]",
        "[0x1f654]",
        "[0x1f653]",
        "[0x1f652]",
        "[0xback2]",
        // xmojis
        "[0x1f600]",
        "[0x1f603]",
        "[0x1f608]",
        "[0x1f612]",
        "[0x1f613]",
        "[0x1f617]",
        "[0x1f619]",
        "[0x1f621]",
        "[0x1f622]",
        "[0x1f623]",
        "[0x1f627]",
        "[0x1f628]",
        "[0x1f630]",
        "[0x1f635]",
        "[0x1f636]",
        "[0x1f60b]",
        "[0x1f60c]",
        "[0x1f60d]",
        "[0x1f60e]",
        "[0x1f60f]",
        "[0x1f61a]",
        "[0x1f61b]",
        "[0x1f61c]",
        "[0x1f61d]",
        "[0x1f61e]",
        "[0x1f61f]",
        "[0x1f62a]",
        "[0x1f62b]",
        "[0x1f62c]",
        "[0x1f62d]",
        "[0x1f62e]",
        "[0xback2]",
        "[0x1f62f]",
        "[0x1f63a]",
        "[0x1f63b]",
        "[0x1f63c]",
        "[0x1f63d]",
        "[0x1f63e]",
        "[0x1f63f]",
        "[0x1f60a]",
        // signs
        "[0x1f695]",
        "[0x26a1]",
        "[0x26bd]",
        "[0x1f41c]",
        "[0x1f47b]",
        "[0x2600]",
        "[0x2728]",
        "[0x1f31b]",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "[0xback2]",
    };
    
    /**
     * Filled by buildDrawableMap during static initialization with 79 keys: every distinct
     * non-empty code in EMOJI_CODES, where the three delete slots share one key. Empty strings
     * have no entry, so looking up a padding cell returns null.
     */
    public static HashMap<String, Integer> EMOJI_DRAWABLES = buildDrawableMap();
    
    /**
     * Returns a new map on each call, and the field keeps the one made at class load. Keys must
     * match EMOJI_CODES character for character, including brackets and lower-case hex, or that
     * code finds no drawable.
     */
    private static HashMap<String, Integer> buildDrawableMap()
    {
        // Entries follow the array block by block, but a HashMap keeps no order, so this order has
        // no effect on lookups.
        HashMap<String, Integer> drawables = new HashMap<>();
        
        // bmojis
        drawables.put("[0x1f601]", R.drawable.emoji_1f601);
        drawables.put("[0x1f602]", R.drawable.emoji_1f602);
        drawables.put("[0x1f604]", R.drawable.emoji_1f604);
        drawables.put("[0x1f605]", R.drawable.emoji_1f605);
        drawables.put("[0x1f606]", R.drawable.emoji_1f606);
        drawables.put("[0x1f607]", R.drawable.emoji_1f607);
        drawables.put("[0x1f609]", R.drawable.emoji_1f609);
        drawables.put("[0x1f610]", R.drawable.emoji_1f610);
        drawables.put("[0x1f611]", R.drawable.emoji_1f611);
        drawables.put("[0x1f614]", R.drawable.emoji_1f614);
        drawables.put("[0x1f615]", R.drawable.emoji_1f615);
        drawables.put("[0x1f616]", R.drawable.emoji_1f616);
        drawables.put("[0x1f618]", R.drawable.emoji_1f618);
        drawables.put("[0x1f620]", R.drawable.emoji_1f620);
        drawables.put("[0x1f624]", R.drawable.emoji_1f624);
        drawables.put("[0x1f625]", R.drawable.emoji_1f625);
        drawables.put("[0x1f626]", R.drawable.emoji_1f626);
        drawables.put("[0x1f629]", R.drawable.emoji_1f629);
        drawables.put("[0x1f631]", R.drawable.emoji_1f631);
        drawables.put("[0x1f632]", R.drawable.emoji_1f632);
        drawables.put("[0x1f633]", R.drawable.emoji_1f633);
        drawables.put("[0x1f634]", R.drawable.emoji_1f634);
        drawables.put("[0x1f637]", R.drawable.emoji_1f637);
        drawables.put("[0x1f638]", R.drawable.emoji_1f638);
        drawables.put("[0x1f640]", R.drawable.emoji_1f640);
        drawables.put("[0x1f641]", R.drawable.emoji_1f641);
        drawables.put("[0x1f642]", R.drawable.emoji_1f642);
        drawables.put("[0x1f647]", R.drawable.emoji_1f647);
        drawables.put("[0x1f654]", R.drawable.emoji_1f654);
        drawables.put("[0x1f653]", R.drawable.emoji_1f653);
        drawables.put("[0x1f652]", R.drawable.emoji_1f652);
        
        // xmojis
        drawables.put("[0x1f600]", R.drawable.emoji_1f600);
        drawables.put("[0x1f603]", R.drawable.emoji_1f603);
        drawables.put("[0x1f608]", R.drawable.emoji_1f608);
        drawables.put("[0x1f612]", R.drawable.emoji_1f612);
        drawables.put("[0x1f613]", R.drawable.emoji_1f613);
        drawables.put("[0x1f617]", R.drawable.emoji_1f617);
        drawables.put("[0x1f619]", R.drawable.emoji_1f619);
        drawables.put("[0x1f621]", R.drawable.emoji_1f621);
        drawables.put("[0x1f622]", R.drawable.emoji_1f622);
        drawables.put("[0x1f623]", R.drawable.emoji_1f623);
        drawables.put("[0x1f627]", R.drawable.emoji_1f627);
        drawables.put("[0x1f628]", R.drawable.emoji_1f628);
        drawables.put("[0x1f630]", R.drawable.emoji_1f630);
        drawables.put("[0x1f635]", R.drawable.emoji_1f635);
        drawables.put("[0x1f636]", R.drawable.emoji_1f636);
        drawables.put("[0x1f60b]", R.drawable.emoji_1f60b);
        drawables.put("[0x1f60c]", R.drawable.emoji_1f60c);
        drawables.put("[0x1f60d]", R.drawable.emoji_1f60d);
        drawables.put("[0x1f60e]", R.drawable.emoji_1f60e);
        drawables.put("[0x1f60f]", R.drawable.emoji_1f60f);
        drawables.put("[0x1f61a]", R.drawable.emoji_1f61a);
        drawables.put("[0x1f61b]", R.drawable.emoji_1f61b);
        drawables.put("[0x1f61c]", R.drawable.emoji_1f61c);
        drawables.put("[0x1f61d]", R.drawable.emoji_1f61d);
        drawables.put("[0x1f61e]", R.drawable.emoji_1f61e);
        drawables.put("[0x1f61f]", R.drawable.emoji_1f61f);
        drawables.put("[0x1f62a]", R.drawable.emoji_1f62a);
        drawables.put("[0x1f62b]", R.drawable.emoji_1f62b);
        drawables.put("[0x1f62c]", R.drawable.emoji_1f62c);
        drawables.put("[0x1f62d]", R.drawable.emoji_1f62d);
        drawables.put("[0x1f62e]", R.drawable.emoji_1f62e);
        drawables.put("[0x1f62f]", R.drawable.emoji_1f62f);
        drawables.put("[0x1f63a]", R.drawable.emoji_1f63a);
        drawables.put("[0x1f63b]", R.drawable.emoji_1f63b);
        drawables.put("[0x1f63c]", R.drawable.emoji_1f63c);
        drawables.put("[0x1f63d]", R.drawable.emoji_1f63d);
        drawables.put("[0x1f63e]", R.drawable.emoji_1f63e);
        drawables.put("[0x1f63f]", R.drawable.emoji_1f63f);
        drawables.put("[0x1f60a]", R.drawable.emoji_1f60a);
        
        // signs
        drawables.put("[0x1f695]", R.drawable.emoji_1f695);
        // Sign codes have four or five hex digits, so their keys are 8 or 9 characters long, the
        // two lengths that EmojiPanel's delete logic recognises.
        drawables.put("[0x26a1]", R.drawable.emoji_26a1);
        drawables.put("[0x26bd]", R.drawable.emoji_26bd);
        drawables.put("[0x1f41c]", R.drawable.emoji_1f41c);
        drawables.put("[0x1f47b]", R.drawable.emoji_1f47b);
        drawables.put("[0x2600]", R.drawable.emoji_2600);
        drawables.put("[0x2728]", R.drawable.emoji_2728);
        drawables.put("[0x1f31b]", R.drawable.emoji_1f31b);
        
        // delete
        drawables.put("[0xback2]", R.drawable.emoji_delete);
        
        // The single "[0xback2]" key maps to the delete drawable, so all three delete slots in the
        // array resolve to the same resource.
        return drawables;
    }
}
