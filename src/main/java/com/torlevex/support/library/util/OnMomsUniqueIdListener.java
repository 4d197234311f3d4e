package com.torlevex.support.library.util;

/**
 * Told when a new unique id has been made.
 */
public interface OnMomsUniqueIdListener {
    void onUniqueIdCreatingCompleted(String uniqueID);
}
