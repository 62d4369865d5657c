/*
 * Parses /auctionhouse arguments and routes them. The first argument picks a subcommand, which
 * must be known, then permitted to the sender, then, for players, allowed in their world, in that
 * order. blacklist and reload work for any sender; open, search, sell and auction need a player
 * and go to the browse menu or to AuctionManager.createListing with the item in the main hand.
 * Every branch answers with a message key and returns true, so Bukkit never prints the plugin.yml
 * usage.
 */
package com.caldedex.auctionhouse.command;

import com.caldedex.auctionhouse.AuctionHousePlugin;
import com.caldedex.auctionhouse.config.MessageManager;
import com.caldedex.auctionhouse.inventory.impl.MainAuctionGUI;
import com.caldedex.auctionhouse.model.AuctionType;
import com.caldedex.auctionhouse.util.NumberUtil;
import com.caldedex.auctionhouse.util.TimeUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Executor of /auctionhouse (/ah). Each subcommand checks the node that
 * ConfigManager.getCommandPermission gives for it, with its own default node; a player in a world
 * that the whitelist leaves out can use none of them.
 */
public class AuctionCommand implements CommandExecutor {

    private final AuctionHousePlugin plugin;

    public AuctionCommand(AuctionHousePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        MessageManager messages = plugin.getMessageManager();
        // "/ah" alone is the "open" subcommand.
        String sub = args.length == 0 ? "open" : args[0].toLowerCase(Locale.ROOT);
        // An unknown subcommand maps to null, which also skips the permission lookup.
        String defaultPermission = switch (sub) {
            case "open", "search" -> "auctionhouse.use";
            case "sell", "auction" -> "auctionhouse.sell";
            case "blacklist", "reload" -> "auctionhouse.admin";
            default -> null;
        };
        if (defaultPermission == null) {
            messages.send(sender, "general.unknown-command");
        } else if (!sender.hasPermission(plugin.getConfigManager().getCommandPermission(sub, defaultPermission))) {
            messages.send(sender, "general.no-permission");
        } else if (sender instanceof Player player
                && !plugin.getConfigManager().isWorldAllowed(player.getWorld().getName())) {
            messages.send(sender, "general.world-disabled");
        } else if (sub.equals("blacklist")) {
            blacklist(sender, args);
        } else if (sub.equals("reload")) {
            reload(sender);
        } else if (sender instanceof Player player) {
            playerCommand(player, sub, args);
        } else {
            messages.send(sender, "general.players-only");
        }
        return true;
    }

    private void playerCommand(Player player, String sub, String[] args) {
        if (sub.equals("open")) {
            new MainAuctionGUI(plugin, player).open();
            return;
        }
        // Every subcommand but open needs a second argument; the usage key is built from the
        // subcommand name, as "sell.usage".
        if (args.length < 2) {
            plugin.getMessageManager().send(player, sub + ".usage");
            return;
        }
        if (sub.equals("search")) {
            MainAuctionGUI gui = new MainAuctionGUI(plugin, player);
            // All words after the subcommand form the search text, joined by single spaces.
            gui.setSearch(String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
            gui.open();
            return;
        }
        // For sell and auction the second argument is the price; "abc" or "NaN" is refused here,
        // while negative values and zero pass this check.
        Double price = NumberUtil.parse(args[1]);
        if (price == null) {
            plugin.getMessageManager().send(player, "general.invalid-number", "input", args[1]);
            return;
        }
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (sub.equals("sell")) {
            plugin.getAuctionManager().createListing(player, hand, price, AuctionType.BUY_NOW, null);
            return;
        }
        // An auction's duration must be one of the allowed ones, when the list names any.
        String duration = args.length > 2 ? args[2] : plugin.getConfigManager().getDefaultAuctionDuration();
        List<String> allowed = plugin.getConfigManager().getAllowedDurations();
        Long millis = TimeUtil.parseDuration(duration);
        // The allowed list is matched against the text as typed, while parseDuration trims and
        // lower-cases it: with the list ["24h"], "24h" passes, "24H" parses but is refused, and
        // "5x" fails to parse.
        if (millis == null || !allowed.isEmpty() && !allowed.contains(duration)) {
            plugin.getMessageManager().send(player, "auction.invalid-duration", "durations", String.join(", ", allowed));
            return;
        }
        plugin.getAuctionManager().createListing(player, hand, price, AuctionType.AUCTION, null, millis);
    }

    private void blacklist(CommandSender sender, String[] args) {
        // The && binds tighter than ||, so usage is sent when fewer than three arguments are given
        // or when the action is neither add nor remove, in any letter case.
        if (args.length < 3 || !args[1].equalsIgnoreCase("add") && !args[1].equalsIgnoreCase("remove")) {
            plugin.getMessageManager().send(sender, "blacklist.usage");
            return;
        }
        // The blacklist holds upper-case material names, as createListing compares them.
        String material = args[2].toUpperCase(Locale.ROOT);
        if (args[1].equalsIgnoreCase("add")) {
            plugin.getConfigManager().addBlacklisted(material);
            plugin.getMessageManager().send(sender, "blacklist.added", "material", material);
        } else {
            plugin.getConfigManager().removeBlacklisted(material);
            plugin.getMessageManager().send(sender, "blacklist.removed", "material", material);
        }
    }

    private void reload(CommandSender sender) {
        // Messages are reloaded before the success reply is sent, so the reply already uses the
        // new messages file.
        plugin.getConfigManager().reload();
        plugin.getMessageManager().reload();
        plugin.getGuiConfigManager().reload();
        plugin.getCategoryManager().reload();
        plugin.getMessageManager().send(sender, "reload.success");
    }
}
