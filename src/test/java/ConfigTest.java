/*
 * checks Config on MicroEmulator's in-memory stores: a first load writes the seven defaults and
 * reads them back, and values written by updateSettings reach a later Config of the same name.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class ConfigTest {
    @Before
    public void emulator() throws Exception {
        // a fresh in-memory store manager per test, so each test starts with no stores.
        Emulator.start();
    }

    @Test
    public void firstRunWritesAndReadsTheDefaultsInOrder() {
        Config config = new Config("settings");
        config.loadSettings();
        int[] read = {config.sound, config.setting2, config.setting3, config.highscore,
                config.setting5, config.setting6, config.setting7};
        assertEquals("[1, 3, 3, 0, 0, 1, 49]", java.util.Arrays.toString(read));
    }

    @Test
    public void updatedSettingsAreReadBackByANewConfig() {
        new Config("settings").loadSettings();
        new Config("settings").updateSettings(0, 3, 3, 120, 0, 1, 49);
        Config config = new Config("settings");
        config.loadSettings();
        assertEquals(0, config.sound);
        assertEquals(120, config.highscore);
        assertEquals(49, config.setting7);
    }
}
