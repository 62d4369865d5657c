/*
 * Builds a MySQL or SQLite connection target from the storage settings in connect(), which must
 * run before any other method because it sets the URL, the credentials and the schema. Listing
 * rows map column for column onto AuctionListing fields: saveListing writes them and map rebuilds
 * them during loadListings. Transactions are insert-only records that each get a random id and a
 * timestamp. close() stops the shared worker from accepting further tasks.
 */
package com.caldedex.auctionhouse.database;

import com.caldedex.auctionhouse.AuctionHousePlugin;
import com.caldedex.auctionhouse.model.AuctionListing;
import com.caldedex.auctionhouse.model.AuctionStatus;
import com.caldedex.auctionhouse.model.AuctionType;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores listings and transactions over JDBC and opens a new connection for each operation. Async
 * work runs on one thread, in the order it was handed in, so the last save of a listing is the one
 * that stays. SQL errors are logged, not thrown, so those futures
 * still complete normally.
 */
public class DatabaseManager {

    private final AuctionHousePlugin plugin;
    private String jdbcUrl;
    private String username;
    private String password;
    /**
     * This flag decides both which driver class is loaded and whether getConnection passes a
     * username and password.
     */
    private boolean mysql;
    /**
     * Shared by every async method. Once close() has shut it down, runAsync and supplyAsync reject
     * new tasks with RejectedExecutionException.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);

    public DatabaseManager(AuctionHousePlugin plugin) {
        this.plugin = plugin;
    }

    public void connect() {
        String type = plugin.getConfigManager().getStorageType();
        // Any other storage type, such as "sqlite" or a misspelling, falls through to the SQLite
        // branch.
        if (type.equalsIgnoreCase("MYSQL")) {
            mysql = true;
            jdbcUrl = "jdbc:mysql://" + plugin.getConfigManager().getMysqlHost() + ":"
                    + plugin.getConfigManager().getMysqlPort() + "/"
                    + plugin.getConfigManager().getMysqlDatabase()
                    + "?useSSL=" + plugin.getConfigManager().isMysqlUseSSL()
                    + "&autoReconnect=true";
            username = plugin.getConfigManager().getMysqlUsername();
            password = plugin.getConfigManager().getMysqlPassword();
        } else {
            mysql = false;
            // The data folder is created first so SQLite can create auctionhouse.db inside it on
            // first connect.
            if (!plugin.getDataFolder().exists()) {
                plugin.getDataFolder().mkdirs();
            }
            jdbcUrl = "jdbc:sqlite:" + new File(plugin.getDataFolder(), "auctionhouse.db").getAbsolutePath();
        }

        try {
            // The driver class is loaded up front. If it is missing, connect throws before
            // createTables, so no schema is created.
            Class.forName(mysql ? "com.mysql.cj.jdbc.Driver" : "org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("The configured database driver is not available: " + jdbcUrl, e);
        }
        // This runs on the calling thread, not the executor, so connect blocks until the tables
        // exist or the failure has been logged.
        createTables();
    }

    private Connection getConnection() throws SQLException {
        if (mysql) {
            return DriverManager.getConnection(jdbcUrl, username, password);
        }
        return DriverManager.getConnection(jdbcUrl);
    }

    private void createTables() {
        try (Connection connection = getConnection();
             Statement statement = connection.createStatement()) {
            // IF NOT EXISTS lets this run on every connect without touching existing rows.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS ah_auctions ("
                    + "id VARCHAR(36) PRIMARY KEY,"
                    + "seller_id VARCHAR(36) NOT NULL,"
                    + "seller_name VARCHAR(32) NOT NULL,"
                    + "item_data TEXT NOT NULL,"
                    + "type VARCHAR(16) NOT NULL,"
                    + "price DOUBLE NOT NULL,"
                    + "current_bid DOUBLE NOT NULL,"
                    + "bidder_id VARCHAR(36),"
                    + "bidder_name VARCHAR(32),"
                    + "bid_increment DOUBLE NOT NULL,"
                    + "created_at BIGINT NOT NULL,"
                    + "expires_at BIGINT NOT NULL,"
                    + "category VARCHAR(32),"
                    + "status VARCHAR(16) NOT NULL,"
                    + "claimant_id VARCHAR(36),"
                    + "claimed BOOLEAN NOT NULL,"
                    + "bid_count INTEGER NOT NULL DEFAULT 0)");

            statement.executeUpdate("CREATE TABLE IF NOT EXISTS ah_transactions ("
                    + "id VARCHAR(36) PRIMARY KEY,"
                    + "listing_id VARCHAR(36),"
                    + "buyer_id VARCHAR(36),"
                    + "seller_id VARCHAR(36),"
                    + "price DOUBLE,"
                    + "type VARCHAR(16),"
                    + "timestamp BIGINT)");

            // Add missing column if upgrading older database
            try {
                // This runs on every connect. A table just created above already has bid_count, so
                // the ALTER fails and the catch drops it. Any other SQL error from the ALTER is
                // dropped the same way.
                statement.executeUpdate("ALTER TABLE ah_auctions ADD COLUMN bid_count INTEGER NOT NULL DEFAULT 0");
            } catch (SQLException ignored) {
                // Column already exists
            }
        } catch (SQLException e) {
            // A failure here is only logged, so connect still returns normally and later
            // operations hit the same missing tables.
            plugin.getLogger().severe("Failed to create tables: " + e.getMessage());
        }
    }

    public CompletableFuture<Void> saveListing(AuctionListing listing) {
        return CompletableFuture.runAsync(() -> {
            // REPLACE removes any row with the same primary key id before inserting, so saving a
            // listing again overwrites its whole row. The column order must match parameter
            // indexes 1 to 17 below.
            String sql = "REPLACE INTO ah_auctions (id, seller_id, seller_name, item_data, type, price, current_bid, "
                    + "bidder_id, bidder_name, bid_increment, created_at, expires_at, category, status, claimant_id, "
                    + "claimed, bid_count) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            try (Connection connection = getConnection();
                 PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, listing.getId().toString());
                statement.setString(2, listing.getSellerId().toString());
                statement.setString(3, listing.getSellerName());
                statement.setString(4, listing.getItemData());
                statement.setString(5, listing.getType().name());
                statement.setDouble(6, listing.getPrice());
                statement.setDouble(7, listing.getCurrentBid());
                // The bidder and claimant UUIDs are optional and are stored as SQL NULL when
                // absent. map turns them back into null.
                statement.setString(8, listing.getBidderId() != null ? listing.getBidderId().toString() : null);
                statement.setString(9, listing.getBidderName());
                statement.setDouble(10, listing.getBidIncrement());
                statement.setLong(11, listing.getCreatedAt());
                statement.setLong(12, listing.getExpiresAt());
                statement.setString(13, listing.getCategory());
                statement.setString(14, listing.getStatus().name());
                statement.setString(15, listing.getClaimantId() != null ? listing.getClaimantId().toString() : null);
                statement.setBoolean(16, listing.isClaimed());
                statement.setInt(17, listing.getBidCount());
                statement.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to save listing: " + e.getMessage());
            }
        }, executor);
    }

    public CompletableFuture<Void> deleteListing(UUID id) {
        return CompletableFuture.runAsync(() -> {
            try (Connection connection = getConnection();
                 PreparedStatement statement = connection.prepareStatement(
                         "DELETE FROM ah_auctions WHERE id = ?")) {
                statement.setString(1, id.toString());
                // Deleting an id that is not in the table affects zero rows and raises no error.
                statement.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to delete listing: " + e.getMessage());
            }
        }, executor);
    }

    public CompletableFuture<List<AuctionListing>> loadListings() {
        return CompletableFuture.supplyAsync(() -> {
            List<AuctionListing> listings = new ArrayList<>();
            try (Connection connection = getConnection();
                 Statement statement = connection.createStatement();
                 ResultSet resultSet = statement.executeQuery(
                         "SELECT * FROM ah_auctions WHERE claimed = false OR status = 'ACTIVE'")) {
                while (resultSet.next()) {
                    listings.add(map(resultSet));
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to load listings: " + e.getMessage());
            }
            // On an SQL error partway through, the rows mapped before the failure are still
            // returned, possibly none.
            return listings;
        }, executor);
    }

    /**
     * UUID.fromString and the enum valueOf calls throw IllegalArgumentException on bad column
     * text. The SQLException catch in loadListings does not handle that, so the returned future
     * completes exceptionally.
     */
    private AuctionListing map(ResultSet resultSet) throws SQLException {
        AuctionListing listing = new AuctionListing();
        listing.setId(UUID.fromString(resultSet.getString("id")));
        listing.setSellerId(UUID.fromString(resultSet.getString("seller_id")));
        listing.setSellerName(resultSet.getString("seller_name"));
        listing.setItemData(resultSet.getString("item_data"));
        listing.setType(AuctionType.valueOf(resultSet.getString("type")));
        listing.setPrice(resultSet.getDouble("price"));
        listing.setCurrentBid(resultSet.getDouble("current_bid"));
        String bidderId = resultSet.getString("bidder_id");
        listing.setBidderId(bidderId != null ? UUID.fromString(bidderId) : null);
        listing.setBidderName(resultSet.getString("bidder_name"));
        listing.setBidIncrement(resultSet.getDouble("bid_increment"));
        listing.setCreatedAt(resultSet.getLong("created_at"));
        listing.setExpiresAt(resultSet.getLong("expires_at"));
        listing.setCategory(resultSet.getString("category"));
        listing.setStatus(AuctionStatus.valueOf(resultSet.getString("status")));
        String claimantId = resultSet.getString("claimant_id");
        listing.setClaimantId(claimantId != null ? UUID.fromString(claimantId) : null);
        listing.setClaimed(resultSet.getBoolean("claimed"));
        listing.setBidCount(resultSet.getInt("bid_count"));
        return listing;
    }

