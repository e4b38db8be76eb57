/*
 * Keeps the mod's settings in a pretty-printed JSON file in the Fabric config directory, read and
 * written with Gson. load writes a default file when none exists; otherwise it parses the file,
 * replaces null collections with empty ones and clamps the radius. A read or parse failure is
 * logged and gives defaults without touching the file.
 */
package com.talredex.blockinfection;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

public final class InfectionConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once, when the class initialises, so FabricLoader must be ready by then.
     */
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("block-infection.json");

    public boolean enabled = true;
    public int radius = 5;
    public Set<String> blacklist = new LinkedHashSet<>();
    public Map<String, Double> customWeights = new LinkedHashMap<>();

    public static InfectionConfig load() {
        if (!Files.exists(PATH)) {
            InfectionConfig config = new InfectionConfig();
            config.save();
            return config;
        }

        try (Reader reader = Files.newBufferedReader(PATH)) {
            InfectionConfig config = GSON.fromJson(reader, InfectionConfig.class);
            // Gson returns null for an empty file, so defaults are used then.
            if (config == null) {
                config = new InfectionConfig();
            }
            if (config.blacklist == null) {
                config.blacklist = new LinkedHashSet<>();
            }
            if (config.customWeights == null) {
                config.customWeights = new LinkedHashMap<>();
            }
            // Keep the radius within 1..10
            config.radius = Math.max(1, Math.min(10, config.radius));
            return config;
        } catch (Exception e) {
            BlockInfectionMod.LOGGER.error("Could not read Block Infection config; using defaults", e);
            return new InfectionConfig();
        }
    }

    public void save() {
        try {
            // Creating the parent first keeps the writer from failing on a missing directory.
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            BlockInfectionMod.LOGGER.error("Could not save Block Infection config", e);
        }
    }

    public void reset() {
        enabled = true;
        radius = 5;
        // Clearing keeps the same collection objects, so existing references see them empty.
        blacklist.clear();
        customWeights.clear();
        save();
    }
}
