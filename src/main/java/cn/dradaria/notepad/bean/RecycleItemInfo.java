/*
 * Holds a recycle-bin entry's server id together with its group and child positions as plain
 * public fields, and prints all three through toString for logging.
 */
package cn.dradaria.notepad.bean;

public class RecycleItemInfo {
    public long serverId;
    public int groupPos;
    public int childPos;

    public RecycleItemInfo() {
    }

    public RecycleItemInfo(long serverID, int groupPos, int childPos) {
        this.serverId = serverID;
        this.groupPos = groupPos;
        this.childPos = childPos;
    }

    @Override
    public String toString() {
        return "RecycleItemInfo{" +
                "serverId='" + serverId + '\'' +
                ", groupPos=" + groupPos +
                ", childPos=" + childPos +
                '}';
    }

}
