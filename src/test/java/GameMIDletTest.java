/*
 * Boots the MIDlet headless in MicroEmulator, waits for the first paint, then samples the middle
 * of the screen to see the cursor drawn and animating. It then checks that channel 0 plays sound
 * 0, stops on pause and restarts on resume, and that destroy closes the player and ends the audio
 * thread.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;

/** Starts the game in MicroEmulator as the README does, then pauses, resumes and closes it. */
public class GameMIDletTest
{
    @Test
    public void startsPausesResumesAndCloses() throws Exception
    {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        while (Engine.graphics == null) Thread.sleep(10);
        assertTrue(Display.getDisplay(midlet.midlet).getCurrent() instanceof Engine);
        
        // The placeholder frames are flat colours: the pixel in the middle of the cursor's
        // 16 x 16 frame changes colour as the animation advances.
        Rectangle canvas = ((J2SEDeviceDisplay)DeviceFactory.getDevice().getDeviceDisplay()).getDisplayPaintable();
        Set<Integer> colours = new HashSet<Integer>();
        int[] pixel = new int[1];
        for (int i = 0; i < 10; i++)
        {
            Thread.sleep(100);
            ((J2SEDisplayGraphics)Engine.graphics).getImage().getRGB(pixel, 0, 1, 
                canvas.x + GameConfig.screenWidth / 2, canvas.y + GameConfig.screenHeight / 2, 1, 1);
            // The mask drops the alpha byte so that black compares as 0.
            colours.add(pixel[0] & 0xffffff);
        }
        // The frame is centred, so the middle pixel lies inside it and is never the black
        // background; a second colour shows that the frame changed during the second of sampling.
        assertFalse(colours.contains(0));
        assertTrue(colours.size() > 1);
        
        assertTrue(SoundChannel.isPlayerStarted(0));
        assertEquals(0, SoundChannelTest.field("playingSound", 0));
        
        midlet.pauseApp();
        SoundChannelTest.drain();
        assertFalse(SoundChannel.isPlayerStarted(0));
        midlet.startApp();
        SoundChannelTest.drain();
        assertTrue(SoundChannel.isPlayerStarted(0));
        
        // Player and thread are taken before destroyApp so that they can still be checked after
        // shutdown.
        Player player = ((Player[])SoundChannelTest.field("players"))[0];
        Thread thread = (Thread)SoundChannelTest.field("audioThread");
        midlet.destroyApp(true);
        assertEquals(Player.CLOSED, player.getState());
        thread.join(1000);
        assertFalse(thread.isAlive());
    }
}
