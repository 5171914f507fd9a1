/*
 * Central sound manager kept as a single process-wide instance: init creates it once, and later
 * calls only swap the context. Calls naming a pool id play through that SoundPool, filled up front
 * from the POOL_LIST tables. Every other call gets its own MediaPlayer, created on the UI thread
 * and tracked in mSounds, whose size MAX_SOUNDS caps. Finished or stopped players are not removed
 * at once but pushed onto the concurrent mSoundsScheduledRemoval queue, which updateSounds drains.
 * A slider value is turned into mVolumeFactor for new sounds, and pause, resume and the looping
 * ambience track all work over the same player list.
 */
package com.hg.cloudsandsheep.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseArray;

import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Handles (seemingly) simultaneous sound effect playing.
 * 
 */
public class Sounds
{
    /**
     * Record of a pooled sample: the pool it was loaded into and the value SoundPool.load
     * returned, stored in mInfos under the resource id so playSound can reuse it without loading
     * again.
     */
    public static class PoolInfo
    {
        public int poolId;
        public int resId;
        
        /**
         * Holds the value returned by SoundPool.load for this resource, not the id of a playing
         * stream.
         */
        public int streamId;
    }

    /**
     * Keys of mPools; any other id, such as -1, makes playSound fall through to a MediaPlayer.
     */
    public static final int POOL_PLAYER = 0;

    public static final int POOL_SHEEP = 1;

    public static final int POOL_WEATHER = 2;

    /**
     * Indices into LIST_AMBIENCE for setAmbientIndex; that table has eight entries, so valid
     * values run from 0 to 7.
     */
    public static final int AMBIENCE_FIELD = 0;

    public static final int AMBIENCE_MOUNTAIN = 1;

    public static final int AMBIENCE_PLAINS = 2;

    public static final int AMBIENCE_JUNGLE = 3;

    public static final int AMBIENCE_STADIUM = 4;

    public static final int AMBIENCE_HORROR = 5;

    public static final int AMBIENCE_WINTER = 6;

    public static final int AMBIENCE_STREET = 7;

    /**
     * Floor below which onStartError never lowers MAX_SOUNDS.
     */
    private static final int MIN_SOUNDS = 16;

    /**
     * Per-step attenuation of the volume slider: each step below 100 multiplies the volume by
     * 0.965, so 50 gives about 0.17 and 1 about 0.03.
     */
    private static final float STEP_SCALAR = 0.965f;

    /**
     * Each LIST_ array holds alternatives for one event; playSoundRandom picks one entry
     * uniformly.
     */
    public static final int[] LIST_SHEEP_ANGRY = {R.raw.sheep_angry_01, R.raw.sheep_angry_02, R.raw.sheep_angry_03, R.raw.sheep_angry_04, R.raw.sheep_angry_05, R.raw.sheep_angry_06, R.raw.sheep_angry_07, R.raw.sheep_angry_08, R.raw.sheep_angry_09, R.raw.sheep_angry_10};

    public static final int[] LIST_SHEEP_HAPPY = {R.raw.sheep_happy_08, R.raw.sheep_happy_09, R.raw.sheep_happy_10, R.raw.sheep_happy_11, R.raw.sheep_happy_12, R.raw.sheep_happy_13, R.raw.sheep_happy_18, R.raw.sheep_happy_25, R.raw.sheep_happy_26, R.raw.sheep_happy_30, R.raw.sheep_sleepy_01, R.raw.sheep_sleepy_02, R.raw.sheep_sleepy_03, R.raw.sheep_sleepy_04};

    public static final int[] LIST_SHEEP_SHOCKED = {R.raw.sheep_shocked_01, R.raw.sheep_shocked_02, R.raw.sheep_shocked_03, R.raw.sheep_shocked_04, R.raw.sheep_shocked_05, R.raw.sheep_shocked_07, R.raw.sheep_shocked_08, R.raw.sheep_shocked_10, R.raw.sheep_shocked_11, R.raw.sheep_shocked_12, R.raw.sheep_shocked_13, R.raw.sheep_shocked_14, R.raw.sheep_shocked_15, R.raw.sheep_shocked_16, R.raw.sheep_shocked_17};

    public static final int[] LIST_SHEEP_UNHAPPY = {R.raw.sheep_unhappy_01, R.raw.sheep_unhappy_02, R.raw.sheep_unhappy_03, R.raw.sheep_unhappy_04, R.raw.sheep_unhappy_05, R.raw.sheep_unhappy_06, R.raw.sheep_unhappy_07, R.raw.sheep_unhappy_08, R.raw.sheep_unhappy_09, R.raw.sheep_unhappy_11, R.raw.sheep_unhappy_12};

    public static final int[] LIST_SHEEP_FLYING = {R.raw.sheep_flying_01, R.raw.sheep_flying_02, R.raw.sheep_flying_03, R.raw.sheep_flying_05, R.raw.sheep_flying_08};

    public static final int[] LIST_SHEEP_FALLING = {R.raw.sheep_flying_04, R.raw.sheep_flying_06, R.raw.sheep_flying_07, R.raw.sheep_flying_09};

    public static final int[] LIST_BLINK = {R.raw.blink};

    public static final int[] LIST_CHARGE_CLOUDS = {R.raw.charge_cloud_01, R.raw.charge_cloud_02};

