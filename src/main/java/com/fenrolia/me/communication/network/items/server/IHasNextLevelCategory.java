package com.fenrolia.me.communication.network.items.server;

/**
 * Interface for categories which can have next level sub-categories
 */
public interface IHasNextLevelCategory {
    /**
     * Function to detect if next level categories are available
     * @return true if next level categories are available or false if not.
     */
    boolean hasNextLevel();
}
