package com.dorravio.unaerobic.shop;

/**
 * Carries no data; subscribers read ShopService.INST.getShopItems() again.
 */
public class ShopListUpdatedEvent {
    // posted on the bus once the shop list has been reloaded
}
