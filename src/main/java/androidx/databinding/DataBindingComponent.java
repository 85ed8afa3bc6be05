package androidx.databinding;

/**
 * The data binding compiler normally generates this interface in the app (one getter per class
 * with instance binding adapters). This app has no such adapters, so it is empty.
 */
public interface DataBindingComponent {
}
