// Stand-in for the Tencent IM SDK: in-memory SDK and server for this project.
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];
    private byte[] ext = new byte[0];
    private String desc = "";

    public void setData(byte[] data) { this.data = data; }
    public byte[] getData() { return data; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getDesc() { return desc; }
    public void setExt(byte[] ext) { this.ext = ext; }
    public byte[] getExt() { return ext; }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }
}
