// Stand-in for the Qiyu customer-service SDK; plain, no customer service.
package com.qiyukf.unicorn.api.event.entry;

public class ConnectionStaffResultEntry {
    private int code;
    private int staffType;
    private int connectResult;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public int getStaffType() { return staffType; }
    public void setStaffType(int staffType) { this.staffType = staffType; }
    public int getConnectResult() { return connectResult; }
    public void setConnectResult(int connectResult) { this.connectResult = connectResult; }
}