    public static final int[] LIST_LIGHTNING = {R.raw.lightning_01, R.raw.lightning_02, R.raw.lightning_03};

    public static final int[] LIST_RAIN_LOOP = {R.raw.rain_loop};

    public static final int[] LIST_SHEEP_HIT_BY_LIGHTNING = {R.raw.sheep_hit_by_lightning_01, R.raw.sheep_hit_by_lightning_02, R.raw.sheep_hit_by_lightning_03, R.raw.sheep_hit_by_lightning_04};

    public static final int[] LIST_TAILSHOT_CHARGE = {R.raw.tailshot_charge_01, R.raw.tailshot_charge_02};

    public static final int[] LIST_TAILSHOT_SHOOT = {R.raw.tailshot_shoot_01};

    public static final int[] LIST_TAILSHOT_SNAPBACK = {R.raw.tailshot_snap_01};

    public static final int[] LIST_TAILSHOT_SHEEP_LAND = {R.raw.tailshot_sheep_01};

    public static final int[] LIST_THUNDER = {R.raw.thunder_01, R.raw.thunder_02};

    public static final int[] LIST_MERGE_CLOUDS = {R.raw.cloud_merge_large_01};

    public static final int[] LIST_SMALL_MERGE = {R.raw.cloud_merge_small_01};

    public static final int[] LIST_SPLIT_CLOUDS = {R.raw.cloud_split_01};

    public static final int[] LIST_TOUCH_TREE = {R.raw.tree_touch_02};

    public static final int[] LIST_KISSES = {R.raw.kiss_sound};

    public static final int[] LIST_EATING = {R.raw.sheep_eating_01, R.raw.sheep_eating_02, R.raw.sheep_eating_03, R.raw.sheep_eating_04, R.raw.sheep_eating_05, R.raw.sheep_drop_seed_01, R.raw.sheep_drop_seed_02, R.raw.sheep_drop_seed_03, R.raw.sheep_drop_seed_04};

    public static final int[] LIST_SNORT = {R.raw.sheep_shivering_04};

    public static final int[] LIST_HUNGRY = {R.raw.sheep_hungry_07};

    public static final int[] LIST_PLANTS_GROW = {R.raw.plant_grows};

    public static final int[] LIST_BREEDING = {R.raw.puppy_01};

    public static final int[] LIST_DYING = {R.raw.sheep_dying};

    public static final int[] LIST_SLEEPING = {R.raw.sheep_sleepy_05, R.raw.sheep_sleepy_06, R.raw.sheep_sleepy_07};

    public static final int[] LIST_GAIN_HAPPY_POINTS = {R.raw.happy_up};

    public static final int[] LIST_HAPPY_POINT_JUMP = {R.raw.sheep_happy_27};

    public static final int[] LIST_BABY_SHEEP_FALLING = {R.raw.baby_falldown_01, R.raw.baby_falldown_02};

    public static final int[] LIST_BABY_SHEEP = {R.raw.baby_growl_01, R.raw.baby_coo_01, R.raw.baby_cry_01};

    public static final int[] LIST_DRINKING = {R.raw.sheep_drink_02};

    public static final int[] LIST_OVERHEATED = {R.raw.heatloop};

    public static final int[] LIST_POISONED = {R.raw.poison_loop};

    public static final int[] LIST_SHIVERING = {R.raw.sheep_shivering_loop};

    public static final int[] LIST_SNEEZE = {R.raw.sneeze_01};

    public static final int[] LIST_WIND_LOOP = {R.raw.wind_loop_01};

    public static final int[] LIST_ACHIEVEMENT_POPUP = {R.raw.achievement_popup};

    public static final int[] LIST_SHEEP_PANIC = {R.raw.panic_01, R.raw.panic_02, R.raw.panic_03, R.raw.panic_04};

    public static final int[] LIST_ITEM_ON_GROUND = {R.raw.pickup_on_ground_01};

    public static final int[] LIST_ITEM_BUY = {R.raw.cash_register};

    public static final int[] LIST_ITEM_CANNOT_BUY = {R.raw.cannot_buy};

    public static final int[] LIST_ITEM_SELECT = {R.raw.item_select_01};

    public static final int[] LIST_ITEM_COFFEE = {R.raw.sheep_drink_coffee_01};

    public static final int[] LIST_ITEM_COOL_DRINK = {R.raw.sheep_drink_ice_01};

    public static final int[] LIST_ITEM_INJECTION = {R.raw.red_cross_injection};

    public static final int[] LIST_ITEM_LOVE_PERFUME = {R.raw.kiss_louder};

    public static final int[] LIST_SIGN_APPEAR = {R.raw.sign_appear};

    public static final int[] LIST_SIGN_DISAPPEAR = {R.raw.sign_disappear};

    public static final int[] LIST_FUNGICIDE = {R.raw.sheep_fungicide};

    public static final int[] LIST_TRADE_SHEEP = {R.raw.trade_player};

    public static final int[] LIST_WATERING_CAN = {R.raw.watering_can};

    public static final int[] LIST_WATERING_PUMP = {R.raw.watering_pump_push};

    public static final int[] LIST_WATERING_PUMP_EMPTY = {R.raw.watering_pump_push_empty};

    public static final int[] LIST_PADDLING_POOL_SPLASH = {R.raw.sheep_dive_splash_01};

