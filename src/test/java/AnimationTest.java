/*
 * Steps SoundChannel one tick at a time over a two-sequence bank and checks frame, loop and finish
 * rules, the source region and position passed to drawRegion, and that setBank clears the
 * sequence. The bank's image is null, since only RecordingGraphics draws, and its drawRegion never
 * uses the image.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** SoundChannel's animation cursor over a real AnimationSet. */
public class AnimationTest
{
    /** Sequence 0: frames of 2 and 1 ticks; sequence 1: one frame of 1 tick. */
    private final AnimationSet bank = new AnimationSet(null, 16, 8, new int[][] { { 2, 1 }, { 1 } });
    
    private static void update(SoundChannel cursor, int ticks)
    {
        for (int i = 0; i < ticks; i++) cursor.update(1);
    }
    
    @Test
    public void animates()
    {
        SoundChannel cursor = new SoundChannel(bank, 0, 0);
        assertEquals(-1, cursor.getCurrentSequence());
        cursor.play(0, 1);
        assertEquals(0, cursor.getCurrentFrame());
        // Frame 0 lasts 2 ticks, so one tick leaves it current and the second moves to frame 1;
        // frame 1's single tick then ends the one loop.
        update(cursor, 1);
        assertEquals(0, cursor.getCurrentFrame());
        update(cursor, 1);
        assertEquals(1, cursor.getCurrentFrame());
        assertFalse(cursor.isFinished());
        update(cursor, 1);
        assertTrue(cursor.isFinished());
        
        // Three times through the 3 ticks of sequence 0.
        cursor.play(0, 3);
        // Three loops of 2 + 1 ticks take 9 ticks, so after 8 one tick is left.
        update(cursor, 8);
        assertFalse(cursor.isFinished());
        update(cursor, 1);
        assertTrue(cursor.isFinished());
        
        // Loops 0 and -1 both keep playing: 50 ticks far exceed one 3-tick pass.
        cursor.play(0, 0);
        update(cursor, 50);
        assertFalse(cursor.isFinished());
        cursor.play(0, -1);
        update(cursor, 50);
        assertFalse(cursor.isFinished());
        
        // The running sequence keeps its frame; another one restarts at frame 0.
        cursor.play(1, -1);
        cursor.play(0, -1);
        // Two ticks carry sequence 0 from frame 0 to frame 1.
        update(cursor, 2);
        cursor.play(0, -1);
        assertEquals(1, cursor.getCurrentFrame());
        cursor.play(1, -1);
        assertEquals(0, cursor.getCurrentFrame());
        
        cursor.playSequence(0);
        assertEquals(0, cursor.getCurrentSequence());
        update(cursor, 50);
        assertFalse(cursor.isFinished());
    }
    
    /** Records the source and destination of each drawRegion. */
    private static final class RecordingGraphics extends Graphics
    {
        String drawn = "";
        public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int x, int y, int anchor)
        { drawn += xSrc + "," + ySrc + " " + width + "x" + height + " at " + x + "," + y + ";"; }
    }
    
    @Test
    public void drawsTheCurrentFrameAtItsPosition()
    {
        RecordingGraphics g = new RecordingGraphics();
        Engine.graphics = g;
        SoundChannel cursor = new SoundChannel(bank, 5, 6);
        // With no sequence playing, render draws nothing.
        cursor.render();
        assertEquals("", g.drawn);
        cursor.play(0, -1);
        update(cursor, 2);
        cursor.render();
        cursor.setPosition(30, 40);
        cursor.play(1, -1);
        cursor.render();
        // Frame 1 of sequence 0 is cut at 16,0 and frame 0 of sequence 1 at 0,8, each drawn at the
        // position current at render time.
        assertEquals("16,0 16x8 at 5,6;0,8 16x8 at 30,40;", g.drawn);
    }
    
    @Test
    public void setBankClearsTheSequence()
    {
        AnimationSet other = new AnimationSet(null, 4, 4, new int[][] { { 1 } });
        SoundChannel cursor = new SoundChannel(bank, 0, 0);
        cursor.play(1, -1);
        cursor.setBank(other);
        assertSame(other, cursor.getBank());
        assertEquals(-1, cursor.getCurrentSequence());
        assertTrue(cursor.isFinished());
    }
}
