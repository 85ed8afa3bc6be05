/*
 * Stand-in for cn.dradaria.soundrecorder.encode.AMRNBEncoder of the vendor sound recorder
 * library, written from its callers in this project: the recorder only keeps a field of this type.
 */
package cn.dradaria.soundrecorder.encode;

/**
 * AMR-NB encoder (only the type is used).
 */
public class AMRNBEncoder {
    public AMRNBEncoder() {
    }
}
