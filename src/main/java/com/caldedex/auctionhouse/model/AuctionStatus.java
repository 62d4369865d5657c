/*
 * The values a listing's status field can hold.
 */
package com.caldedex.auctionhouse.model;

public enum AuctionStatus {
    ACTIVE, SOLD, EXPIRED, CANCELLED
}
