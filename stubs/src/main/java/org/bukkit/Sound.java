// Stand-in for the Bukkit server API, which no registry here serves: the sounds that the bundled
// config.yml names.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO,
    UI_BUTTON_CLICK, UI_TOAST_CHALLENGE_COMPLETE
}
