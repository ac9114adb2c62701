package ui.util;

/**
 * Maps a looping banner's adapter positions to data positions.
 */
public class PositionUtil {

    /**
     * With looping, position 0 mirrors the last item and position count + 1 the first, so
     * position p shows item (p - 1) mod count; without looping the position is the item.
     */
    public static int toRealPosition(boolean loop, int position, int count) {
        if (!loop || count <= 1) {
            return position;
        }
        return ((position - 1) % count + count) % count;
    }
}
