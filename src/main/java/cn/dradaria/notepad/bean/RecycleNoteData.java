/*
 * Groups recycle-bin children under one deletion-date heading for an expandable list, and keeps
 * the heading text and a remaining-days label with them. The same internal list backs both
 * getChildrenList and getChildren. setChildrenList replaces the list's contents rather than the
 * list object, so references handed out earlier see later replacements.
 */
package cn.dradaria.notepad.bean;

import cn.dradaria.notepad.SysApplication;
import cn.dradaria.notepad.cloud.recyclebin.ChildItemInfo;
import cn.dradaria.notepad.expandable.Expandable;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.repository.CloudRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class RecycleNoteData implements Expandable<ChildItemInfo> {
    private final List<ChildItemInfo> childrenList = new ArrayList<>();
    private String deleteDateName = "";
    private String remainingDates = "";

    public void setChildrenList(List<ChildItemInfo> info) {
        // A null argument is ignored and the current children stay in place; otherwise the list is
        // cleared and refilled.
        if (info != null) {
            childrenList.clear();
            childrenList.addAll(info);
        }
    }

    public String getDeleteDateName() {
        return deleteDateName;
    }

    public void setDeleteDateName(String year) {
        this.deleteDateName = year;
    }

    public List<ChildItemInfo> getChildrenList() {
        return childrenList;
    }

    public String getRemainingDates() {
        return remainingDates;
    }

    public void setRemainingDates(String remainingDates) {
        this.remainingDates = remainingDates;
    }

    /**
     * Builds the label from the recycle_left_N_day string resource and fills in the day count.
     */
    public void setRemainingDates(int remainingDays) {
        this.remainingDates = SysApplication.getInstance()
                .getString(R.string.recycle_left_N_day, remainingDays);
    }

    @Override
    public List<ChildItemInfo> getChildren() {
        return childrenList;
    }

    /**
     * For each child whose server id is in the set, passes that child to
     * CloudRepository.deleteDownload; children without a match are skipped.
     */
    public void removeChildren(HashSet<Long> serverIdSet) {
        Iterator<ChildItemInfo> iterator = childrenList.iterator();
        ChildItemInfo info = null;
        while (iterator.hasNext()) {
            info = iterator.next();
            if (serverIdSet.contains(Long.valueOf(info.getmServerId()))) {
                CloudRepository.deleteDownload(info);
            }
        }
    }

    public String toString() {
        return "RecycleNoteData{" +
                "childrenListSize=" + childrenList.size() +
                ", dateName='" + deleteDateName + '\'' +
                '}';
    }
}
