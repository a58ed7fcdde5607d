/*
 * Does two jobs. Each instance steps one sequence of an AnimationSet frame by frame and draws it
 * at its position, while the static part drives MMAPI players on a fixed number of sound channels.
 * After initialize, callers queue per-channel commands through queuePlay, queueStop, queuePause
 * and queueResume, and enqueue writes them into a ring of seven slots per channel. processQueue
 * drains each ring in order, creating, starting, stopping, pausing or resuming players, and it
 * tracks a state code for each channel. Draining runs on the thread that initialize starts, every
 * 1000 / targetFps ms, or inside wakeThread and stopAll when threadedAudio is off. loadSound fills
 * the buffers that createPlayer reads, and shutdown releases everything.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Instances built with an AnimationSet animate; the instance made in initialize serves only as the
 * audio thread's Runnable.
 */
final class SoundChannel implements Runnable
{
    int x;
    int y;
    private int reserved;
    /**
     * Supplies frame counts, durations and drawing; it must be set before any non-negative
     * sequence is played.
     */
    AnimationSet bank;
    /**
     * A negative value means no sequence: render and update then do nothing, and isFinished
     * reports true.
     */
    private int currentSequence;
    private int currentFrame;
    /**
     * Counts update calls spent on the current frame.
     */
    private int frameTimer;
    /**
     * Repeats left after the current pass: 0 ends at the last frame, a negative value repeats
     * forever, and a positive value counts down.
     */
    private int loopsLeft;
    private boolean finished;
    
    /**
     * Multiplier from bank frame durations to update calls, set once by the static initializer to
     * 1000 / audioTickRate, which is 1 at the default 1000.
     */
    private static int tickScale;
    /**
     * Copied once at class initialization, so later changes to GameConfig.soundChannelCount resize
     * nothing.
     */
    private static final int channelCount = GameConfig.soundChannelCount;
    
    /**
     * Percentage applied to every channel's volume; initialize sets it to 100.
     */
    static int masterVolume;
    private static int soundSlotCount;
    
    // Движок MMAPI
    private static boolean initialized;
    /**
     * Raw data per sound index, filled by loadSound and wrapped in a new stream each time
     * createPlayer builds a player.
     */
    private static byte[][] soundBuffers;
    private static int[] soundTypes;
    private static Player[] players;
    
    // Состояние плееров по каналам
    private static int[] playingSound;
    /**
     * Priority value of the sound last started on each channel, which createPlayer compares
     * against each new sound.
     */
    private static int[] playerPriority;
    /**
     * Per-channel state code: 0 no player, 1 prefetched or stopped, 2 started, 3 paused.
     */
    private static int[] playerState;
    /**
     * Volume of the sound last started on each channel, reapplied by setVolume when the master
     * level changes.
     */
    private static int[] playerVolume;
    private static int[] playerLoops;
    
    // Очередь команд
    private static Thread audioThread;
    private static SoundChannel threadTarget;
    /**
     * Flat ring storage holding seven slots of five ints for each channel.
     */
    private static int[] queue;
    /**
     * Index of the oldest queued slot for each channel, from 0 to 6.
     */
    private static int[] qHead;
    /**
     * Number of queued slots for each channel, from 0 to 7.
     */
    private static int[] qSize;
    
    // === СОЗДАНИЕ ПЛЕЕРА ДЛЯ КАНАЛА ===
    private static void createPlayer(int channel) throws IOException, MediaException
    {
        if (!GameConfig.audioEnabled) return;
        
        // Sound and priority come from the head queue entry, so this method works only while
        // processQueue is consuming a create or play command.
        int sound = queueValue(channel, 1);
        // A started player whose priority value is lower than the new one blocks it, while an
        // equal or higher value gets replaced: a sound playing at 2 blocks a new one at 5, but a
        // sound playing at 5 gives way to a new one at 2.
        int priority = queueValue(channel, 2);
        
        // Проверка, можно ли создавать
        if (playerState[channel] == 2 && playerPriority[channel] < priority)
            return;
        if (playingSound[channel] == sound && playerState[channel] != 0)
            return; // тот же звук уже создан
        
        // Any other player on the channel is released first, which leaves state 0 if building the
        // new one then fails.
        closePlayer(channel);
        
        // The sound index must have been filled by loadSound; any exception here reaches
        // processQueue, which drops the entry.
        players[channel] = Manager.createPlayer(
            new ByteArrayInputStream(soundBuffers[sound]), 
            Engine.getContentType(soundTypes[sound]));
        if (players[channel] == null) return;
        // Realizing and prefetching here loads the player's resources before the play command
        // calls start.
        players[channel].realize();
        players[channel].prefetch();
        
        playerState[channel] = 1;
        playingSound[channel] = sound;
    }
    
