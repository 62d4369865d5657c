/*
 * The orders the browse menu offers; its sort button steps through them in this order and wraps
 * back to NEWEST.
 */
package com.caldedex.auctionhouse.model;

public enum SortType {
    NEWEST, OLDEST, LOWEST_PRICE, HIGHEST_PRICE, ENDING_SOON
}
