// Stand-in for a Bukkit/Spigot server, which no registry here serves: the host's part and no
// more. It reads plugin.yml from the class path, creates the plug-in's main class, gives it its
// data folder, a "Vault" plug-in entry with an in-memory economy, and enables it. Tests and the
// console (main) join players, type commands and chat, click menus and advance ticks through it.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {

    public final PluginManager pluginManager = new PluginManager();
    public final ServicesManager servicesManager = new ServicesManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final StandInEconomy economy = new StandInEconomy();
    public final World world = new World("world");
    public final Set<String> defaultPermissions = new HashSet<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Set<UUID> online = new HashSet<>();
    private final Map<String, Map<String, Object>> commands;
    private final JavaPlugin plugin;
    private boolean console;

    /** Loads and enables the plug-in of plugin.yml, with its data folder in folder/plugins/<name>. */
    @SuppressWarnings("unchecked")
    public StandInServer(File folder) {
        Bukkit.setServer(this);
        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-in of plugin.yml", e);
        }
        commands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((node, permission) -> {
            // Only default: true counts, so a node marked not op, which Bukkit grants to
            // non-operators, is withheld from them here.
            if (Boolean.TRUE.equals(permission.get("default"))) {
                defaultPermissions.add(node);
            }
        });
        pluginManager.addPlugin(() -> "Vault");
        servicesManager.register(Economy.class, economy);
        String name = (String) description.get("name");
        plugin.init(name, new File(folder, "plugins/" + name), commands.keySet());
        plugin.onEnable();
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    /** A player joins the world; the same name always has the same id, as on an offline-mode server. */
    public Player join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = players.computeIfAbsent(id, key -> new Player(this, name, key));
        online.add(id);
        return player;
    }

    public Player join(String name, double balance) {
        Player player = join(name);
        economy.setBalance(player, balance);
        return player;
    }

    public void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
    }

    public Player getPlayer(UUID id) {
        return online.contains(id) ? players.get(id) : null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.computeIfAbsent(id, key -> new Player(this, null, key));
    }

    /** The sender types a command line, without its slash, e.g. "ah sell 100". */
    public void command(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        for (Map.Entry<String, Map<String, Object>> entry : commands.entrySet()) {
            Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
            if (entry.getKey().equalsIgnoreCase(words[0])
                    || aliases instanceof List<?> list && list.contains(words[0].toLowerCase())) {
                PluginCommand command = plugin.getCommand(entry.getKey());
                // Neither the command's plugin.yml permission is checked nor a false result
                // answered with its usage, as Bukkit does.
                command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    /** The player types in chat; unless a listener cancels it, every online player sees it. */
    public void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        // Fired on the calling thread, whereas Bukkit fires this event off the main thread.
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            online.forEach(id -> players.get(id).sendMessage("<" + player.getName() + "> " + message));
        }
    }

    /** The player clicks a slot of the menu he has open; unless a listener cancels it, he takes its item. */
    public void click(Player player, int slot) {
        Inventory menu = player.getOpenInventory();
        if (menu == null) {
            throw new IllegalStateException(player.getName() + " has no menu open");
        }
        InventoryClickEvent event = new InventoryClickEvent(player, menu, slot);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && menu.getItem(slot) != null) {
            // The item goes into his inventory, whereas Bukkit puts it on his cursor.
            player.getInventory().addItem(menu.getItem(slot));
            menu.setItem(slot, null);
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /** On the console, what a player receives is printed as [name] text. */
    public void print(Player player, String text) {
        if (console) {
            System.out.println("[" + player.getName() + "] " + ChatColor.stripColor(text));
        }
    }

    /** One console line: join, op, wait, or a player's command, chat, click, close, quit, balance or inventory. */
    private void console(String line) {
        String[] words = line.split("\\s+");
        Player player = null;
        Inventory before = null;
        boolean clicked = false;
        switch (words[0]) {
            case "join" -> {
                Player joined = join(words[1]);
                if (words.length > 2) {
                    economy.setBalance(joined, Double.parseDouble(words[2]));
                }
            }
            case "op" -> named(words[1]).setOp(true);
            case "wait" -> {
                // Listings end by the clock, so the time really passes: a tick every 50 ms.
                for (int i = 0; i < 20 * Integer.parseInt(words[1]); i++) {
                    LockSupport.parkNanos(50_000_000);
                    tick(1);
                }
            }
            default -> {
                player = named(words[0]);
                before = player.getOpenInventory();
                String rest = line.substring(words[0].length()).trim();
                if (rest.startsWith("/")) {
                    command(player, rest.substring(1));
                } else {
                    switch (words[1]) {
                        case "hold" -> player.getInventory().setItemInMainHand(item(words));
                        case "chat" -> chat(player, rest.substring(4).trim());
                        case "click" -> {
                            click(player, Integer.parseInt(words[2]));
                            clicked = true;
                        }
                        case "close" -> player.closeInventory();
                        case "quit" -> quit(player);
                        case "balance" -> print(player, "balance " + economy.getBalance(player));
                        case "inventory" -> printSlots(player.getInventory());
                        default -> System.out.println("Unknown line: " + line);
                    }
                }
            }
        }
        tick(1);
        if (player != null && (clicked || player.getOpenInventory() != before)) {
            Inventory menu = player.getOpenInventory();
            print(player, menu == null ? "menu closed" : "menu " + menu.getTitle());
            if (menu != null) {
                printSlots(menu);
            }
        }
    }

    private Player named(String name) {
        return players.values().stream().filter(p -> name.equals(p.getName()) && online.contains(p.getUniqueId()))
                .findFirst().orElseThrow(() -> new IllegalArgumentException(name + " is not online"));
    }

    /** From "<player> hold <MATERIAL> [amount] [display name...]". */
    private static ItemStack item(String[] words) {
        ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()),
                words.length > 3 ? Integer.parseInt(words[3]) : 1);
        if (words.length > 4) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&',
                    String.join(" ", Arrays.copyOfRange(words, 4, words.length))));
            item.setItemMeta(meta);
        }
        return item;
    }

    private static void printSlots(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) {
                continue;
            }
            StringBuilder out = new StringBuilder("  " + slot + ": " + item.getType() + " x" + item.getAmount());
            ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName()) {
                out.append(" \"").append(meta.getDisplayName()).append('"');
            }
            if (meta.hasLore()) {
                meta.getLore().forEach(lore -> out.append(" | ").append(lore));
            }
            System.out.println(ChatColor.stripColor(out.toString()));
        }
    }

    /** The console: one line at a time from standard input, until "stop" or its end. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "server"));
        server.console = true;
        // As on a real server, players come in a moment after the start, when the plug-in's
        // start-up work (such as loading its listings) is done.
        LockSupport.parkNanos(1_000_000_000L);
        System.out.println("Stand-in server started. Lines: join <player> [balance], op <player>,"
                + " <player> hold <MATERIAL> [amount] [name...], <player> /<command>, <player> chat <text>,"
                + " <player> click <slot>, <player> close|quit|balance|inventory, wait <seconds>, stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            try {
                server.console(line.trim());
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.stop();
    }
}