    /**
     * Установка уровня громкости для звука.
     */
    static void setVolume(int level)
    {
        // Returns before storing the level when audio is off or not initialized, so masterVolume
        // then keeps its old value.
        if (!GameConfig.audioEnabled) return;
        if (!initialized) return;
        
        masterVolume = level;
        // Обновите все воспроизводимые звуки
        try
        {
            // Each existing player is set to its own stored volume scaled by the new master level,
            // e.g. volume 80 at master 50 gives 80*50*100/10000 = 40. One exception ends the loop,
            // so the remaining players are left unchanged.
            for (int i = 0; i < channelCount; i++)
                if (players[i] != null)
                    ((VolumeControl)players[i].getControl("VolumeControl")).setLevel(playerVolume[i] * masterVolume * 100 / 10000);
        }
        catch (Exception e) {}
    }
    
    // === УПРАВЛЕНИЕ ЗВУКОВЫМИ ПОТОКАМИ === 
    /**
     * Запускает поток звука, если он не работает, либо
     * без потока сразу обрабатывает очередь.
     */
    static void wakeThread() 
    {
        if(GameConfig.threadedAudio)
        {			
            if(audioThread != null && !audioThread.isAlive()) 
                audioThread.start();
        }
        else
            processQueue();
    }
    
    /**
     * Locks the class, like enqueue and shutdown, so queue writes, draining and teardown never
     * overlap.
     */
    private static synchronized void processQueue()
    {
        if (!GameConfig.audioEnabled) return;
        if (!initialized) return;
        int sound, loops, volume,priority;
        
        for (int channel = 0; channel < channelCount; channel++)
        {
            // проверка, играет ли ещё плеер
            if (qSize[channel] > 0 && playerState[channel] == 2)
            {
                // A player that stopped by itself returns to state 1, so its priority stops
                // blocking new sounds in createPlayer. This check runs only when commands are
                // waiting.
                boolean started;
                try { started = isPlayerStarted(channel); } catch (Exception e) { started = false; }
                if (!started)
                    playerState[channel] = 1;
            }
            
            // Обработка очереди
            for (; qSize[channel] > 0; qHead[channel] = wrapIndex(qHead[channel] + 1), qSize[channel]--)
            {
                // The loop update advances the head and shrinks the size after every entry,
                // including after continue or a caught exception, so each entry is consumed once.
                try
                {
                    int command = queueValue(channel, 0);
                    // Command 0 marks an entry cancelled by enqueue; it matches no case and is
                    // consumed without effect.
                    switch (command)
                    {
                        case 1:
                            // создать звук
                            createPlayer(channel);
                            break;
                        case 2:
                            // закрыть воспроизведение звука
                            closePlayer(channel);
                            break;
                        case 3:
                            // воспроизвести
                            if (!GameConfig.audioEnabled) continue;
                            createPlayer(channel);
                            // Only state 1 reaches playback. A player of the same sound that is
                            // already started or paused ends the command here, and so does a
                            // started player that blocks by priority.
                            if (playerState[channel] != 1)
                                continue;
                            if (players[channel] == null) continue;
                            
                            sound = queueValue(channel, 1);
                            priority = queueValue(channel, 2);
                            // MMAPI treats a loop count of -1 as endless and rejects 0, so a
                            // requested 0 becomes endless play.
                            loops = queueValue(channel, 4);
                            // Volume and master level are both percentages, so the level is their
                            // product over 100: volume 60 at master 100 gives 60.
                            volume = queueValue(channel, 3);
                            
                            // ~~ воспроизведение звука ~~
                            if (loops == 0)
                                players[channel].setLoopCount(-1);
                            else
                                players[channel].setLoopCount(loops);
                            // громкость задаётся до запуска
                            ((VolumeControl)players[channel].getControl("VolumeControl")).setLevel(volume * masterVolume * 100 / 10000);
                            players[channel].start();
                            // сохраняем состояние
                            playerState[channel] = 2;
                            // Stored so that setVolume and later priority checks see this sound's
                            // settings.
                            playerVolume[channel] = volume;
                            playerLoops[channel] = loops;
                            playerPriority[channel] = priority;
                            playingSound[channel] = sound;
                            break;
                        case 4:
                            // стоп
                            if (players[channel] != null)
                            {
                                players[channel].stop();
                                // The player is kept after a stop, so a later play of the same
                                // sound reuses it without rebuilding.
                                playerState[channel] = 1;
                            }
                            break;
                        case 5:
                            // приостановить
                            if (playerState[channel] == 2 && players[channel] != null)
                            {
                                players[channel].stop();
                                // State 3 keeps a paused player apart from a stopped one: only
                                // command 6 starts it again, and a play of the same sound leaves
                                // it paused.
                                playerState[channel] = 3;
                            }
                            break;
                        case 6:
                            // продолжить
                            if (playerState[channel] == 3 && players[channel] != null)
                            {
                                players[channel].start();
                                playerState[channel] = 2;
                            }
                            break;
                    }
                }

                catch (Exception e) { continue; }
            }
        }
    }
    /**
     * Audio thread body: it drains all queues, sleeps 1000 / targetFps ms (66 at 15) and repeats,
     * leaving on the first check after shutdown clears audioThread.
     */
    public final void run()
    {
        // Поток работает, пока ссылка на него не обнулена.
        for (; audioThread != null; )
        {
            processQueue();
            try { Thread.sleep(1000 / GameConfig.targetFps); } catch (Exception e) {}
        }
    }

