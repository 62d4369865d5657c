/*
 * Drives the command as an op and as a plain player. Admin subcommands are refused without
 * permission, a blacklisted material cannot be sold, and reload picks up edited config and
 * messages files. A second test moves the sell node and narrows the world whitelist.
 */
package com.caldedex.auctionhouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The admin subcommands, the configurable permission nodes and the world whitelist. */
class AdminTest extends ServerTest {

    @Test
    void blacklistsMaterialsAndReloadsTheFiles() throws Exception {
        Player admin = join("Admin");
        admin.setOp(true);
        Player steve = join("Steve");
        server.command(steve, "ah blacklist add DIAMOND");
        server.command(steve, "ah reload");
        // Steve is not op, so both admin subcommands are refused.
        assertEquals(2, steve.getMessages().stream().filter(m -> m.contains("You do not have permission")).count());

        // Typed in lower case; the command stores DIAMOND, as the file check below shows.
        server.command(admin, "ah blacklist add diamond");
        hold(steve, Material.DIAMOND, 3);
        server.command(steve, "ah sell 100");
        assertTrue(said(steve).contains("That item cannot be sold here."));
        // The refused sale leaves all three diamonds in hand.
        assertEquals(3, steve.getInventory().getItemInMainHand().getAmount());
        assertTrue(Files.readString(dataFile("config.yml").toPath()).contains("- DIAMOND"));

        server.command(admin, "ah blacklist remove DIAMOND");
        String config = Files.readString(dataFile("config.yml").toPath());
        // The file on disk is edited, so the sale below shows that reload read it.
        Files.writeString(dataFile("config.yml").toPath(), config.replace("listing-fee: 50.0", "listing-fee: 10.0"));
        Files.writeString(dataFile("messages.yml").toPath(), "prefix: '[AH] '\n");
        List<String> console = new ArrayList<>();
        // A sender that is not a Player skips the world check and reaches reload.
        server.command(new CommandSender() {
            public void sendMessage(String message) {
                console.add(message);
            }

            public boolean hasPermission(String permission) {
                return true;
            }
        }, "ah reload");
        assertEquals("[AH] \u00A7aConfig, messages, menus and categories reloaded.", console.get(0));
        server.command(steve, "ah sell 100");
        // The sale after reload pays the new fee of 10 from 1000, the balance the other test shows
        // when nothing is sold.
        assertEquals(990, balance(steve));
    }

    @Test
    void refusesSubcommandsByTheirConfiguredNodeAndOutsideTheWhitelistedWorlds() {
        Player steve = join("Steve");
        hold(steve, Material.DIAMOND, 1);
        // The sell subcommand now checks auctionhouse.admin, which Steve lacks.
        plugin.getConfig().set("commands.sell.permission", "auctionhouse.admin");
        server.command(steve, "ah sell 100");
        assertTrue(said(steve).contains("You do not have permission to do that."));

        plugin.getConfig().set("commands.sell.permission", null);
        // Clearing the override restores the default node; the whitelist then names only
        // world_nether, which leaves out Steve's world.
        plugin.getConfig().set("whitelisted-worlds", List.of("world_nether"));
        server.command(steve, "ah sell 100");
        assertTrue(said(steve).contains("The auction house cannot be used in this world."));
        // The refusal creates no listing and takes no fee.
        assertTrue(active().isEmpty());
        assertEquals(1000, balance(steve));
    }
}
