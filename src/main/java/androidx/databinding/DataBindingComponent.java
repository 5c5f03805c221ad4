package androidx.databinding;

/**
 * The component interface that the data-binding compiler generates into an app that uses data
 * binding (databinding-runtime refers to it but does not ship it). The app declares no binding
 * adapters, so it has no members; bindings receive it as DataBindingUtil's default component.
 */
public interface DataBindingComponent {
}
