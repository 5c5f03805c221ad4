package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: the app's own mapper
 * (com.dalsanix.anywhereworks.DataBinderMapperImpl), as the data-binding compiler would write it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dalsanix.anywhereworks.DataBinderMapperImpl());
    }
}
