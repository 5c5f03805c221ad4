package androidx.databinding;

/**
 * The mapper that the data-binding compiler generates into an app and DataBindingUtil loads by this
 * name (databinding-runtime refers to it but does not ship it): it hands every layout to the app's
 * own mapper, com.dalsanix.anywhereworks.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dalsanix.anywhereworks.DataBinderMapperImpl());
    }
}