    public CompletableFuture<Void> saveTransaction(UUID listingId, UUID buyerId, UUID sellerId, double price, String type) {
        return CompletableFuture.runAsync(() -> {
            String sql = "INSERT INTO ah_transactions (id, listing_id, buyer_id, seller_id, price, type, timestamp) VALUES (?,?,?,?,?,?,?)";
            try (Connection connection = getConnection();
                 PreparedStatement statement = connection.prepareStatement(sql)) {
                // Each call gets a fresh random id, so repeated transactions for the same listing
                // become separate rows.
                statement.setString(1, UUID.randomUUID().toString());
                statement.setString(2, listingId.toString());
                // Only buyerId may be null. A null listingId or sellerId throws inside the task,
                // and the future then completes exceptionally.
                statement.setString(3, buyerId != null ? buyerId.toString() : null);
                statement.setString(4, sellerId.toString());
                statement.setDouble(5, price);
                statement.setString(6, type);
                // The timestamp is taken when the task runs on the executor, which can be later
                // than when saveTransaction was called.
                statement.setLong(7, System.currentTimeMillis());
                statement.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to save transaction: " + e.getMessage());
            }
        }, executor);
    }

    public void close() {
        // shutdown() lets tasks already queued finish but does not wait for them, so close() can
        // return before pending saves are written.
        executor.shutdown();
    }
}
