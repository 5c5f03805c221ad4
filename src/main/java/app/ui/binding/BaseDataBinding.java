package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The views of header_layout_with_save_btn, a screen header with a back button, a title and an
 * action button (such as "Save"). ListItemDataBinding is the binding DataBinderMapperImpl creates
 * for that layout; screens that include the header hold it as this type.
 */
public abstract class BaseDataBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView headerBackButton;

    @NonNull
    public final LatoTextView headerTitle;

    @NonNull
    public final LatoTextView headerActionButton;

    protected BaseDataBinding(
            @NonNull View rootView,
            @NonNull AppCompatImageView headerBackButton,
            @NonNull LatoTextView headerTitle,
            @NonNull LatoTextView headerActionButton,
            @Nullable DataBindingComponent bindingComponent) {
        super(bindingComponent, rootView, 0);
        this.headerBackButton = headerBackButton;
        this.headerTitle = headerTitle;
        this.headerActionButton = headerActionButton;
    }

    /**
     * Binds an inflated header (the root tagged "layout/header_layout_with_save_btn_0") through the
     * app's DataBinderMapper, as a generated binding's bind does.
     */
    @NonNull
    public static BaseDataBinding bind(@NonNull View view) {
        return (BaseDataBinding) bind(DataBindingUtil.getDefaultComponent(), view,
                R.layout.header_layout_with_save_btn);
    }
}
