/*
 * Group with a child list: every default method delegates to getChildren, so implementers supply
 * only that list, and it must be mutable for the add and remove methods.
 */
package cn.dradaria.notepad.expandable;

import java.util.List;

public interface Expandable<C> {
    List<C> getChildren();

    default int size(){
        return getChildren().size();
    }

    default C getChild(int childPosition){
        return getChildren().get(childPosition);
    }

    default void addChild(C child){
        getChildren().add(child);
    }

    default void addChild(int childIndex, C child){
        getChildren().add(childIndex,child);
    }

    default C removeAt(int childIndex){
        return getChildren().remove(childIndex);
    }
}
