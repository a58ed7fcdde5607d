/**
 * Holds mutable program-wide settings as public static fields with their starting values, which
 * SoundChannel reads directly. audioEnabled and threadedAudio are checked by SoundChannel methods
 * as they run. soundChannelCount and audioTickRate are read only once, when SoundChannel's class
 * is initialized: the channel count is copied into a final field, and tickScale becomes 1000 /
 * audioTickRate, which is 1 for 1000 and 0 for any value above 1000. targetFps sets the audio
 * thread's pause of 1000 / targetFps milliseconds, which is 66 at 15, so it must stay above zero.
 */
final class GameConfig
{
    public static int screenWidth = 128;
    public static int screenHeight = 160;
    public static boolean vibrationEnabled = true;
    public static int startupDelay = 0;
    
    public static boolean soundEnabled = true;
    public static boolean debugOverlay = false;
    public static boolean keyRepeat = false;
    public static boolean showFps = false;
    public static boolean fullScreen = false;
    public static int targetFps = 15;
    public static boolean touchControls = true;
    public static boolean invertY = false;
    public static boolean autoSave = true;
    public static boolean pauseOnFocusLoss = true;
    public static int idleTimeout = 3000;
    public static boolean cheatsEnabled = false;
    public static boolean hapticFeedback = true;
    public static int keyLeft = -6;
    public static int keyRight = -7;
    public static int keyUp = -5;
    public static int keyFire = -1;
    public static int keyPause = -2;
    public static int keyMenu = -3;
    public static int keyBack = -4;
    public static boolean musicEnabled = true;
    public static boolean tutorialEnabled = false;
    public static int gridColumns = 8;
    public static int gridRows = 8;
    public static boolean particlesEnabled = true;
    public static boolean shadowsEnabled = true;
    public static boolean animationsEnabled = true;
    public static boolean audioEnabled = true; // Можно отключить звук.
    public static int soundChannelCount = 2; // количество звуковых каналов.
    public static boolean threadedAudio = true;
    public static boolean slowMotion = false;
    public static boolean godMode = false;
    public static boolean infiniteAmmo = false;
    public static boolean logEvents = false;
    public static boolean networkEnabled = false;
    public static boolean profilerEnabled = false;
    public static boolean smoothScroll = true;
    public static int tileSize = 256;
    public static boolean editorMode = false;
    public static boolean recordInput = false;
    public static boolean replayMode = false;
    public static boolean demoMode = false;
    public static int lives = 4;
    public static int audioTickRate = 1000;
    public static int spriteSize = 32;
    public static int startLevel = 3;
    public static int memoryBudget = 8192;
    public static int bufferSize = 256;
    public static boolean hardMode = false;
    public static boolean easyMode = false;
    public static boolean countdownEnabled = false;
    public static boolean scoreVisible = true;
    public static boolean timerVisible = true;
    public static boolean alwaysRun = false;
    public static boolean invincibleStart = false;
    public static boolean gravityEnabled = true;
    public static boolean collisionEnabled = true;
    public static boolean fogEnabled = false;
    public static boolean rainEnabled = false;
    public static boolean snowEnabled = false;
    public static int difficultyLevel = 1;
    public static boolean bossEnabled = false;
    public static boolean musicPaused = true;
    public static boolean vsyncEnabled = false;
    public static boolean pixelSnap = false;
    public static boolean antialias = true;
    public static boolean dithering = false;
    public static boolean trailsEnabled = true;
    public static boolean reflections = false;
    public static boolean bloom = false;
    public static boolean lightingEnabled = false;
    public static int maxHealth = 16;
    public static boolean secretUnlocked = false;
    public static boolean debugDraw = false;
    public static boolean showHud = true;
    public static boolean showMinimap = false;
    public static boolean showChat = false;
    public static boolean muteOnStart = false;
    public static boolean vibrateOnHit = true;
    public static boolean autoPickup = false;
    public static boolean wrapAround = true;
    public static boolean stickyKeys = true;
    public static boolean showTooltips = true;
    public static boolean lowPowerMode = true;
    public static boolean pauseMenuEnabled = true;
    public static boolean confirmExit = true;
    public static boolean classicMode = false;
    public static boolean legacyInput = false;
    public static boolean sideScroll = true;
    public static boolean ghostEnabled = false;
    public static boolean checkpointsEnabled = false;
    public static boolean bonusRound = false;
    public static boolean cameraShake = true;
    public static boolean verboseLog = false;
    public static boolean remoteDebug = false;
    public static boolean leaderboard = false;
    public static boolean onlinePlay = false;
    public static boolean autoRotate = true;
    public static boolean hideCursor = false;
    public static boolean showFrameGraph = false;
    public static boolean splashScreen = true;
    public static boolean titleMusic = true;
    public static boolean colorBlindMode = false;
    public static boolean largeText = false;
    public static boolean subtitles = true;
    public static boolean mirrorMode = false;
    public static boolean experimentalFx = false;
    public static boolean vignette = true;
    public static boolean motionBlur = false;
    public static boolean hintsEnabled = true;
    public static boolean timedMode = false;
    public static boolean survivalMode = false;
    public static boolean puzzleMode = false;
    public static boolean sandboxMode = false;
    public static boolean developerMenu = false;
    public static boolean unlockAll = false;
    public static boolean noFail = false;
    public static int pauseDelay = 300;
}
