/*
 * Runs the game loop on its own thread: each pass advances the cursor one tick, asks for a repaint
 * and sleeps, while paint clears the screen to black and has the cursor draw itself through the
 * shared static graphics. Its static methods read one numbered entry from a resource pack, so
 * openResourceFile must come before every readResource.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas and frame loop. Its static half reads resource packs: a pack is a run of
 * entries, each a type byte, a big-endian int length and that many bytes.
 */
final class Engine extends Canvas implements Runnable
{
    /** The Graphics that paint was last given; SoundChannel.render draws on it. */
    static Graphics graphics;
    /** The type byte of the entry that readResource returned last. */
    static int resourceType;
    private static DataInputStream resourceFile;
    /** Content types by entry type: 0 is MIDI. */
    private static final String[] contentTypes = { "audio/midi" };
    
    private final SoundChannel cursor;
    /**
     * Volatile so that stop, called from another thread, ends the run loop on its next check.
     */
    private volatile boolean running = true;
    
    Engine() throws IOException
    {
        // Placeholder art: two sequences of four 16 x 16 frames.
        AnimationSet bank = new AnimationSet(Image.createImage("/anim.png"), 16, 16,
            new int[][] { { 3, 3, 3, 3 }, { 2, 4, 2, 4 } });
        // Centres the 16 x 16 frame: a 176-wide screen gives x = 80.
        cursor = new SoundChannel(bank, (GameConfig.screenWidth - 16) / 2, (GameConfig.screenHeight - 16) / 2);
        cursor.playSequence(0);
    }
    
    /**
     * Updates, repaints and sleeps 1000 / GameConfig.targetFps ms a frame until stop.
     */
    public void run()
    {
        while (running)
        {
            cursor.update(1);
            repaint();
            // Integer division: at 30 fps the pause is 33 ms, and the time spent in update and
            // paint is not taken off it.
            try { Thread.sleep(1000 / GameConfig.targetFps); } catch (Exception e) {}
        }
    }
    void stop() { running = false; }
    
    protected void paint(Graphics g)
    {
        graphics = g;
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        cursor.render();
    }
    
    /**
     * Opens a pack from the jar for one readResource, which reads from the pack's start and closes it.
     */
    static void openResourceFile(String name)
    {
        resourceFile = new DataInputStream(Engine.class.getResourceAsStream(name));
    }
    /**
     * Returns entry index of the open pack and closes it; null if the pack has no such entry.
     */
    static byte[] readResource(int index)
    {
        try
        {
            // Counts index down once per entry: for index 1, entry 0's header is read and its
            // bytes skipped, then entry 1's bytes are returned. A negative index never reaches 0,
            // so the loop runs to the end of the pack, where readInt throws and null is returned.
            for (;; index--)
            {
                resourceType = resourceFile.read();
                int length = resourceFile.readInt();
                if (index == 0)
                {
                    byte[] data = new byte[length];
                    resourceFile.readFully(data);
                    return data;
                }
                resourceFile.skipBytes(length);
            }
        }
        catch (Exception e) { return null; }
        finally
        {
            try { resourceFile.close(); } catch (Exception e) {}
        }
    }
    static String getContentType(int type) { return contentTypes[type]; }
    static void freeMemory() { System.gc(); }
}
