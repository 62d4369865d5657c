/*
 * Holds at most one pending chat callback per player: prompt sets or replaces it, handle removes
 * it and passes the message to it, and cancel drops it unused.
 */
package com.caldedex.auctionhouse.manager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class ChatInputManager {

    private final Map<UUID, Consumer<String>> pending = new ConcurrentHashMap<>();

    public void prompt(UUID player, Consumer<String> callback) {
        pending.put(player, callback);
    }

    public boolean isAwaiting(UUID player) {
        return pending.containsKey(player);
    }

    public void handle(UUID player, String message) {
        // Removed before it is called, so it fires once and may itself prompt again.
        Consumer<String> callback = pending.remove(player);
        if (callback != null) {
            callback.accept(message);
        }
    }

    public void cancel(UUID player) {
        pending.remove(player);
    }
}
