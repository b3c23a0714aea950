// Stand-in for Minecraft's net.minecraft.data.DataProvider.
package net.minecraft.data;

import java.util.concurrent.CompletableFuture;

public interface DataProvider {
    /** run */
    CompletableFuture<?> m_213708_(CachedOutput output);

    /** getName */
    String m_6055_();
}