    public static final int[] LIST_BALLOON_POP = {R.raw.balloon_pop_01};

    public static final int[] LIST_CAMPFIRE_LOOP = {R.raw.campfire_burn};

    public static final int[] LIST_CAMPFIRE_PUT_OUT = {R.raw.campfire_put_out};

    public static final int[] LIST_BRANDING_IRON = {R.raw.branding_iron_01};

    public static final int[] LIST_SUNSHADE_CLOSE = {R.raw.sunshade_close};

    public static final int[] LIST_SUNSHADE_OPEN = {R.raw.sunshade_open};

    public static final int[] LIST_TRAMPOLINE_JUMP = {R.raw.trampoline_sheep_01};

    public static final int[] LIST_CAMERA_CLICK = {R.raw.camera_click_01};

    public static final int[] LIST_UNWRAP_GIFT = {R.raw.unwrap_gift};

    public static final int[] LIST_SCISSORS = {R.raw.scissors_01, R.raw.scissors_02};

    public static final int[] LIST_GOBLET_OF_HEALTH = {R.raw.goblet_of_health};

    public static final int[] LIST_RESURRECT = {R.raw.dead_reborn};

    public static final int[] LIST_BAT = {R.raw.bat_flying_01};

    public static final int[] LIST_WITCH = {R.raw.witch};

    public static final int[] LIST_ICE_CUBES = {R.raw.ice_cubes};

    public static final int[] LIST_HOT_WATER_BOTTLE = {R.raw.hot_water_bottle};

    public static final int[] LIST_HYPNO_GLASSES = {R.raw.hypno_glasses};

    public static final int[] LIST_SLEDGE_DRIVE = {R.raw.sledge_drive};

    public static final int[] LIST_SLEDGE_JUMP = {R.raw.sledge_jump_fail_01};

    public static final int[] LIST_TORNADO = {R.raw.tornado_attack_loop};

    public static final int[] LIST_PARTY_HORN = {R.raw.part_horn_01};

    public static final int[] LIST_BEE_SWARM = {R.raw.bee_swarm_attack};

    public static final int[] LIST_FIREWORKS_EXPLODE = {R.raw.firecracker_01, R.raw.firecracker_02, R.raw.firecracker_03};

    public static final int[] LIST_FIREWORKS_START = {R.raw.rocket_flying_loop};

    public static final int[] LIST_SLOT_MACHINE_CHARGE = {R.raw.slot_machine_feed};

    public static final int[] LIST_SLOT_MACHINE_PLAY = {R.raw.slot_machine_loop};

    public static final int[] LIST_SLOT_MACHINE_WIN = {R.raw.slot_machine_win};

    public static final int[] LIST_SURPRISE_CAKE_EXPLODE = {R.raw.surprise_party};

    public static final int[] LIST_SURPRISE_CAKE_JUMP = {R.raw.sheep_surprised_01};

    public static final int[] LIST_TRAIN_LOOP = {R.raw.atmo_train_loop};

    public static final int[] LIST_BIPLANE_LOOP = {R.raw.atmo_biplane_loop};

    public static final int[] LIST_GRAMOPHONE_START = {R.raw.gramophone_start};

    public static final int[] LIST_GRAMOPHONE_STOP = {R.raw.gramophone_stop};

    public static final int[] LIST_MUSIC_GRAMOPHONE = {R.raw.gramophone_jingle_bells, R.raw.gramophone_stadium_roar, R.raw.gramophone_tim_steiner_theme};

    public static final int[] LIST_MUSIC_MENU = {R.raw.mechanical_dreams};

    public static final int[] LIST_STADIUM = {R.raw.stadium_score, R.raw.stadium_soccer};

    public static final int[] LIST_AMBIENCE = {R.raw.atmo_dogs_loop, R.raw.atmo_murmur_loop, R.raw.atmo_birds_loop, R.raw.atmo_jungle_loop, R.raw.atmo_stadium_loop, R.raw.atmo_ghosts_loop, R.raw.atmo_winter_loop, R.raw.atmo_car_loop};

