/*
 * Plain mutable holder with public fields and no logic; type and price stay 0 until they are set.
 */
package org.cocos2dx.cpp;

/**
 * A completed Play purchase as ITIWInappPurchase stores it for TenjinManager.sendIAPEvent.
 */
public class PurchaseValidationParams
{
    public String productId;
    public String signature;
    public String originalJson;
    public String currency;
    public int type;
    public double price;
}
