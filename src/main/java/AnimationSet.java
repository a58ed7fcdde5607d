/*
 * Holds one image cut into a grid of equal frames, a row per sequence and a column per frame, plus
 * each frame's tick count; callers step through frames with getFrameCount and getFrameDuration and
 * draw the chosen one with drawFrame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one image: a row of equal frames per sequence, each frame shown for its own
 * number of update ticks.
 */
final class AnimationSet
{
    private final Image image;
    private final int frameWidth;
    private final int frameHeight;
    /**
     * Ticks per frame, a row per sequence; a row's length is the sequence's frame count.
     */
    private final int[][] durations;
    
    AnimationSet(Image image, int frameWidth, int frameHeight, int[][] durations)
    {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.durations = durations;
    }
    final int getFrameCount(int sequence) { return durations[sequence].length; }
    final int getFrameDuration(int sequence, int frame) { return durations[sequence][frame]; }
    /**
     * Draws the frame with its top left corner at x, y. Transform and anchor go to drawRegion; the
     * last argument is not used here.
     */
    final void drawFrame(Graphics g, int sequence, int frame, int x, int y, int transform, int anchor, int unused)
    {
        // Source x is frame * frameWidth and y is sequence * frameHeight: with 16 x 8 frames,
        // sequence 1 frame 0 is cut from 0,8.
        g.drawRegion(image, frame * frameWidth, sequence * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
    }
}
