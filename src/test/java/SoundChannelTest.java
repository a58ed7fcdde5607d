/*
 * Drives the sound engine through its queue on both the audio thread and the caller's thread. It
 * checks which players run after play, pause, resume and stop, how priority values decide
 * replacement and cancelling, the master volume, shutdown while the thread is mid-pass, and
 * requests that are refused. Private state is read by reflection, and drain is the sync point
 * between queueing and asserting.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

/** The sound engine's static calls on the shipped pack, with the null sound device. */
public class SoundChannelTest
{
    @After
    public void tearDown() throws Exception
    {
        GameConfig.audioEnabled = true;
        // The audio thread ends on its next pass after shutdown; wait, so no test shares it.
        Thread thread = (Thread)field("audioThread");
        if ((Boolean)field("initialized")) SoundChannel.shutdown();
        if (thread != null) thread.join();
        GameConfig.threadedAudio = true;
    }
    
    private static void start(boolean threaded)
    {
        // Set before initialize so the engine starts in the chosen mode.
        GameConfig.threadedAudio = threaded;
        SoundChannel.initialize(0);
        SoundChannel.loadSound("/sounds.bin", 0);
        SoundChannel.loadSound("/sounds.bin", 1);
    }
    
    /** Drains the queue: at once without the thread, else waits until the thread has. */
    static void drain() throws Exception
    {
        SoundChannel.wakeThread();
        while (field("qSize", 0) + field("qSize", 1) > 0) Thread.sleep(10);
    }
    
