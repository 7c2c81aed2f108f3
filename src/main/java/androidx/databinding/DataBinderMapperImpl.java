package androidx.databinding;

/**
 * The mapper that the data binding compiler generates for an app: DataBindingUtil loads it by
 * this name and asks it for the app's binding classes.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dormeren.smartms.DataBinderMapperImpl());
    }
}