    /**
     * Table read by getListForId, which returns the list at a numeric id or null outside its
     * bounds.
     */
    public static final int[][] GROUP_LIST_SOUNDS = {LIST_SHEEP_ANGRY, LIST_SHEEP_HAPPY, LIST_SHEEP_SHOCKED, LIST_SHEEP_UNHAPPY, LIST_SHEEP_FLYING, LIST_SHEEP_FALLING, LIST_BLINK, LIST_CHARGE_CLOUDS, LIST_LIGHTNING, LIST_RAIN_LOOP, LIST_SHEEP_HIT_BY_LIGHTNING, LIST_TAILSHOT_CHARGE, LIST_TAILSHOT_SHOOT, LIST_TAILSHOT_SNAPBACK, LIST_TAILSHOT_SHEEP_LAND, LIST_THUNDER, LIST_MERGE_CLOUDS, LIST_SMALL_MERGE, LIST_SPLIT_CLOUDS, LIST_TOUCH_TREE, LIST_KISSES, LIST_EATING, LIST_SNORT, LIST_HUNGRY, LIST_PLANTS_GROW, LIST_BREEDING, LIST_DYING, LIST_SLEEPING, LIST_GAIN_HAPPY_POINTS, LIST_WIND_LOOP, LIST_ACHIEVEMENT_POPUP, LIST_SHEEP_PANIC, LIST_ITEM_ON_GROUND, LIST_ITEM_BUY, LIST_ITEM_CANNOT_BUY, LIST_ITEM_SELECT, LIST_ITEM_COFFEE, LIST_ITEM_COOL_DRINK, LIST_ITEM_INJECTION, LIST_ITEM_LOVE_PERFUME, LIST_SIGN_APPEAR, LIST_SIGN_DISAPPEAR, LIST_BABY_SHEEP_FALLING, LIST_BABY_SHEEP, LIST_FUNGICIDE, LIST_TRADE_SHEEP, LIST_WATERING_CAN, LIST_WATERING_PUMP, LIST_WATERING_PUMP_EMPTY, LIST_PADDLING_POOL_SPLASH, LIST_BALLOON_POP, LIST_CAMPFIRE_LOOP, LIST_CAMPFIRE_PUT_OUT, LIST_BRANDING_IRON, LIST_SUNSHADE_CLOSE, LIST_SUNSHADE_OPEN, LIST_TRAMPOLINE_JUMP, LIST_CAMERA_CLICK, LIST_UNWRAP_GIFT, LIST_SCISSORS, LIST_GOBLET_OF_HEALTH, LIST_RESURRECT, LIST_BAT, LIST_WITCH, LIST_ICE_CUBES, LIST_HOT_WATER_BOTTLE, LIST_HYPNO_GLASSES, LIST_SLEDGE_DRIVE, LIST_SLEDGE_JUMP, LIST_TORNADO, LIST_PARTY_HORN, LIST_BEE_SWARM, LIST_FIREWORKS_EXPLODE, LIST_FIREWORKS_START, LIST_SLOT_MACHINE_CHARGE, LIST_SLOT_MACHINE_PLAY, LIST_SLOT_MACHINE_WIN, LIST_SURPRISE_CAKE_EXPLODE, LIST_SURPRISE_CAKE_JUMP, LIST_TRAIN_LOOP, LIST_BIPLANE_LOOP, LIST_MUSIC_GRAMOPHONE, LIST_MUSIC_MENU, LIST_AMBIENCE};

    public static final String[] GROUP_LIST_NAMES = {"Angry", "Happy", "Shocked", "Unhappy", "Flying", "Falling", "Blink", "Charge Clouds", "Lightning", "Rain", "Sheep Hit by Lightning", "Tailshot charge", "Tailshot shoot", "Tailshot snapback", "Tailshot sheep land", "Thunder", "Merge Clouds", "Small Merge", "Split Clouds", "Touch tree", "Kisses", "Eating", "Snort", "Hungry", "Plants Grow", "Breeding", "Dying", "Sleeping", "Happy Points", "Wind loop", "achievement popup", "sheep panic", "place item", "item buy", "item cannot buy", "item select", "coffee", "cool drink", "injection", "love perfume", "sign appear", "sign disappear", "baby sheep falling", "baby sheep", "fungicide", "trade sheep", "watering can", "watering pump", "watering pump empty", "paddling pool splash", "balloon pop", "campfire loop", "campfire put out", "branding iron", "sunshade close", "sunshade open", "trampoline jump", "camera click", "unwrap gift", "scissors", "goblet of health", "resurrect", "bat", "witch", "ice_cubes", "hot_water_bottle", "hypno_glasses", "sledge_drive", "sledge_jump", "tornado", "party horn", "bee swarm", "fireworks rocket explode", "fireworks start", "slot machine feed", "slot machine play", "slot machine win", "surprise cake explode", "surprise cake jump", "atmo_train_loop", "atmo_biplane_loop", "gramophone start", "gramophone stop", "gramophone music", "menu music", "Ambience"};

    /**
     * Lists preloaded into the POOL_PLAYER pool by preparePools; the weather and sheep tables
     * below feed their pools the same way.
     */
    public static final int[][] POOL_LIST_PLAYER = {LIST_TAILSHOT_CHARGE, LIST_TAILSHOT_SHOOT, LIST_TAILSHOT_SNAPBACK, LIST_TOUCH_TREE};

    public static final int[][] POOL_LIST_WEATHER = {LIST_LIGHTNING, LIST_MERGE_CLOUDS, LIST_SMALL_MERGE, LIST_SPLIT_CLOUDS};

    public static final int[][] POOL_LIST_SHEEP = {LIST_SHEEP_SHOCKED, LIST_TAILSHOT_SHEEP_LAND, LIST_GAIN_HAPPY_POINTS};

    /**
     * Always true, so playSound, startAmbient and stopAmbient hand their MediaPlayer work to the
     * UI thread.
     */
    public static final boolean getSoundsOnUiThread()
    {
        return true;
    }

    /**
     * Null until init runs and again after purge; getInstance returns null during those periods.
     */
    private static Sounds sInstance = null;

    public static Sounds getInstance()
    {
        return sInstance;
    }

    /**
     * Creates the instance on first call; later calls only replace mContext, leaving players,
     * pools and settings as they are.
     */
    public static void init(MainGroup context)
    {
        if (sInstance == null)
        {
            sInstance = new Sounds(context);
        }
        else
        {
            // Renew context
            sInstance.mContext = context;
        }
    }

