/*
 * Handles the MIDlet lifecycle: the first start loads sounds 0 and 1, shows the canvas, starts its
 * loop thread and queues background sound 0; later starts resume every sound channel, pauses pause
 * them, and destroy stops the loop and shuts the sound engine down. Queued sound requests are
 * followed by wakeThread so that they get handled.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Starts the game: the sound engine with the pack's sounds, the Engine canvas and its frame loop,
 * and a background sound on channel 0.
 */
public final class GameMIDlet extends MIDlet
{
    private Engine engine;
    
    protected void startApp() throws MIDletStateChangeException
    {
        // A null engine marks the first start; on a start after pauseApp it is set, so the else
        // branch runs.
        if (engine == null)
        {
            SoundChannel.initialize(0);
            SoundChannel.loadSound("/sounds.bin", 0);
            SoundChannel.loadSound("/sounds.bin", 1);
            try { engine = new Engine(); }
            catch (IOException e) { throw new MIDletStateChangeException(e.toString()); }
            Display.getDisplay(this).setCurrent(engine);
            new Thread(engine).start();
            // Loops 0 plays endlessly; volume 100, priority 0.
            SoundChannel.queuePlay(0, 0, 0, 100, 0);
        }
        else
            for (int i = 0; i < GameConfig.soundChannelCount; i++)
                SoundChannel.queueResume(i);
        SoundChannel.wakeThread();
    }
    
    protected void pauseApp()
    {
        for (int i = 0; i < GameConfig.soundChannelCount; i++)
            SoundChannel.queuePause(i);
        SoundChannel.wakeThread();
    }
    
    protected void destroyApp(boolean unconditional)
    {
        if (engine != null) engine.stop();
        try { SoundChannel.shutdown(); } catch (Exception e) {}
    }
}
