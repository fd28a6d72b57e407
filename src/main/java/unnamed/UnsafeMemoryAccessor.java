/*
 * Reads and writes primitive values at raw offsets inside an object through sun.misc.Unsafe.
 * Doubles and floats are stored as their long or int bit patterns. Byte and boolean access goes to
 * MemoryUtil's big- or little-endian helper, chosen on each call from IS_BIG_ENDIAN. Getters take
 * (offset, object) while putters take (object, offset), so argument order differs by direction.
 */
package unnamed;

import sun.misc.Unsafe;

public final class UnsafeMemoryAccessor extends UnsafeAccessorBase {
    public UnsafeMemoryAccessor(Unsafe unsafe) {
        super(unsafe);
    }

    @Override
    public final double getDouble(long index, Object object) {
        // This reinterprets the stored bits and does no numeric conversion, so a slot holding the
        // long 1 reads back as Double.MIN_VALUE, not 1.0.
        return Double.longBitsToDouble(unsafe.getLong(object, index));
    }

    @Override
    public final float getFloat(long index, Object object) {
        return Float.intBitsToFloat(unsafe.getInt(object, index));
    }

    @Override
    public final void putBoolean(Object object, long index, boolean bool) {
        if (MemoryUtil.IS_BIG_ENDIAN) {
            // A boolean is stored as a single byte, 1 for true and 0 for false.
            MemoryUtil.putByteBigEndian(object, index, bool ? (byte) 1 : (byte) 0);
        } else {
            MemoryUtil.putByteLittleEndian(object, index, bool ? (byte) 1 : (byte) 0);
        }
    }

    @Override
    public final void putByte(Object object, long index, byte value) {
        if (MemoryUtil.IS_BIG_ENDIAN) {
            MemoryUtil.putByteBigEndian(object, index, value);
        } else {
            MemoryUtil.putByteLittleEndian(object, index, value);
        }
    }

    @Override
    public final void putDouble(Object object, long offset, double value) {
        // doubleToLongBits turns every NaN into the one canonical NaN pattern, so a NaN payload is
        // not kept on write.
        unsafe.putLong(object, offset, Double.doubleToLongBits(value));
    }

    @Override
    public final void putFloat(Object object, long offset, float value) {
        // floatToIntBits likewise turns every NaN into the canonical float NaN before the int is
        // stored.
        unsafe.putInt(object, offset, Float.floatToIntBits(value));
    }

    @Override
    public final boolean getBoolean(long index, Object object) {
        return MemoryUtil.IS_BIG_ENDIAN ? MemoryUtil.getBooleanBigEndian(index, object) : MemoryUtil.getBooleanLittleEndian(index, object);
    }

}
