package com.welvavan.cooperationproducer.data;

/**
 * Keeps the slot of a partner game in a result list until the partner's games arrive.
 */
public class PlaceholderGameInfo {
}