    /** Reads one of SoundChannel's private static fields. */
    static Object field(String name) throws Exception
    {
        java.lang.reflect.Field f = SoundChannel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
    static int field(String name, int channel) throws Exception
    { return ((int[])field(name))[channel]; }
    
    private static void playLoaded(boolean threaded) throws Exception
    {
        start(threaded);
        // Sound 1 is 0.25 s long: loops 0 must still be playing after several passes of it.
        SoundChannel.queuePlay(0, 1, 0, 100, 0);
        drain();
        assertTrue(SoundChannel.isPlayerStarted(0));
        // 800 ms spans more than three passes of the 0.25 s sound.
        Thread.sleep(800);
        assertTrue(SoundChannel.isPlayerStarted(0));
        // Channel 1 was never asked to play.
        assertFalse(SoundChannel.isPlayerStarted(1));
    }
    
    @Test
    public void playsThroughTheAudioThread() throws Exception { playLoaded(true); }
    
    @Test
    public void playsOnTheCallersThread() throws Exception { playLoaded(false); }
    
    @Test
    public void pausesResumesAndStops() throws Exception
    {
        start(false);
        SoundChannel.queuePlay(0, 0, 0, 100, 0);
        SoundChannel.queuePlay(1, 1, 0, 100, 0);
        // Requests are queued in order, so channel 0's play and pause both run in one drain and it
        // ends paused, while channel 1 keeps playing.
        SoundChannel.queuePause(0);
        drain();
        assertFalse(SoundChannel.isPlayerStarted(0));
        assertTrue(SoundChannel.isPlayerStarted(1));
        SoundChannel.queueResume(0);
        drain();
        assertTrue(SoundChannel.isPlayerStarted(0));
        
        SoundChannel.queueStop(0);
        drain();
        assertFalse(SoundChannel.isPlayerStarted(0));
        // A stopped channel is not paused: resume leaves it stopped.
        SoundChannel.queueResume(0);
        drain();
        assertFalse(SoundChannel.isPlayerStarted(0));
        
        // stopAll acts at once, with no drain before the check.
        SoundChannel.stopAll();
        assertFalse(SoundChannel.isPlayerStarted(1));
    }
    
    @Test
    public void priorityDecidesReplacementAndCancelling() throws Exception
    {
        start(false);
        SoundChannel.queuePlay(0, 0, 0, 100, 5);
        drain();
        // Priority 6 loses to the running priority 5, so sound 0 stays; the next request at 5
        // replaces it, so an equal or smaller value wins.
        SoundChannel.queuePlay(0, 1, 0, 100, 6);
        drain();
        assertEquals(0, field("playingSound", 0));
        assertTrue(SoundChannel.isPlayerStarted(0));
        SoundChannel.queuePlay(0, 1, 0, 100, 5);
        drain();
        assertEquals(1, field("playingSound", 0));
        assertTrue(SoundChannel.isPlayerStarted(0));
        
        // Without the cancel, the first request would start and the second, the same sound, would
        // be skipped, leaving volume 50.
        SoundChannel.queuePlay(1, 0, 0, 50, 5);
        SoundChannel.queuePlay(1, 0, 0, 80, 5);
        drain();
        assertEquals(80, field("playerVolume", 1));
        // A queued request with a smaller priority value than the newer one is kept, and wins.
        SoundChannel.queueStop(1);
        SoundChannel.queuePlay(1, 1, 0, 50, 3);
        SoundChannel.queuePlay(1, 0, 0, 80, 5);
        drain();
        assertEquals(1, field("playingSound", 1));
    }
    
    @Test
    public void setVolumeSetsTheMasterVolume() throws Exception
    {
        start(false);
        SoundChannel.queuePlay(0, 0, 0, 100, 0);
        drain();
        SoundChannel.setVolume(40);
        // setVolume sets masterVolume and leaves channel 0's player running.
        assertEquals(40, SoundChannel.masterVolume);
        assertTrue(SoundChannel.isPlayerStarted(0));
        SoundChannel.shutdown();
        // After shutdown setVolume has no effect, so the value stays 40.
        SoundChannel.setVolume(70);
        assertEquals(40, SoundChannel.masterVolume);
    }
    
    @Test
    public void shutdownClosesPlayersAndEndsTheThread() throws Exception
    {
        start(true);
        Thread thread = (Thread)field("audioThread");
        SoundChannel.queuePlay(0, 0, 0, 100, 0);
        SoundChannel.queuePlay(1, 1, 0, 100, 0);
        drain();
        // Cloned so the players can still be checked after shutdown.
        Player[] players = ((Player[])field("players")).clone();
        SoundChannel.shutdown();
        assertEquals(Player.CLOSED, players[0].getState());
        assertEquals(Player.CLOSED, players[1].getState());
        // Shutdown also drops the loaded sound data.
        assertNull(field("soundBuffers"));
        thread.join(1000);
        assertFalse(thread.isAlive());
        
        // Shutdown while the thread is creating channel 0's player waits for its pass to end.
        start(true);
        thread = (Thread)field("audioThread");
        final Throwable[] died = new Throwable[1];
        // Records any exception that kills the audio thread, so the test can require none.
        thread.setUncaughtExceptionHandler((t, e) -> died[0] = e);
        SoundChannel.queuePlay(0, 0, 0, 100, 0);
        SoundChannel.queuePlay(1, 1, 0, 100, 0);
        while (((Player[])field("players"))[0] == null) Thread.yield();
        Player player = ((Player[])field("players"))[0];
        SoundChannel.shutdown();
        thread.join(1000);
        assertNull(died[0]);
        assertEquals(Player.CLOSED, player.getState());
    }
    
    @Test
    public void disabledAudioDoesNothing() throws Exception
    {
        GameConfig.audioEnabled = false;
        start(false);
        SoundChannel.queuePlay(0, 0, 0, 100, 0);
        SoundChannel.wakeThread();
        SoundChannel.setVolume(10);
        // With audio disabled no players are created, and queueing, waking and setVolume leave it
        // that way.
        assertNull(field("players"));
        assertFalse(SoundChannel.isPlayerStarted(0));
    }
    
    @Test
    public void dropsNegativeSoundAndZeroVolume() throws Exception
    {
        start(false);
        SoundChannel.queuePlay(0, -1, 0, 100, 0);
        SoundChannel.queuePlay(0, 0, 0, 0, 0);
        // Checked without drain: a negative sound and a zero volume are refused before they reach
        // the queue.
        assertEquals(0, field("qSize", 0));
    }
}
