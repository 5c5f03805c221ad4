package androidx.databinding;

/**
 * The mapper DataBindingUtil loads (the data-binding compiler generates it into an app that uses
 * data binding; databinding-runtime refers to it but does not ship it): joins the app's own
 * com.dalsanix.anywhereworks.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dalsanix.anywhereworks.DataBinderMapperImpl());
    }
}
