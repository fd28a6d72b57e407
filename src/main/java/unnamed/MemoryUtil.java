/*
 * Reads and writes single bytes inside objects through the aligned 4-byte int that contains them.
 * The public methods pick a bit shift for the byte's position under big- or little-endian
 * numbering. The private helpers then change or extract the eight bits at that shift.
 */
package unnamed;

import java.lang.reflect.Field;
import java.nio.ByteOrder;

import sun.misc.Unsafe;

/**
 * Byte access at raw offsets through the aligned 4-byte int that holds the byte; where the byte
 * sits in that int follows the byte order.
 */
public abstract class MemoryUtil {
    public static final boolean IS_BIG_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    private static final Unsafe UNSAFE = unsafe();

    private static Unsafe unsafe() {
        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            return (Unsafe) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void putByteBigEndian(Object object, long offset, byte value) {
        // Example: offset 5 gives ~5 & 3 = 2, so the shift is 16, the second byte from the top;
        // the little-endian variant uses 5 & 3 = 1, so the shift is 8.
        putByte(object, offset, value, (~(int) offset & 3) << 3);
    }

    public static void putByteLittleEndian(Object object, long offset, byte value) {
        putByte(object, offset, value, ((int) offset & 3) << 3);
    }

    public static boolean getBooleanBigEndian(long offset, Object object) {
        return getByte(object, offset, (~(int) offset & 3) << 3) != 0;
    }

    public static boolean getBooleanLittleEndian(long offset, Object object) {
        return getByte(object, offset, ((int) offset & 3) << 3) != 0;
    }

    private static void putByte(Object object, long offset, byte value, int shift) {
        long aligned = offset & ~3L;
        int word = UNSAFE.getInt(object, aligned);
        // Clears the eight bits at the shift, then ORs in the value masked to 0..255, so the sign
        // bits of a negative byte do not spill into the neighbouring bytes.
        UNSAFE.putInt(object, aligned, (word & ~(0xff << shift)) | ((value & 0xff) << shift));
    }

    private static byte getByte(Object object, long offset, int shift) {
        return (byte) (UNSAFE.getInt(object, offset & ~3L) >>> shift);
    }
}
