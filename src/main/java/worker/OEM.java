/*
 * Proxies a native configuration record of eighteen fields, seventeen strings and one long,
 * SDKOnly, each with a native getter and setter. The public constructor creates the record through
 * __NewOEM, and the package-private one adopts an existing reference number. Fields are then
 * filled by the setters and read back by the getters. Equality, hashing and toString all walk the
 * same eighteen getters in one fixed order, which differs from the declaration order.
 */
package worker;

import go.Seq;

import java.util.Arrays;

public final class OEM implements Seq.Proxy {
    static {
        Worker.touch();
    }

    /**
     * Identifies the native record. All field values live on the native side, so every getter call
     * below crosses into native code rather than reading a Java field.
     */
    private final int refnum;

    /**
     * Raises the native reference count before handing the number out, so the record stays alive
     * while another native call holds it.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public OEM() { this.refnum = __NewOEM(); Seq.trackGoRef(refnum, this); }

    /**
     * Adopts a reference number that already exists on the native side instead of creating a new
     * record, and still registers it with Seq.
     */
    OEM(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewOEM();

    public final native String getAppIDPrefixes();

    public final native String getAppIDs();

    public final native String getBuild();

    public final native String getCID();

    public final native String getCName();

    public final native String getCNameEN();

    public final native String getCentralAlg();

    public final native String getCentralKey();

    public final native String getCentralURL();

    public final native String getCloudKey();

    public final native String getCloudUrl();

    public final native String getRegistryAlg();

    public final native String getRegistryKey();

    public final native String getRepoAlg();

    public final native String getRepoKey();

    /**
     * SDKOnly is the one non-string field; equals compares it with ==, so no null case arises for
     * it.
     */
    public final native long getSDKOnly();

    public final native String getSecureStoreAlg();

    public final native String getSecureStoreKey();

    public final native void setAppIDPrefixes(String v);

    public final native void setAppIDs(String v);

    public final native void setBuild(String v);

    public final native void setCID(String v);

    public final native void setCName(String v);

    public final native void setCNameEN(String v);

    public final native void setCentralAlg(String v);

    public final native void setCentralKey(String v);

    public final native void setCentralURL(String v);

    public final native void setCloudKey(String v);

    public final native void setCloudUrl(String v);

    public final native void setRegistryAlg(String v);

    public final native void setRegistryKey(String v);

    public final native void setRepoAlg(String v);

    public final native void setRepoKey(String v);

    public final native void setSDKOnly(long v);

    public final native void setSecureStoreAlg(String v);

    public final native void setSecureStoreKey(String v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof OEM)) {
            return false;
        }
        OEM that = (OEM) (o);
        // Checks the seventeen string fields null-safely, then SDKOnly by value, stopping at the
        // first mismatch. A full match costs between 36 and 53 native getter calls. A null string
        // field takes two calls, one per side, and a non-null one takes three, because this side's
        // getter runs twice. SDKOnly adds two more.
        return ((getBuild() == null) ? (that.getBuild() == null) : getBuild().equals(that.getBuild())) && ((getCID() == null) ? (that.getCID() == null) : getCID().equals(that.getCID())) && ((getCName() == null) ? (that.getCName() == null) : getCName().equals(that.getCName())) && ((getCNameEN() == null) ? (that.getCNameEN() == null) : getCNameEN().equals(that.getCNameEN())) && ((getCentralURL() == null) ? (that.getCentralURL() == null) : getCentralURL().equals(that.getCentralURL())) && ((getCloudUrl() == null) ? (that.getCloudUrl() == null) : getCloudUrl().equals(that.getCloudUrl())) && ((getCloudKey() == null) ? (that.getCloudKey() == null) : getCloudKey().equals(that.getCloudKey())) && ((getSecureStoreAlg() == null) ? (that.getSecureStoreAlg() == null) : getSecureStoreAlg().equals(that.getSecureStoreAlg())) && ((getSecureStoreKey() == null) ? (that.getSecureStoreKey() == null) : getSecureStoreKey().equals(that.getSecureStoreKey())) && ((getRegistryAlg() == null) ? (that.getRegistryAlg() == null) : getRegistryAlg().equals(that.getRegistryAlg())) && ((getRegistryKey() == null) ? (that.getRegistryKey() == null) : getRegistryKey().equals(that.getRegistryKey())) && ((getCentralAlg() == null) ? (that.getCentralAlg() == null) : getCentralAlg().equals(that.getCentralAlg())) && ((getCentralKey() == null) ? (that.getCentralKey() == null) : getCentralKey().equals(that.getCentralKey())) && ((getRepoAlg() == null) ? (that.getRepoAlg() == null) : getRepoAlg().equals(that.getRepoAlg())) && ((getRepoKey() == null) ? (that.getRepoKey() == null) : getRepoKey().equals(that.getRepoKey())) && ((getAppIDPrefixes() == null) ? (that.getAppIDPrefixes() == null) : getAppIDPrefixes().equals(that.getAppIDPrefixes())) && ((getAppIDs() == null) ? (that.getAppIDs() == null) : getAppIDs().equals(that.getAppIDs())) && getSDKOnly() == that.getSDKOnly();
    }

    @Override public int hashCode() {
        // Uses the same eighteen values in the same order as equals, with SDKOnly boxed into a
        // Long inside the array, so records that compare equal produce equal hashes.
        return Arrays.hashCode(new Object[] {getBuild(), getCID(), getCName(), getCNameEN(), getCentralURL(), getCloudUrl(), getCloudKey(), getSecureStoreAlg(), getSecureStoreKey(), getRegistryAlg(), getRegistryKey(), getCentralAlg(), getCentralKey(), getRepoAlg(), getRepoKey(), getAppIDPrefixes(), getAppIDs(), getSDKOnly()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("OEM").append("{");
        // Prints each field as Name:value followed by a comma, with null shown as the text null,
        // so a fresh record might read OEM{Build:null,CID:null,...,SDKOnly:0,}.
        b.append("Build:").append(getBuild()).append(",");
        b.append("CID:").append(getCID()).append(",");
        b.append("CName:").append(getCName()).append(",");
        b.append("CNameEN:").append(getCNameEN()).append(",");
        b.append("CentralURL:").append(getCentralURL()).append(",");
        b.append("CloudUrl:").append(getCloudUrl()).append(",");
        b.append("CloudKey:").append(getCloudKey()).append(",");
        b.append("SecureStoreAlg:").append(getSecureStoreAlg()).append(",");
        b.append("SecureStoreKey:").append(getSecureStoreKey()).append(",");
        b.append("RegistryAlg:").append(getRegistryAlg()).append(",");
        b.append("RegistryKey:").append(getRegistryKey()).append(",");
        b.append("CentralAlg:").append(getCentralAlg()).append(",");
        b.append("CentralKey:").append(getCentralKey()).append(",");
        b.append("RepoAlg:").append(getRepoAlg()).append(",");
        b.append("RepoKey:").append(getRepoKey()).append(",");
        b.append("AppIDPrefixes:").append(getAppIDPrefixes()).append(",");
        b.append("AppIDs:").append(getAppIDs()).append(",");
        b.append("SDKOnly:").append(getSDKOnly()).append(",");
        return b.append("}").toString();
    }
}
