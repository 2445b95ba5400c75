package pl.torvavik.base.common.utils.integers;

/**
 * Packs two ints into one long, x in the high 32 bits and y in the low 32 bits, and back.
 */
public class UtilsIntegersConcat {

    public long asLongXY(int x, int y) {
        return ((long) x << 32) | (y & 0xFFFFFFFFL);
    }

    public int getX(long xy) {
        return (int) (xy >> 32);
    }

    public int getY(long xy) {
        return (int) xy;
    }
}
