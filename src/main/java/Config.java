/*
 * Keeps seven integer settings in memory and mirrors them as record 1 of a record store, encoded
 * as seven big-endian ints (28 bytes) in a fixed order. updateSettings assigns the fields, then
 * updateData encodes them and overwrites record 1. loadData decodes that record back into the
 * fields, and createDefaultData adds a new record built from the static defaults. The read and
 * write orders must match field for field. Every failure is printed and swallowed, so callers get
 * no exception.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/** persists seven integer settings in a record store. */
public final class Config extends RecordStorage {
    public int sound;
    public int setting2;
    public int setting3;
    public int highscore;
    public int setting5;
    public int setting6;
    public int setting7;

    /**
     * Mutable statics, so changing one alters what any later createDefaultData call writes.
     */
    public static int defaultSound = 1;
    public static int defaultSetting2 = 3;
    public static int defaultSetting3 = 3;
    public static int defaultHighscore = 0;
    public static int defaultSetting5 = 0;
    public static int defaultSetting6 = 1;
    public static int defaultSetting7 = 49;

    public Config(String name) {
        super(name);
    }

    /** opens the record store, then closes it again if it was opened. */
    public final void loadSettings() {
        try {
            openStore();
            openStore();
            // The close is skipped when the store field is null.
            if (super.store != null) {
                closeStore();
            }
        } catch (Exception error) {
            System.out.print("::Error loadSettings::" + error);
        }
    }

    /** overwrites all seven settings and persists them. */
    public final void updateSettings(int sound, int s2, int s3, int highscore,
            int s5, int s6, int s7) {
        try {
            openStore();
            this.sound = sound;
            setting2 = s2;
            setting3 = s3;
            this.highscore = highscore;
            setting5 = s5;
            setting6 = s6;
            setting7 = s7;
            // Fields are assigned before encoding, so they hold the new values even if the write
            // below fails.
            updateData();
            if (super.store != null) {
                closeStore();
            }
        } catch (Exception error) {
            System.out.print("::Error updateSettings::" + error);
        }
    }

    public final void loadData() {
        try {
            // Reads exactly seven ints; a record shorter than 28 bytes throws partway, leaving
            // earlier fields updated and later ones unchanged.
            byte[] out = super.store.getRecord(1);
            DataInputStream data = new DataInputStream(
                    new ByteArrayInputStream(out, 0, out.length));
            sound = data.readInt();
            setting2 = data.readInt();
            setting3 = data.readInt();
            highscore = data.readInt();
            setting5 = data.readInt();
            setting6 = data.readInt();
            setting7 = data.readInt();
        } catch (Exception error) {
            System.out.print("::Error loadData::" + error);
        }
    }

    public final void createDefaultData() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(buffer);
            data.writeInt(defaultSound);
            data.writeInt(defaultSetting2);
            data.writeInt(defaultSetting3);
            data.writeInt(defaultHighscore);
            data.writeInt(defaultSetting5);
            data.writeInt(defaultSetting6);
            data.writeInt(defaultSetting7);
            data.flush();
            data.close();
            byte[] out = buffer.toByteArray();
            // addRecord appends a new record rather than replacing record 1, whereas updateData
            // rewrites record 1 in place.
            super.store.addRecord(out, 0, out.length);
        } catch (Exception error) {
            System.out.print("::Error createDefaultData::" + error);
        }
    }

    public final void updateData() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(buffer);
            // Must match loadData's read order, or values land in the wrong fields.
            data.writeInt(sound);
            data.writeInt(setting2);
            data.writeInt(setting3);
            data.writeInt(highscore);
            data.writeInt(setting5);
            data.writeInt(setting6);
            data.writeInt(setting7);
            data.flush();
            data.close();
            byte[] out = buffer.toByteArray();
            super.store.setRecord(1, out, 0, out.length);
        } catch (Exception error) {
            System.out.print("::Error updateData::" + error);
        }
    }
}
