import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Static pool of MMAPI players in fixed slots. No slot is ever set back to null, so at most
 * slotCount sounds can be loaded in total.
 */
public final class SoundPlayer
{
    // Index of the slot currently playing (-1 = none)
    private static int playingSlot = -1;

    // Maximum number of player slots available (-1 = uninitialized)
    private static int slotCount = -1;

    // Array of J2ME Player objects for loaded sounds and music
    private static Player[] players = null;

    // Per-slot flags set at load time; bit 6 (0x40) marks a sound that may interrupt others
    public static byte[] soundFlags = null;

    // Number of times each player should loop (-1 = loop forever)
    public static byte[] loopCounts = null;

    // Parallel array mapping each slot to its source type (0 = MIDI, 2 = AMR)
    private static byte[] sourceTypes = null;

    // Allocates the internal player, flag, loop, and source-type arrays to the given slot count.
    // Safe to call only once; subsequent calls are ignored.
    public static final void allocate(int slots)
    {
        // Until this runs, slotCount is -1, so findFreeSlot returns -1 and every load fails.
        if (slotCount == -1) {
            slotCount = slots;
            players = new Player[slots];
            soundFlags = new byte[slots];
            loopCounts = new byte[slots];
            sourceTypes = new byte[slots];
        }
    }

    // Loads a sound or music track into a free player slot and returns the slot index.
    // Returns -1 on failure. After loading, sets the loop count and flags.
    public static final int loadSound(String name, byte type, int loopCount, int flags, boolean cancelable)
    {
        int slot = -1;

        // Type 1 has no loader and always yields -1.
        switch (type) {
            case 0:
                slot = loadMidi(name);
                break;

            case 1:
                break;

            case 2:
                slot = loadAmr(name);
                break;
        }

        if (slot != -1) {
            // Both values are narrowed to a byte: a loop count of 200 is stored as -56, and only
            // the low 8 bits of flags are kept.
            loopCounts[slot] = (byte) loopCount;
            soundFlags[slot] = (byte) flags;

            if (cancelable) {
                // 0x40 is the only flag bit that startPlayer examines.
                soundFlags[slot] |= 0x40;
            }
        }

        return slot;
    }

    // Loads a MIDI track from the "/<name>.m" resource into a free slot; returns -1 on failure
    private static int loadMidi(String name)
    {
        InputStream in = null;
        Player p = null;
        int slot = -1;
        name = "/" + name + ".m";
        if ((slot = findFreeSlot()) != -1 && players[slot] == null) {
            try {
                in = name.getClass().getResourceAsStream(name);
                p = Manager.createPlayer(in, "audio/midi");
                // Realizing at load time keeps that work out of play.
                p.realize();
                players[slot] = p;
                sourceTypes[slot] = 0;
            } catch (IOException e1) {
                // players[slot] stays null, so the next load is offered the same slot.
                slot = -1;

            } catch (MediaException e2) {
                slot = -1;
            }
        }
        return slot;
    }

    // Loads an AMR sound effect from the "/<name>.a" resource into a free slot; returns -1 on failure
    private static int loadAmr(String name)
    {
        InputStream in = null;
        Player p = null;
        int slot = -1;
        name = "/" + name + ".a";
        if ((slot = findFreeSlot()) != -1 && players[slot] == null) {
            try {
                in = name.getClass().getResourceAsStream(name);
                p = Manager.createPlayer(in, "audio/amr");
                p.realize();
                players[slot] = p;
                sourceTypes[slot] = 2;
            } catch (IOException e1) {
                slot = -1;
            } catch (MediaException e2) {
                slot = -1;
            }
        }
        return slot;
    }

    // Starts playback of a previously loaded sound or music track; returns false on invalid slot
    public static final boolean play(int slot)
    {
        // Rejects -1, the failure value returned by loadSound.
        if (slot == -1 || players[slot] == null) {
            return false;
        }

        if (sourceTypes[slot] == 0 && startPlayer(slot)) {
            return true;
        }

        if (sourceTypes[slot] == 2 && startPlayer(slot)) {
            return true;
        } else {
            return false;
        }
    }

    // Initiates playback on the specified slot's player, respecting the interrupt flag.
    // Returns false if the sound already playing takes precedence over this one.
    private static boolean startPlayer(int slot)
    {
        Player p = players[slot];

        // MIDI goes through the priority check. AMR skips it, does not stop what is playing,
        // ignores errors and always reports success.
        if (sourceTypes[slot] != 2) {
            int mayInterrupt = 0;
            byte newFlags = 0;
            Player currentlyPlaying = null;
            byte currentFlags = 0;

            // With nothing recorded, the new player is compared against itself.
            if (playingSlot != -1) {
                currentlyPlaying = players[playingSlot];
                currentFlags = soundFlags[playingSlot];

            } else {
                currentlyPlaying = p;
                currentFlags = soundFlags[slot];
            }

            newFlags = soundFlags[slot];

            if ((newFlags & 0x40) != 0)
                mayInterrupt = 1;

            newFlags = (byte) (newFlags & 0x40);
            currentFlags = (byte) (currentFlags & 0x40);

            boolean alreadyPlaying = false;

            if (currentlyPlaying.getState() == Player.STARTED)
                alreadyPlaying = true;

            // While a player is STARTED, a new sound with 0x40 always stops it and starts, even
            // when restarting itself. A sound without 0x40 is always refused. When nothing is
            // started, any sound plays.
            if (alreadyPlaying) {
                if (slot != playingSlot && newFlags < currentFlags) {
                    return false;
                }

                if (mayInterrupt == 0) {
                    if (slot == playingSlot || newFlags == currentFlags) {
                        return false;
                    }
                }
            }

            if (alreadyPlaying) {
                try {
                    currentlyPlaying.stop();
                } catch (Exception e) {

                }
            }


            try {
                // Failures here are ignored, because start prefetches on its own if needed.
                p.prefetch();
            } catch (Exception e) {

            }

            try {
                // MMAPI rejects a loop count of 0, which lands in the catch and returns false. A
                // count of -1 loops forever.
                p.setLoopCount(loopCounts[slot]);
                p.start();
                playingSlot = slot;
                return true;

            } catch (Exception e) {
                return false;
            }
        }

        try {
            p.realize();
            p.start();

        } catch (Exception e) {
        }

        // Recorded even for AMR, so the next MIDI priority check compares against the AMR player.
        playingSlot = slot;
        return true;
    }

    // Stops playback of the sound at the given slot, works for MIDI and AMR players
    public static final boolean stopSound(int slot)
    {
        // slot must be a valid index; unlike play, -1 is not checked here. playingSlot is left
        // unchanged.
        if (players[slot] != null) {
            if (sourceTypes[slot] == 0) {
                Player p = players[slot];
                try {
                    if (p.getState() == Player.STARTED)
                        p.stop();

                    return true;
                } catch (MediaException e) {

                }
            }
            // A MediaException on the MIDI path falls through to here and ends in false.
            if (sourceTypes[slot] == 2) {
                Player p = players[slot];
                try {
                    p.stop();
                    return true;

                } catch (MediaException e) {
                    return false;
                }
            }
        }
        return false;
    }

    // Finds the first free (null) slot in the players array; returns -1 if none
    private static int findFreeSlot()
    {
        for (int slot = 0; slot < slotCount; slot++) {
            if (players[slot] == null) {
                return slot;
            }
        }
        return -1;
    }
}
