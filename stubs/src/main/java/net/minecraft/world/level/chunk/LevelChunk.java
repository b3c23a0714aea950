// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/** Chunks are not modelled: the level keeps all blocks; this only names the chunk asked for. */
public class LevelChunk {
    private final Level level;
    private final int chunkX, chunkZ;

    public LevelChunk(Level level, int chunkX, int chunkZ) { this.level = level; this.chunkX = chunkX; this.chunkZ = chunkZ; }
}
