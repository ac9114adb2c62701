// Stand-in for the androidx databinding runtime (not served by any registry): the component handed to bindings.
package androidx.databinding;

public interface DataBindingComponent {
}
