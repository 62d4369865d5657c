/*
 * A listing's kind; the browse menu picks its auction lore template only for AUCTION.
 */
package com.caldedex.auctionhouse.model;

public enum AuctionType {
    BUY_NOW, AUCTION
}
