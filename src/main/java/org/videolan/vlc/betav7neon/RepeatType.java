package org.videolan.vlc.betav7neon;

/**
 * Ordinals follow declaration order, so reordering changes ordinal() values.
 */
public enum RepeatType {
    /**
     * Playing continues in the same direction after reaching playlist bounds.
     */
    All,
    /**
     * Playing stops after reaching playlist end.
     * No wrap over is performed.
     */
    None,
    /**
     * Same media continues playing indefinitely.
     */
    Once,
}
