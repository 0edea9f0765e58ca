/*
 * Proxies a native event carrying five string fields, Command, ID, Name, Module and Path, each
 * with a native getter and setter. Its Context is reached through contextGet. Equality, hashing
 * and toString all read the five fields in the same order, so events with equal fields compare and
 * hash alike.
 */
package worker;

import go.Seq;

import java.util.Arrays;

public final class Event implements Seq.Proxy {
    static {
        Worker.touch();
    }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    Event(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public Event() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    /**
     * Returns a Context proxy from native code; it is not one of the compared fields.
     */
    public native Context contextGet();

    public final native String getCommand();

    public final native String getID();

    public final native String getModule();

    public final native String getName();

    public final native String getPath();

    public final native void setCommand(String v);

    public final native void setID(String v);

    public final native void setModule(String v);

    public final native void setName(String v);

    public final native void setPath(String v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Event)) {
            return false;
        }
        Event that = (Event) (o);
        // Compares fields in turn and stops at the first mismatch, so a differing Command skips
        // the later native getter calls. A null field matches only null.
        return ((getCommand() == null) ? (that.getCommand() == null) : getCommand().equals(that.getCommand())) && ((getID() == null) ? (that.getID() == null) : getID().equals(that.getID())) && ((getName() == null) ? (that.getName() == null) : getName().equals(that.getName())) && ((getModule() == null) ? (that.getModule() == null) : getModule().equals(that.getModule())) && ((getPath() == null) ? (that.getPath() == null) : getPath().equals(that.getPath()));
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {getCommand(), getID(), getName(), getModule(), getPath()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Event").append("{");
        b.append("Command:").append(getCommand()).append(",");
        b.append("ID:").append(getID()).append(",");
        b.append("Name:").append(getName()).append(",");
        b.append("Module:").append(getModule()).append(",");
        // Each field ends with a comma. For example, Command open and ID 7 with the rest null
        // print as Event{Command:open,ID:7,Name:null,Module:null,Path:null,}.
        b.append("Path:").append(getPath()).append(",");
        return b.append("}").toString();
    }
}
