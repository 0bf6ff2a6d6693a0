// Stand-in for the Qiyu customer-service SDK; plain, no customer service.
package com.qiyukf.unicorn.api.event.entry;

public class RequestStaffEntry {
    private String shopId;
    private int scene;

    public String getShopId() { return shopId; }
    public void setShopId(String shopId) { this.shopId = shopId; }
    public int getScene() { return scene; }
    public void setScene(int scene) { this.scene = scene; }

    @Override
    public String toString() {
        return "RequestStaffEntry{shopId=" + shopId + ", scene=" + scene + "}";
    }
}