    /**
     * Drops the instance reference without stopping or releasing any player or pool; the next init
     * builds a fresh instance and loads the pools again.
     */
    public static void purge()
    {
        if (sInstance != null)
        {
            sInstance = null;
        }
    }

    private int mAmbientIndex = 0;

    /**
     * Current looping ambience player; null before the first startAmbient, after stopAmbient, or
     * when playSound refused it.
     */
    private AbstractAudioPlayer mAmbient = null;

    private AbstractAudioPlayer mMenuLoop = null;

    /**
     * Width that calculatePriority uses to decide whether an object is on screen; 480 until
     * setScreenWidth is called.
     */
    private float mScreenWidth = 480f;

    /**
     * When true, the direct-creation path of playSound swaps the left and right gains.
     */
    private boolean mReverseStereo = true;

    private boolean mSoundEnabledByOptions = true;

    /**
     * Set by checkDeviceVolume from the music stream volume.
     */
    private boolean mSoundEnabledByDevice = true;

    /**
     * Multiplier applied to each new sound's volume, derived from mSliderValue by setVolumeSlider
     * and 0 while sound is off.
     */
    private float mVolumeFactor = 1f;

    private int mSliderValue = 100;

    /**
     * Snapshot written by pushSliderValues and restored by popSliderValues.
     */
    private boolean mStoredSoundEnabled = true;

    private int mStoredSliderValue = 100;

    /**
     * Cap on tracked MediaPlayer sounds; lowered at runtime by onStartError or by a failed
     * MediaPlayer.create.
     */
    private int MAX_SOUNDS = 30;

    /**
     * Package-private so MediaPlayerStarter can pass it to the media player it initialises.
     */
    MainGroup mContext;

    /**
     * Active MediaPlayer-backed sounds; pooled sounds are never added here, so they neither count
     * toward MAX_SOUNDS nor get paused by onGamePause.
     */
    private ArrayList<SoundPlayerMedia> mSounds = null;

    private ArrayList<SoundPlayerMedia> mPausedSounds = null;

    /**
     * Concurrent hand-off of finished or stopped sounds from completion callbacks and UI-thread
     * tasks to updateSounds, which does the actual removal.
     */
    ConcurrentLinkedQueue<SoundPlayerMedia> mSoundsScheduledRemoval = null;

    private SparseArray<SoundPool> mPools;
    
    /**
     * PoolInfo by resource id, shared by all three pools.
     */
    private SparseArray<PoolInfo> mInfos;

    /**
     * Creates a new Sound manager.
     */
    private Sounds(MainGroup context)
    {
        super();

        mContext = context;
        mSounds = new ArrayList<SoundPlayerMedia>();
        mSoundsScheduledRemoval = new ConcurrentLinkedQueue<SoundPlayerMedia>();

        // The pools are filled here, so creating the instance starts loading every preloaded
        // sample.
        preparePools(context);
    }

    /**
     * Returns the caller's priority unchanged for on-screen objects; an x below 0 or beyond
     * mScreenWidth drops it to 10, which with 30 slots passes playSound's gate only while 16 or
     * fewer sounds are active.
     */
    public int calculatePriority(ISoundObject iSoundObject, int priority)
    {
        if ((iSoundObject.getScreenPosition().x < 0) || (iSoundObject.getScreenPosition().x > mScreenWidth))
        {
            // Off-screen sounds get a fixed low priority
            priority = 10;
        }

        return priority;
    }
    
