// What a data binding build generates: the component that binding adapters would come from.
// The app's layouts use no binding adapters, so it has no members.
package android.databinding;

/**
 * DataBinderMapper hands it unchanged to the MainBinding constructor.
 */
public interface DataBindingComponent {
}
