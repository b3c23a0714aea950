// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    /**
     * No previous mode is kept, unlike Minecraft.
     */
    GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType m_9290_() { return gameType; }
}
