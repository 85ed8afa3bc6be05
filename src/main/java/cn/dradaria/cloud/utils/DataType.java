/*
 * Declares five value types; their declaration order fixes each ordinal() value.
 */
package cn.dradaria.cloud.utils;

/**
 * Value type of a field mapped between a local column and a server JSON key.
 */
public enum DataType {
    String,
    Integer,
    Long,
    Boolean,
    Binary
}
