/*
 * Exposes one SharedValue instance, created when the interface initializes.
 */
package unnamed;

public interface Shared {
    SharedValue INSTANCE = new SharedValue();
}
