/*
 * Adds the app's own mapper when constructed, so binding lookups made through this merged mapper
 * can reach it.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil instantiates by name; the data binding compiler normally writes it.
 * It hands lookups on to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new cn.dradaria.notepad.preset.DataBinderMapperImpl());
    }
}
