/*
 * Declares primitive reads and writes at raw offsets inside objects, and holds the Unsafe instance
 * that subclasses use for them. The getters take the offset before the object, while the putters
 * take the object first.
 */
package unnamed;

import sun.misc.Unsafe;

/** Reads and writes primitives at raw offsets inside objects. */
public abstract class UnsafeAccessorBase {
    public final Unsafe unsafe;

    public UnsafeAccessorBase(Unsafe unsafe) {
        this.unsafe = unsafe;
    }

    public abstract double getDouble(long offset, Object object);

    public abstract float getFloat(long offset, Object object);

    public abstract boolean getBoolean(long offset, Object object);

    public abstract void putBoolean(Object object, long offset, boolean value);

    public abstract void putByte(Object object, long offset, byte value);

    public abstract void putDouble(Object object, long offset, double value);

    public abstract void putFloat(Object object, long offset, float value);
}
