package unnamed;

public class GeometryUtils {
    /**
     * Returns base plus num/den of value, in integer maths.
     */
    public static int offsetByFraction(int base, int num, int den, int value) {
        return base + num * value / den;
    }
}