    // -- методы доступа --
    final void setPosition(int x, int y)
    { this.x = x; this.y = y; } // установить позицию
    final AnimationSet getBank() {return bank;}
    /**
     * Playing -1 drops the current sequence, so nothing is drawn until a sequence is chosen.
     */
    final void setBank(AnimationSet bank)
    { this.bank = bank; play(-1, -1); }
    /**
     * Loops -1 sets loopsLeft to -2, so the sequence repeats without end.
     */
    final void playSequence(int sequence)
    { play(sequence, -1); }
    /**
     * Restarts only when the last run finished or the sequence differs; calling it again with the
     * running sequence changes nothing, including its loops. loops counts passes: 1 plays once, 3
     * plays three times, and 0 or less repeats forever.
     */
    final void play(int sequence, int loops)
    {
        if(finished || sequence != currentSequence)
        {
            currentSequence=sequence;
            if(currentSequence>= 0)
            {
                // A non-negative sequence needs bank to be set; the frame and the timer are reset
                // for the new run.
                int frameCount = bank.getFrameCount(currentSequence);
                for(currentFrame=0; currentFrame>frameCount; currentFrame -= frameCount);
                frameTimer=0;
            }				
            loopsLeft=loops-1;
            finished=false;
        }
    }
    final int getCurrentSequence() { return currentSequence; }
    final int getCurrentFrame() { return currentFrame; }
    final int getPriority() {return 0; }	
    private int getFrameDuration()
    {
        // The bank's duration times tickScale gives the frame's length in update calls; with no
        // sequence it is 0.
        return currentSequence>= 0 ? bank.getFrameDuration(currentSequence, currentFrame) * tickScale: 0;
    }
    /**
     * Endless runs never report finished, and having no sequence always counts as finished.
     */
    final boolean isFinished() { return currentSequence<0 ? true : loopsLeft<0 ? false : finished; }
    final void render()
    {
        if(currentSequence<0)return;
        bank.drawFrame(Engine.graphics, currentSequence, currentFrame, x, y, 0, 0, 0);
    }
    /**
     * Adds one tick per call, e.g. with a duration of 3 the frame moves on every third call. At
     * the last frame it wraps to 0 and uses up one repeat, or sets finished when none are left.
     */
    final void update(int dt)
    {
        if(finished || currentSequence<0)return;
        for(frameTimer++; frameTimer >= getFrameDuration(); )
        {
            // Subtracting instead of zeroing carries any extra ticks over to the next frame.
            frameTimer-=getFrameDuration();
            if(currentFrame < bank.getFrameCount(currentSequence)-1)
                currentFrame++;
            else if(loopsLeft == 0)
            {		
                finished=true;
                break;
            }
            else
            {
                // A negative count is left unchanged, which keeps the run endless.
                if(loopsLeft>0) loopsLeft--;
                currentFrame=0;
            }
        }
    }
    private void resetState()
    { x = y = 0; currentSequence = -1; currentFrame = 0; bank = null; reserved = frameTimer = 0; loopsLeft = 1; finished = true; }
    /**
     * Brings any index into 0 to 6 by repeated steps, e.g. 9 becomes 2 and -1 becomes 6.
     */
    private static int wrapIndex(int index)
    { for(;index>=7;index-=7);for(;index< 0;index+=7);return index; } // Закругление до 7
    /**
     * Each channel block holds 35 ints and each slot 5 ints, so channel 1, slot 2 starts at 45.
     */
    private static int slotOffset(int chan, int slot)
    { return chan * 7 * 5 + slot * 5; }
    /**
     * Field ind of the head entry: 0 command, 1 sound, 2 priority, 3 volume, 4 loops.
     */
    private static int queueValue(int chan, int ind)
    { return queue[slotOffset(chan,qHead[chan]) + ind]; } // получить значение очереди
    private static synchronized void enqueue(int chan, int cmd, int sound, int priority, int volume, int loops)
    {
        // Before initialize or after shutdown the queue arrays do not exist, so commands are
        // dropped.
        if (!initialized)
            return;
        // A full queue drops its oldest entry, so the newest command always gets a slot.
        if (qSize[chan] == 7)
        { qHead[chan] = wrapIndex(qHead[chan] + 1); qSize[chan]--; }
        int h = qHead[chan];
        int sz = qSize[chan];
        // Tail is the first free slot: head 5 with 3 entries gives wrapIndex(8) = 1.
        int tail = wrapIndex(h + sz);
        for (int i = 0; i < sz; i++)
        {
            int ofs = slotOffset(chan,wrapIndex(tail - i -1));
            // Entries are scanned from newest to oldest. A queued play at priority 5 is cancelled
            // by a new play at 3 or 5 but kept for a new play at 7; stops, pauses and resumes
            // always cancel their older duplicates.
            if (queue[ofs] == cmd)
            {
                // команды 3 и 1 отменяются, только если приоритет в очереди не меньше
                if (((cmd != 3) && (cmd != 1)) || queue[ofs +2] >= priority)
                    queue[ofs] = 0; // отменяем старую команду
            }
        }

        // добавляем новую команду в хвост
        int ofs2 = slotOffset(chan,tail);
        queue[ofs2] = cmd;
        queue[ofs2+1] = sound;
        queue[ofs2+2] = priority;
        queue[ofs2+3] = volume;
        queue[ofs2+4] = loops;
        // Otherwise the head stays put. processQueue consumes entries from the head in order.
        qSize[chan]++;
    }
    /**
     * Commands that carry no sound data put -1 in every other field.
     */
    private static void enqueueCommand(int chan, int cmd)
    { enqueue(chan,cmd,-1,-1,-1,-1); }
    /**
     * Must run before any other audio call. Every queue and state array is sized by channelCount:
     * with the default 2 channels the queue holds 2*7*5 = 70 ints.
     */
    static void initialize(int restoreParam)
    {
        if(!GameConfig.audioEnabled) return;
        
        players = new Player[channelCount];
        playingSound = new int[channelCount];
        playerPriority = new int[channelCount];
        playerState = new int[channelCount];
        playerVolume = new int[channelCount];
        playerLoops = new int[channelCount];
        
        // -- init command queue structures
        queue = new int[channelCount*7*5];
        qHead = new int[channelCount];
        qSize = new int[channelCount];
        for(int i= 0; i<channelCount; i++)
        {
            // -1 matches no sound index, so the first create on a channel always builds a player.
            playingSound[i] =-1;
            qHead[i] =qSize[i] =0; 
        }

        soundSlotCount= 11 ;
        soundBuffers = new byte[soundSlotCount][];
        soundTypes = new int[soundSlotCount];
        
        // At 100, a channel's volume reaches the player unchanged.
        masterVolume=100;
        
        // Set before the thread starts, because processQueue and enqueue do nothing until it is
        // true.
        initialized = true;
        // In unthreaded mode no thread exists, and wakeThread and stopAll drain the queue instead.
        if(GameConfig.threadedAudio)
            (audioThread = new Thread(threadTarget = new SoundChannel())).start();
    }
    static synchronized void shutdown() throws MediaException
    {
        if (!GameConfig.audioEnabled) return;
        
        // Stops are queued first, and drained at once when there is no thread, before the players
        // are closed directly. The lock waits for a running pass of the audio thread to end.
        stopAll();
        for(int i= 0; i<channelCount; i++)
            closePlayer(i);
        players=null;
        // Cleared before the arrays are nulled, so later enqueue and processQueue calls return
        // early.
        initialized=false;

        for(int i= 0; i<soundSlotCount; i++)
            soundBuffers[i]=null;

        soundBuffers=null;
        soundTypes=null;
        playingSound = null;
        playerPriority = null;
        playerState = null;
        playerVolume = null;
        playerLoops = null;
        // Clearing audioThread makes run leave its loop.
        audioThread = null;
        queue = null;
        qHead = qSize = null;
        
        Engine.freeMemory();
    }
    /**
     * Reads resource number sound from the given file into buffer slot sound, which must be below
     * soundSlotCount. Engine.resourceType is then stored as that sound's type.
     */
    static void loadSound(String file,int sound)
    {		
        if(!GameConfig.audioEnabled) return;
        if(!initialized) return;
        if(sound<0) return;
        Engine.openResourceFile(file);
        soundBuffers[sound]= Engine.readResource(sound);
        soundTypes[sound]= Engine.resourceType;
    }
    /**
     * A loops value of 0 means endless play. A zero volume or a negative sound queues nothing, so
     * such a call neither stops nor replaces the current sound.
     */
    static void queuePlay(int ch, int sound, int loops, int volume, int priority)
    {
        if(!GameConfig.audioEnabled) return;
        if(sound<0) return;
        if (volume == 0) return;
        enqueue(ch, 3, sound, priority, volume, loops);
    }
    /**
     * In threaded mode the queued stops wait for the thread's next pass.
     */
    static void stopAll()
    {
        for(int i= 0; i<channelCount; i++)
            queueStop(i);
        if (!GameConfig.threadedAudio)
            processQueue();
    }
    static final void queueStop(int ch)
    {
        if(!GameConfig.audioEnabled) return;
        enqueueCommand(ch, 4);
    }
    /**
     * When the queue is drained, a pause acts only on a started player and a resume only on a
     * paused one.
     */
    static final void queuePause(int ch)
    {
        if(!GameConfig.audioEnabled) return;
        enqueueCommand(ch, 5);
    }
    static final void queueResume(int ch)
    {
        if(!GameConfig.audioEnabled) return;
        enqueueCommand(ch, 6);
    }
    
    /**
     * True only while the MMAPI player reports STARTED; false when audio is off, before
     * initialize, or with no player.
     */
    protected static boolean isPlayerStarted(int channel)
    { if(!GameConfig.audioEnabled) return false; if(!initialized) return false; if(players[channel]==null) return false; return players[channel].getState() == Player.STARTED; }
    
    private static void closePlayer(int channel) throws MediaException
    { 
        if(!GameConfig.audioEnabled) return;
        if(!initialized) return; 
        // Stops, deallocates and closes in that order; the state becomes 0 even when no player
        // existed.
        if(players[channel]!=null)
        {
            players[channel].stop();
            players[channel].deallocate();
            players[channel].close();
            players[channel]=null;
            Engine.freeMemory();
        }
        playerState[channel]=0;
    }

    static { tickScale = 1000/GameConfig.audioTickRate; }
    /**
     * Used as the audio thread's Runnable; it starts with no bank and no sequence.
     */
    SoundChannel() { resetState(); }
    /**
     * Starts idle at x, y: setBank leaves no sequence selected, so nothing is drawn until
     * playSequence is called.
     */
    SoundChannel(AnimationSet bank, int x, int y)
    {
        resetState ();
        this.x=x;
        this.y=y;
        setBank(bank);
    }
}
