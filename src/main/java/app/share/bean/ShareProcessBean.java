/*
 * Holds identity data for one shared process in public fields that callers set directly, and
 * prints them as one line.
 */
package app.share.bean;

public final class ShareProcessBean {
    public int idc;
    public String uuid;
    public long uid;
    public String pkgName;
    public String appKey;
    public int sdkVersion;
    public long uuidCreateTime;

    public ShareProcessBean(ShareProcessCreator creator) {
        // idc starts at -1 rather than 0, and the other fields keep Java defaults until assigned.
        this.idc = -1;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // String fields go inside single quotes, so a null value prints as 'null'.
        sb.append("SharePrcocessBean{idc=").append(this.idc).append(", uuid='").append(this.uuid).append('\'').append(", uid=").append(this.uid).append(", pkgname='").append(this.pkgName).append('\'').append(", appkey='").append(this.appKey).append('\'').append(", sdkVersion=").append(this.sdkVersion).append(", uuidCreateTime=").append(this.uuidCreateTime).append('}');
        return sb.toString();
    }
}
