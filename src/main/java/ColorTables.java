/**
 * Holds fixed integer tables as interface constants, set when the interface is first initialized:
 * a three-entry offsets row, six-entry rows of red, green, blue, alpha, brightness and contrast
 * levels, and a seven-by-six frameMatrix built by createFrameMatrix, whose rows each repeat one
 * value. The ready flag takes the result of prepare, which is always true.
 */
interface ColorTables {

    int[] offsets = { 0, 10, 20 };

    /** Матрица 7 x 6 */
    int[][] frameMatrix = createFrameMatrix();

    int[] redLevels = { 66, 53, 63, 58, 55, 56 };

    int[] greenLevels = { 54, 60, 63, 61, 57, 59 };

    int[] blueLevels = { 64, 64, 64, 64, 64, 64 };

    int[] alphaLevels = { -5, -5, -5, -5, -5, -5 };

    int[] brightnessLevels = { 110, 112, 121, 114, 107, 119 };

    int[] contrastLevels = { 54, 54, 52, 45, 47, 49 };

    boolean ready = prepare();

    static int[][] createFrameMatrix() {
        int[] timings = { 11, 32, 53, 75, 96, 117 };
        return new int[][] { { 40, 40, 40, 40, 40, 40 }, { 40, 40, 40, 40, 40, 40 }, { 31, 31, 31, 31, 31, 31 },
                { 40, 40, 40, 40, 40, 40 }, { 40, 40, 40, 40, 40, 40 }, { 40, 40, 40, 40, 40, 40 }, { 93, 93, 93, 93, 93, 93 } };
    }

    static boolean prepare() {
        int[] palette = { 6332640, 14604945, 14999133 };
        int[] spectrum = { -13, -21, -39 };
        int[] brightness = { 41, 41, 42 };

        int[] wave = { 9, -1, -31, 8 };
        int[] envelope = { -10, -10, 5, -10 };
        int[] curve = { -13, -18, -27 };

        int[] density = { 32, 32, 35 };
        int[] contrastCurve = { 10, -1, -31, 10 };
        int[] saturation = { -10, -10, 5, -10 };

        return true;
    }
}
