/*
 * Writes a config file with break_blocks set to false before the game starts, then checks that
 * both the file value and the effective value are false. The file has to exist before the boot
 * reads it, so the session is started inside the test rather than in a setup method.
 */
package com.bratebex.fatekaleidliner;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J2: the common config file is read when the game loads the mod. */
class ModConfigTest {
    @TempDir
    static Path gameDir;

    @Test
    void breakBlocksIsReadFromAnExistingFile() throws IOException {
        Path file = gameDir.resolve("config").resolve("fatekaleidliner-common.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "[skills]\nbreak_blocks = false\n");

        Main.Session.start(gameDir, "Dev");

        assertFalse(ModConfig.fileValue());
        assertFalse(ModConfig.breakBlocks());
    }
}