    /**
     * Treats a music-stream volume of zero as the device being muted; isSoundEnabled then reports
     * false and playSound refuses non-looping sounds.
     */
    public void checkDeviceVolume()
    {
        AudioManager manager = (AudioManager) MainGroup.getMainGroupInstance().getSystemService(Context.AUDIO_SERVICE);
        int volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume <= 0)
        {
            mSoundEnabledByDevice = false;
        }
        else
        {
            mSoundEnabledByDevice  = true;
        }
    }

    /**
     * Compares list references with ==, so a copy with equal contents is not found.
     */
    protected boolean contains(int[][] listOfLists, int[] value)
    {
        for (int[] list : listOfLists)
        {
            if (list == value)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Always returns -1, which maps to no pool.
     */
    protected int guessPoolId(final int[] soundList)
    {
        return -1;
    }

    /**
     * Negative ids and ids at or past GROUP_LIST_SOUNDS.length return null instead of throwing.
     */
    public int[] getListForId(int id)
    {
        if (id >= 0)
        {
            if (id < GROUP_LIST_SOUNDS.length)
            {
                return GROUP_LIST_SOUNDS[id];
            }
        }

        return null;
    }

    public float getScreenWidth()
    {
        return mScreenWidth;
    }

    public int getSliderValue()
    {
        return mSliderValue;
    }

    public float getVolumeFactor()
    {
        return mVolumeFactor;
    }

    public boolean isReverseStereo()
    {
        return mReverseStereo;
    }

    /**
     * Sound counts as enabled only when both the options switch and the device volume allow it.
     */
    public boolean isSoundEnabled()
    {
        return mSoundEnabledByOptions & mSoundEnabledByDevice;
    }
    
    public boolean isSoundEnabledByOptions()
    {
        return mSoundEnabledByOptions;
    }

    /**
     * Loads every resource of every list into the pool and records a PoolInfo under its resource
     * id; a resource appearing in two lists would be loaded twice, and the later record would be
     * kept.
     */
    protected void loadPool(Context context, SoundPool pool, int poolId, int[][] listOfLists)
    {
        final int outerLen = listOfLists.length;
        for (int i = 0; i < outerLen; i++)
        {
            final int[] list = listOfLists[i];

            final int len = list.length;
            for (int j = 0; j < len; j++)
            {
                final int resId = list[j];
                
                int streamId = pool.load(context, resId, 1);
                
                PoolInfo info = new PoolInfo();
                info.resId = resId;
                info.poolId = poolId;
                info.streamId = streamId;
                mInfos.put(resId, info);
            }
        }
    }

    /**
     * Pauses the ambience and the menu loop, then collects each tracked sound whose pause()
     * reports success, so that onGameResume resumes only those; the collection list is created on
     * the first pause.
     */
    public void onGamePause()
    {
        if (mAmbient != null)
        {
            mAmbient.pause();
        }

        if (mMenuLoop != null)
        {
            mMenuLoop.pause();
        }

        if (mPausedSounds == null)
        {
            mPausedSounds = new ArrayList<SoundPlayerMedia>();
        }

        // An index error while walking mSounds ends the loop early, and sounds after that point
        // stay unpaused.
        try
        {
            for (int i = 0; i < mSounds.size(); i++)
            {
                SoundPlayerMedia player = mSounds.get(i);

                if (player.pause())
                {
                    mPausedSounds.add(player);
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
        }
    }

    /**
     * If sound was switched off in the options while paused, the collected sounds are stopped and
     * forgotten instead of resumed, and the ambience and menu loop stay paused.
     */
    public void onGameResume()
    {
        if (!mSoundEnabledByOptions)
        {
            int size = mPausedSounds.size();
            for (int i = 0; i < size; ++i)
            {
                mPausedSounds.get(i).stop();
            }
            mPausedSounds.clear();
            return;
        }

        if (mAmbient != null)
        {
            mAmbient.resume();
        }

        if (mMenuLoop != null)
        {
            mMenuLoop.resume();
        }

        // Null only if onGamePause has never run.
        if (mPausedSounds != null)
        {
            int size = mPausedSounds.size();
            for (int i = 0; i < size; ++i)
            {
                mPausedSounds.get(i).resume();
            }
            mPausedSounds.clear();
        }
    }

    /**
     * Shrinks the cap after a start failure: with MAX_SOUNDS at 30, 12 active sounds give 16 and
     * 20 active sounds give 20; once the cap is at or below 16 it is left alone.
     */
    public void onStartError()
    {
        if (MAX_SOUNDS > MIN_SOUNDS)
        {
            MAX_SOUNDS = Math.max(MIN_SOUNDS, mSounds.size());
        }
    }
    
    /**
     * Plays a resource outside all bookkeeping: it is not tracked, not volume-scaled, and released
     * by its own completion listener.
     */
    public void playDebugSound(int resource)
    {
        MediaPlayer player = MediaPlayer.create(mContext, resource);
        if (player == null)
        {
            return;
        }
        
        player.setOnCompletionListener(new OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mp.release();
            }
        });
        
        try
        {
            player.start();
        }
        catch (IllegalStateException e)
        {
        }
    }

    /**
     * prio scales the volume while priority decides admission; returns the started player, or null
     * when the call is refused or no player can be created.
     */
    public AbstractAudioPlayer playSound(int poolId, int resource, boolean looping, ISoundObject context, float prio, float pan, final int priority)
    {
        // Parses as (device && options) || looping, so looping sounds such as the ambience start
        // even while sound is disabled.
        if (mSoundEnabledByDevice && mSoundEnabledByOptions || looping)
        {
            // Priority 100 bypasses the cap, so mSounds can grow beyond MAX_SOUNDS.
            if ((mSounds.size() < MAX_SOUNDS) || priority == 100)
            {
                final float sounds = (float) mSounds.size();
                final float criticalSounds = MAX_SOUNDS * 0.5f;
                // The admission threshold rises with load: with MAX_SOUNDS at 30, half is 15, so
                // 10 active sounds give -33 and anything passes, 24 give 60, and 30 give 100.
                final float amountOfPriority = (sounds - criticalSounds) * 100f / criticalSounds;
                // The cast truncates, so 16 active sounds give 6.67 and then 6, which a priority
                // of 6 still meets.
                if (priority >= (int) amountOfPriority)
                {
                    // Pool handling
                    SoundPool pool = mPools.get(poolId);
                    
                    // A pooled sound returns here: it is not added to mSounds and gets no stereo
                    // panning, only the combined volume.
                    if (pool != null)
                    {
                        PoolInfo info = mInfos.get(resource);
                        if (info == null)
                        {
                            // A new id has been requested
                            info = new PoolInfo();
                            info.poolId = poolId;
                            info.resId = resource;
                            info.streamId = pool.load(mContext, resource, 1);
                            
                            mInfos.put(resource, info);
                        }

                        // SoundPool takes -1 as loop forever and 0 as play once.
                        int realLoop = looping ? -1 : 0;
                        SoundPlayerPooled poolSound = new SoundPlayerPooled(pool, info, prio, realLoop);
                        poolSound.setSoundObject(context);
                        poolSound.setPriority(priority);
                        
                        poolSound.setVolume(mVolumeFactor * prio);
                        poolSound.start();
                        return poolSound;
                    }
                    
                    // The right channel keeps full gain for pan in 0..1 and the left for -1..0;
                    // outside that range gain falls off as 1/(19.2·d+1) with distance d. Pan 0
                    // gives both 1, pan 0.5 gives left 1/10.6≈0.09 and right 1, and pan 1.5 gives
                    // left 0.03 and right 0.09.
                    float leftPan, rightPan;
                    if (pan > 1.0f)
                    {
                        rightPan = Math.abs(1.0f - pan);
                        rightPan = 1.0f / (rightPan * 19.2f + 1.0f);
                    }
                    else if (pan < 0.0f)
                    {
                        rightPan = Math.abs(pan);
                        rightPan = 1.0f / (rightPan * 19.2f + 1.0f);
                    }
                    else
                    {
                        rightPan = 1.0f;
                    }

                    if (pan < -1.0f)
                    {
                        leftPan = Math.abs(pan + 1.0f);
                        leftPan = 1.0f / (leftPan * 19.2f + 1.0f);
                    }
                    else if (pan > 0.0f)
                    {
                        leftPan = Math.abs(pan);
                        leftPan = 1.0f / (leftPan * 19.2f + 1.0f);
                    }
                    else
                    {
                        leftPan = 1.0f;
                    }

                    // The handle is registered before its player exists: SoundPlayerMedia starts
                    // without a MediaPlayer, and MediaPlayerStarter creates and starts one later
                    // on the UI thread, so the caller gets a handle immediately.
                    if (getSoundsOnUiThread())
                    {
                        final SoundPlayerMedia media = new SoundPlayerMedia(null, context, prio);
                        mSounds.add(media);

                        MediaPlayerStarter startTask = new MediaPlayerStarter(this, media, resource, leftPan, rightPan, looping);
                        mContext.runOnUiThread(startTask);

                        return media;
                    }
                    else
                    {
                        // Direct-creation path: a null result caps MAX_SOUNDS at the current
                        // count, so no further sounds are admitted until some are removed.
                        MediaPlayer player = MediaPlayer.create(mContext, resource);
                        if (player == null)
                        {
                            MAX_SOUNDS = mSounds.size();
                            Log.d("C&S", "Sound size reduced: " + MAX_SOUNDS);

                            return null;
                        }

                        // Each gain is pan × prio × mVolumeFactor; reverse stereo swaps which
                        // channel gets which.
                        if (!Sounds.getInstance().isReverseStereo())
                        {
                            player.setVolume(leftPan * prio * mVolumeFactor, rightPan * prio * mVolumeFactor);
                        }
                        else
                        {
                            player.setVolume(rightPan * prio * mVolumeFactor, leftPan * prio * mVolumeFactor);
                        }

                        final SoundPlayerMedia media = new SoundPlayerMedia(player, context, prio);

                        mSounds.add(media);
                        // Looping players never complete, so they stay tracked until stopLoop or
                        // stopSoundNow queues them.
                        if (!looping)
                        {
                            player.setOnCompletionListener(new OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp)
                                {
                                    mSoundsScheduledRemoval.add(media);
                                }
                            });
                        }

                        // A start failure is swallowed; the media still stays in mSounds until
                        // something queues it for removal.
                        try
                        {
                            player.setLooping(looping);
                            player.start();
                        }
                        catch (IllegalStateException e)
                        {
                        }

                        return media;
                    }
                }
            }
        }

        return null;
    }

    public AbstractAudioPlayer playSoundRandom(int[] resources, boolean looping, ISoundObject context, float prio, float pan, final int priority)
    {
        // Math.random() is in [0,1), so the floor is an index from 0 to length-1, and a length of
        // 3 yields 0, 1 or 2; an empty array throws on the next line.
        int r = (int) Math.floor(Math.random() * resources.length);
        int resource = resources[r];

        PoolInfo info = mInfos.get(r);
        // When the lookup finds no PoolInfo, -1 sends playSound down the MediaPlayer path, since
        // no pool is stored under it.
        int poolId = -1;
        if (info != null)
        {
            poolId = info.poolId;
        }
        return playSound(poolId, resource, looping, context, prio, pan, priority);
    }

    /**
     * Restores the pushed state and re-applies it through setVolumeSlider, which also resumes or
     * pauses sounds to match.
     */
    public void popSliderValues()
    {
        mSliderValue = mStoredSliderValue;
        mSoundEnabledByOptions = mStoredSoundEnabled;
        setVolumeSlider(mSoundEnabledByOptions, mSliderValue);
    }

    /**
     * Runs only once per instance; the stream counts 4, 5 and 5 cap how many sounds each pool
     * plays at the same time.
     */
    protected void preparePools(Context context)
    {
        if (mPools != null)
        {
            return;
        }

        mPools = new SparseArray<SoundPool>();
        mInfos = new SparseArray<PoolInfo>();

        SoundPool p = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        loadPool(context, p, POOL_PLAYER, POOL_LIST_PLAYER);
        mPools.put(POOL_PLAYER, p);

        p = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        loadPool(context, p, POOL_SHEEP, POOL_LIST_SHEEP);
        mPools.put(POOL_SHEEP, p);
        
        p = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        loadPool(context, p, POOL_WEATHER, POOL_LIST_WEATHER);
        mPools.put(POOL_WEATHER, p);
    }

    public void pushSliderValues()
    {
        mStoredSliderValue = mSliderValue;
        mStoredSoundEnabled = mSoundEnabledByOptions;
    }

    /**
     * Runs the task inline when no context is set.
     */
    public void runOnUiThread(Runnable run)
    {
        if (mContext != null)
        {
            mContext.runOnUiThread(run);
        }
        else
        {
            run.run();
        }
    }

    /**
     * A different index restarts the ambience with the new loop; the same index is ignored so the
     * current loop is not interrupted.
     */
    public void setAmbientIndex(int index)
    {
        if (index != mAmbientIndex)
        {
            mAmbientIndex = index;
            stopAmbient();
            startAmbient();
        }
    }

    public void setReverseStereo(boolean reverse)
    {
        mReverseStereo = reverse;
    }

    public void setScreenWidth(float width)
    {
        mScreenWidth = width;
    }

    public void setVolumeFactor(float factor)
    {
        mVolumeFactor = factor;
    }

    /**
     * A negative sliderValue keeps the stored value. The factor is 0.965^(100 − slider): 100 gives
     * 1, 50 about 0.17, and 0 or disabled sound gives 0.
     */
    public void setVolumeSlider(boolean enableSound, int sliderValue)
    {
        mSoundEnabledByOptions = enableSound;
        if (sliderValue >= 0)
        {
            mSliderValue = sliderValue;
        }
        else
        {
            sliderValue = mSliderValue;
        }

        if (sliderValue > 0 && enableSound)
        {
            mVolumeFactor = (float) Math.pow(STEP_SCALAR, 100 - sliderValue) * 1.f;
        }
        else
        {
            mVolumeFactor = 0f;
        }

        // Live players get onSoundVolumeChanged and the menu loop is left untouched; muting goes
        // through onGamePause, so players are paused rather than stopped.
        if (enableSound && mVolumeFactor > 0)
        {
            if (mAmbient != null)
            {
                if (!mAmbient.isPlaying())
                {
                    mAmbient.resume();
                }
                mAmbient.onSoundVolumeChanged();
            }
            for (int i = 0, s = mSounds.size(); i < s; i++)
            {
                SoundPlayerMedia media = mSounds.get(i);
                media.onSoundVolumeChanged();
            }
        }
        else
        {
            onGamePause();
        }
    }

    /**
     * The first call creates a looping ambience player with priority 70, volume scale 1 and pan 0;
     * later calls restart the existing player on the UI thread.
     */
    public void startAmbient()
    {
        if (mAmbient == null)
        {
            mAmbient = playSound(-1, LIST_AMBIENCE[mAmbientIndex], true, null, 1f, 0f, 70);
        }
        else
        {
            Runnable runSetLooping = new Runnable() {
                @Override
                public void run()
                {
                    // Rechecked because stopAmbient may clear mAmbient before this task runs.
                    if (mAmbient != null)
                    {
                        mAmbient.start();
                    }
                }
            };
            if (getSoundsOnUiThread())
            {
                runOnUiThread(runSetLooping);
            }
            else
            {
                runSetLooping.run();
            }
        }
    }

    /**
     * mAmbient is cleared at once while stop runs later on the UI thread, so an immediate
     * startAmbient, as in setAmbientIndex, creates a new player instead of restarting the old one.
     */
    public void stopAmbient()
    {
        final AbstractAudioPlayer ambient = mAmbient;
        if (ambient != null)
        {
            Runnable runSetLooping = new Runnable() {
                @Override
                public void run()
                {
                    ambient.stop();
                }
            };

            mAmbient = null;
            if (getSoundsOnUiThread())
            {
                runOnUiThread(runSetLooping);
            }
            else
            {
                runSetLooping.run();
            }
        }
    }

    /**
     * Only MediaPlayer-backed players are queued; other player types are ignored here.
     */
    public void stopLoop(final AbstractAudioPlayer player)
    {
        if (player instanceof SoundPlayerMedia)
        {
            mSoundsScheduledRemoval.add((SoundPlayerMedia) player);
        }
    }

    /**
     * Cleans up on the UI thread first, then queues the media for updateSounds, which calls
     * cleanup a second time after dropping it from mSounds.
     */
    public void stopSoundNow(final SoundPlayerMedia media)
    {
        Runnable runSetLooping = new Runnable() {
            @Override
            public void run()
            {
                media.cleanup();
                mSoundsScheduledRemoval.add(media);
            }
        };

        if (mContext != null)
        {
            mContext.runOnUiThread(runSetLooping);
        }
        else
        {
            runSetLooping.run();
        }
    }

    /**
     * Drains the removal queue: each entry leaves mSounds, is released by its sound object and is
     * cleaned up; until this runs, finished sounds still count against MAX_SOUNDS.
     */
    public void updateSounds()
    {
        while (!mSoundsScheduledRemoval.isEmpty())
        {
            final SoundPlayerMedia media = mSoundsScheduledRemoval.poll();
            if (media == null)
            {
                break;
            }
            mSounds.remove(media);
            if (media.getSoundObject() != null)
            {
                media.getSoundObject().releaseSound(media);
            }

            media.cleanup();
        }
    }
}
