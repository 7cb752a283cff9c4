/*
 * Plain holder for one topup's data, with a getter and setter per field that store and return
 * values unchanged. The game's order fields and the purchase fields are filled at different steps,
 * so a Payment can exist with only some fields set and the rest null.
 */
package com.garvitia.android.model;

/**
 * One topup: the game's order data and, once bought, the Play Billing purchase.
 */
public class Payment {

    private String vendorId;
    private String userId;
    /**
     * Two order ids are kept: gameOrderId from the game's order data and orderId beside the
     * purchase token and date.
     */
    private String gameOrderId;
    private String serverId;
    private String serverName;
    /**
     * Character level is held as a string, not a number, so it is stored and passed on exactly as
     * given.
     */
    private String characterLevel;
    private String characterId;
    private String inGameName;
    private String goodsId;
    private String goodsName;
    /**
     * Custom parameters are one opaque string; this class neither parses nor checks it.
     */
    private String customParameters;
    /**
     * SKU of the item, the kind of value GoogleWalletManager.initiatePurchaseFlow takes.
     */
    private String sku;
    private String orderId;
    private String purchaseToken;
    /**
     * Purchase date is kept as a string in whatever format the setter receives.
     */
    private String purchaseDate;

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String aVendorId) {
        vendorId = aVendorId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String aUserId) {
        userId = aUserId;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String aGameOrderId) {
        gameOrderId = aGameOrderId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String aServerId) {
        serverId = aServerId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String aServerName) {
        serverName = aServerName;
    }

    public String getCharacterLevel() {
        return characterLevel;
    }

    public void setCharacterLevel(String aCharacterLevel) {
        characterLevel = aCharacterLevel;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String aCharacterId) {
        characterId = aCharacterId;
    }

    public String getInGameName() {
        return inGameName;
    }

    public void setInGameName(String aInGameName) {
        inGameName = aInGameName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String aGoodsId) {
        goodsId = aGoodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String aGoodsName) {
        goodsName = aGoodsName;
    }

    public String getCustomParameters() {
        return customParameters;
    }

    public void setCustomParameters(String aCustomParameters) {
        customParameters = aCustomParameters;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String aSku) {
        sku = aSku;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String aOrderId) {
        orderId = aOrderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String aPurchaseToken) {
        purchaseToken = aPurchaseToken;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String aPurchaseDate) {
        purchaseDate = aPurchaseDate;
    }
}
