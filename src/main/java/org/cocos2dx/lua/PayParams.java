/*
 * Holds the fields of one purchase request and fills them from a JSON string in parsePayParams,
 * which checks each key with has() and passes its value to the matching setter. Keys that are
 * absent leave Java defaults, null for strings and 0 for ints, so callers must handle both. If the
 * JSON library throws, parsing stops at that key and the stack trace is printed. The object is
 * still returned, with whatever fields were set before the failure.
 */
package org.cocos2dx.lua;

import app.json.JsonException;
import app.json.JsonObject;

/** 支付参数 */
public class PayParams {

  /**
   * Copied as a string from the "auth_url" key; null when the key is absent.
   */
  public String auth_url;

  /** 商品购买数量 */
  public int buyNum;
  /**
   * Read with getInt from the "coinNum" key; stays 0 when the key is absent.
   */
  public int coinNum;
  public String extension;
  public String orderId;
  /** 商品价格 */
  public int price;
  /** 商品描述 */
  public String productDesc;
  /** 商品id */
  public String productId;
  /** 商品名称 */
  public String productName;
  /**
   * Read with getInt from the "ratio" key; a missing key also leaves 0, so it cannot be told apart
   * from an explicit 0.
   */
  public int ratio;
  /** 当前游戏玩家角色id */
  public String roleId;

  /** 当前游戏玩家等级 */
  public int roleLevel;

  /** 当前游戏玩家名称 */
  public String roleName;
  /** 当前游戏区服id */
  public String serverId;
  /** 当前游戏区服名称 */
  public String serverName;
  /**
   * Kept as a string rather than a number because it is read with getString from "timestamp".
   */
  public String timestamp;

  /**
   * Both union and vip are read with getString from keys of the same name; each stays null when
   * its key is absent.
   */
  public String union;
  public String vip;

  /**
   * Never returns null, because the PayParams is created before parsing. Unparsable input
   * therefore yields an object with every field at its default. For example,
   * {"price":600,"buyNum":2} yields price 600 and buyNum 2, with every string null.
   */
  public static PayParams parsePayParams(String params) {
    PayParams pay = new PayParams();
    try {
      // The whole string is parsed here, so malformed JSON jumps straight to the catch before any
      // field is set.
      JsonObject jsonObject = new JsonObject(params);
      if (jsonObject.has("extension")) {
        // orderId is taken from the "extension" key, and no "orderId" key is read. As a result,
        // orderId and extension end up holding the same value.
        pay.setOrderId(jsonObject.getString("extension"));
      }
      if (jsonObject.has("productId")) {
        pay.setProductId(jsonObject.getString("productId"));
      }
      if (jsonObject.has("productName")) {
        pay.setProductName(jsonObject.getString("productName"));
      }
      if (jsonObject.has("productDesc")) {
        pay.setProductDesc(jsonObject.getString("productDesc"));
      }
      if (jsonObject.has("price")) {
        pay.setPrice(jsonObject.getInt("price"));
      }
      if (jsonObject.has("ratio")) {
        pay.setRatio(jsonObject.getInt("ratio"));
      }
      if (jsonObject.has("buyNum")) {
        pay.setBuyNum(jsonObject.getInt("buyNum"));
      }
      if (jsonObject.has("coinNum")) {
        pay.setCoinNum(jsonObject.getInt("coinNum"));
      }
      if (jsonObject.has("serverId")) {
        pay.setServerId(jsonObject.getString("serverId"));
      }
      if (jsonObject.has("serverName")) {
        pay.setServerName(jsonObject.getString("serverName"));
      }
      if (jsonObject.has("roleId")) {
        pay.setRoleId(jsonObject.getString("roleId"));
      }
      if (jsonObject.has("roleName")) {
        pay.setRoleName(jsonObject.getString("roleName"));
      }
      if (jsonObject.has("roleLevel")) {
        pay.setRoleLevel(jsonObject.getInt("roleLevel"));
      }
      if (jsonObject.has("vip")) {
        pay.setVip(jsonObject.getString("vip"));
      }
      if (jsonObject.has("union")) {
        pay.setUnion(jsonObject.getString("union"));
      }
      // This second read of "extension" fills the extension field itself.
      if (jsonObject.has("extension")) {
        pay.setExtension(jsonObject.getString("extension"));
      }

      if (jsonObject.has("auth_url")) {
        pay.setAuth_url(jsonObject.getString("auth_url"));
      }
      if (jsonObject.has("timestamp")) {
        pay.setTimestamp(jsonObject.getString("timestamp"));
      }
    } catch (JsonException e) {
      e.printStackTrace();
    }
    // Reached both after full success and after a caught JsonException.
    return pay;
  }

  /**
   * The fields are public, so code can bypass these accessors, which add no checks or conversion.
   */
  public String getAuth_url() {
    return auth_url;
  }

  public int getBuyNum() {
    return buyNum;
  }

  public int getCoinNum() {
    return coinNum;
  }

  public String getExtension() {
    return extension;
  }

  public String getOrderId() {
    return orderId;
  }

  public int getPrice() {
    return price;
  }

  public String getProductDesc() {
    return productDesc;
  }

  public String getProductId() {
    return productId;
  }

  public String getProductName() {
    return productName;
  }

  public int getRatio() {
    return ratio;
  }

  public String getRoleId() {
    return roleId;
  }

  public int getRoleLevel() {
    return roleLevel;
  }

  public String getRoleName() {
    return roleName;
  }

  public String getServerId() {
    return serverId;
  }

  public String getServerName() {
    return serverName;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public String getUnion() {
    return union;
  }

  public String getVip() {
    return vip;
  }

  public void setAuth_url(String auth_url) {
    this.auth_url = auth_url;
  }

  public void setBuyNum(int buyNum) {
    this.buyNum = buyNum;
  }

  public void setCoinNum(int coinNum) {
    this.coinNum = coinNum;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public void setProductDesc(String productDesc) {
    this.productDesc = productDesc;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public void setRatio(int ratio) {
    this.ratio = ratio;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public void setRoleLevel(int roleLevel) {
    this.roleLevel = roleLevel;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public void setServerId(String serverId) {
    this.serverId = serverId;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public void setUnion(String union) {
    this.union = union;
  }

  public void setVip(String vip) {
    this.vip = vip;
  }
}
