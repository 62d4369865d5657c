/*
 * Loads messages.yml from the data folder, copying the bundled copy out first if the file is
 * missing, and layers the bundled copy underneath as defaults so keys missing on disk still
 * resolve. get adds the configured prefix, while getRaw leaves it off. format substitutes %name%
 * tokens, and send also applies player placeholders before delivering the text.
 */
package com.caldedex.auctionhouse.config;

import com.caldedex.auctionhouse.AuctionHousePlugin;
import com.caldedex.auctionhouse.util.ColorUtil;
import com.caldedex.auctionhouse.util.PlaceholderUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MessageManager {

    private final AuctionHousePlugin plugin;
    private FileConfiguration messages;
    private File file;

    public MessageManager(AuctionHousePlugin plugin) {
        this.plugin = plugin;
        setup();
    }

    private void setup() {
        file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        // The disk copy takes precedence, and the defaults set below only answer keys that the
        // disk copy lacks.
        messages = YamlConfiguration.loadConfiguration(file);
        InputStream defaults = plugin.getResource("messages.yml");
        if (defaults != null) {
            FileConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaults, StandardCharsets.UTF_8));
            messages.setDefaults(defaultConfig);
        }
    }

    public void reload() {
        // As at start, with the bundled messages.yml as the defaults layer.
        setup();
    }

    /** Returns the translated message for a key, with the prefix prepended. */
    public String get(String key) {
        String prefix = messages.getString("prefix", "");
        // A key found in neither layer returns the key itself, so a missing message shows up as
        // its raw key text rather than as null.
        String value = messages.getString(key, key);
        return ColorUtil.translate(prefix + value);
    }

    /** Returns the translated message without the prefix. */
    public String getRaw(String key) {
        return ColorUtil.translate(messages.getString(key, key));
    }

    /** Formats a message, replacing %placeholder% tokens from the supplied pairs. */
    public String format(String key, String... pairs) {
        // Tokens are replaced after colour translation in get(), so colour codes inside
        // substituted values are not translated.
        String msg = get(key);
        // The pairs are read as name, value, name, value, and an odd trailing name is ignored. For
        // example, ("player","Steve","amount") replaces only %player%.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            msg = msg.replace("%" + pairs[i] + "%", pairs[i + 1]);
        }
        return msg;
    }

    public void send(CommandSender sender, String key, String... pairs) {
        String msg = format(key, pairs);
        if (sender instanceof Player player) {
            // Only players get placeholder expansion, so the console receives the formatted text
            // unchanged.
            msg = PlaceholderUtil.apply(player, msg);
        }
        sender.sendMessage(msg);
    }
}
