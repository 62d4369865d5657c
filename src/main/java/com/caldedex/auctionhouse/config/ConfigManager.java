/*
 * Wraps the plugin's main configuration in typed getters, each reading one key path with a
 * fallback for when the key is absent. Every read goes through cfg(), which asks the plugin for
 * its current configuration on each call, so nothing is cached here and values read after reload()
 * come from the re-read file. The blacklist methods are the only writers: they change the list,
 * set it back under the same key and persist it through the plugin's saveConfig().
 */
package com.caldedex.auctionhouse.config;

import com.caldedex.auctionhouse.AuctionHousePlugin;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final AuctionHousePlugin plugin;

    public ConfigManager(AuctionHousePlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        plugin.reloadConfig();
    }

    /**
     * Fetched fresh on every call rather than stored in a field, so a plugin-side reload is picked
     * up without rebuilding this object.
     */
    private FileConfiguration cfg() {
        return plugin.getConfig();
    }

    /* ---- Storage ---- */

    public String getStorageType() {
        // DatabaseManager compares this to "MYSQL" ignoring case and uses SQLite for any other
        // value, so a typo here silently selects SQLite.
        return cfg().getString("storage.type", "SQLITE");
    }

    public String getMysqlHost() {
        return cfg().getString("storage.mysql.host", "localhost");
    }

    public int getMysqlPort() {
        return cfg().getInt("storage.mysql.port", 3306);
    }

    public String getMysqlDatabase() {
        return cfg().getString("storage.mysql.database", "auctionhouse");
    }

    public String getMysqlUsername() {
        return cfg().getString("storage.mysql.username", "root");
    }

    public String getMysqlPassword() {
        return cfg().getString("storage.mysql.password", "");
    }

    public boolean isMysqlUseSSL() {
        return cfg().getBoolean("storage.mysql.useSSL", false);
    }

    /* ---- Commands ---- */

    public String getCommandPermission(String command, String defaultPerm) {
        // The key is built from the command name, e.g. command "sell" reads
        // "commands.sell.permission" and returns defaultPerm when that key is missing.
        return cfg().getString("commands." + command + ".permission", defaultPerm);
    }

    /* ---- Economy limits ---- */

    public double getMinPrice() {
        return cfg().getDouble("listings.min-price", 1.0);
    }

    public double getMaxPrice() {
        return cfg().getDouble("listings.max-price", 1_000_000_000.0);
    }

    public int getMaxActiveListings() {
        return cfg().getInt("listings.max-active-per-player", 10);
    }

    public long getDefaultDurationMillis() {
        long minutes = cfg().getLong("listings.duration-minutes", 1440);
        // The config holds minutes and callers get milliseconds, e.g. the default 1440 minutes
        // becomes 86,400,000 ms, which is 24 hours.
        return TimeUnit.MINUTES.toMillis(minutes);
    }

    public double getListingFee() {
        return cfg().getDouble("listings.listing-fee", 50.0);
    }

    public double getSaleTaxPercent() {
        return cfg().getDouble("tax.sale-tax-percent", 5.0);
    }

    public double getMinIncrementPercent() {
        return cfg().getDouble("bidding.min-increment-percent", 5.0);
    }

    public double getMinIncrementFlat() {
        return cfg().getDouble("bidding.min-increment-flat", 1.0);
    }

    public List<String> getAllowedDurations() {
        return cfg().getStringList("auctions.allowed-durations");
    }

    public String getDefaultAuctionDuration() {
        return cfg().getString("auctions.default-duration", "24h");
    }

    public int getMaxActiveAuctions() {
        return cfg().getInt("auctions.max-active-per-player", 5);
    }

    /* ---- Worlds / blacklist ---- */

    public List<String> getWhitelistedWorlds() {
        return cfg().getStringList("whitelisted-worlds");
    }

    public boolean isWorldAllowed(String world) {
        List<String> allowed = getWhitelistedWorlds();
        // An absent or empty whitelist allows every world. Otherwise the match is exact and
        // case-sensitive, e.g. a list of ["world"] rejects "world_nether".
        return allowed == null || allowed.isEmpty() || allowed.contains(world);
    }

    public List<String> getBlacklist() {
        return cfg().getStringList("blacklist");
    }

    public void addBlacklisted(String materialName) {
        List<String> list = getBlacklist();
        // The duplicate check means the file is written only when a new name is actually added.
        if (!list.contains(materialName)) {
            list.add(materialName);
            cfg().set("blacklist", list);
            plugin.saveConfig();
        }
    }

    public void removeBlacklisted(String materialName) {
        List<String> list = getBlacklist();
        // List.remove drops only the first matching entry, and the list is set back and the file
        // saved whether or not anything was removed.
        list.remove(materialName);
        cfg().set("blacklist", list);
        plugin.saveConfig();
    }

    /* ---- Sounds / lore / colors ---- */

    public String getSound(String key) {
        // The explicit null default means callers receive null for an unconfigured sound key and
        // must handle it.
        return cfg().getString("sounds." + key, null);
    }

    public List<String> getLoreTemplate(String key) {
        return cfg().getStringList("lore." + key);
    }

    public String getMoneyColor() {
        return cfg().getString("colors.money", "&6");
    }

    public String getSellerColor() {
        return cfg().getString("colors.seller", "&e");
    }

    public String getTimerColor() {
        return cfg().getString("colors.timer", "&b");
    }
}
