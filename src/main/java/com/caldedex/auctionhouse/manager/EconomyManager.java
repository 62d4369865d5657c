/*
 * Wraps the Vault Economy service for balance checks, withdrawals, deposits and money formatting.
 * setup must succeed first: until it finds Vault and a registered Economy provider, has and
 * withdraw return false and deposit does nothing.
 */
package com.caldedex.auctionhouse.manager;

import com.caldedex.auctionhouse.AuctionHousePlugin;
import com.caldedex.auctionhouse.util.NumberUtil;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

public class EconomyManager {

    private final AuctionHousePlugin plugin;
    private Economy economy;

    public EconomyManager(AuctionHousePlugin plugin) {
        this.plugin = plugin;
    }

    public boolean setup() {
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> provider = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (provider == null) {
            return false;
        }
        economy = provider.getProvider();
        return true;
    }

    public boolean has(OfflinePlayer player, double amount) {
        return economy != null && economy.has(player, amount);
    }

    public boolean withdraw(OfflinePlayer player, double amount) {
        // Returns true only when the provider reports that the transaction succeeded.
        return economy != null && economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public void deposit(OfflinePlayer player, double amount) {
        if (economy != null) {
            economy.depositPlayer(player, amount);
        }
    }

    /**
     * Formatting goes through NumberUtil rather than the economy provider, so it works even
     * without setup.
     */
    public String format(double amount) {
        return NumberUtil.format(amount);
    }
}
