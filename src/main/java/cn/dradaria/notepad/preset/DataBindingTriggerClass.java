/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package cn.dradaria.notepad.preset;

public class DataBindingTriggerClass {
}
