/*
 * Copies a BufferedImage to the Windows clipboard as a 24-bit device-independent bitmap, reaching
 * JNA only through reflection so nothing here links against it directly. The public entry first
 * checks the OS name and whether the JNA Win32 classes load. It then opens the clipboard, empties
 * it, and converts the image to header-plus-pixel bytes. Those bytes are copied into a moveable
 * global memory block, which is handed over with SetClipboardData. Nested finally blocks unlock
 * the block, free it unless the clipboard took it, and close the clipboard on every path after a
 * successful open.
 */
package Dralelio.Chompii.client;

import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WindowsClipboard {
    /**
     * Win32 clipboard format ids; only CF_DIB (8) is passed to SetClipboardData.
     */
    private static final int CF_DIB = 8;
    private static final int CF_BITMAP = 2;
    /**
     * GlobalAlloc flags, ORed to 0x2040: a moveable block, as clipboard data must be, filled with
     * zeros.
     */
    private static final int GMEM_MOVEABLE = 0x2000;
    private static final int GMEM_ZEROINIT = 0x0040;
    
    /**
     * Tri-state cache for isJNAAvailable: null means not yet probed, after which the first probe's
     * answer is reused.
     */
    private static Boolean jnaAvailable = null;

    /**
     * Returns true only when SetClipboardData reports success. It returns false off Windows,
     * without the JNA platform classes, when the clipboard cannot be opened, or when any exception
     * escapes the reflective calls, so callers see no exceptions.
     */
    public static boolean copyImageToClipboard(BufferedImage image) {
        String os = System.getProperty("os.name").toLowerCase();
        if (!os.contains("win")) {
            return false;
        }

        if (!isJNAAvailable()) {
            return false;
        }

        try {
            Class<?> user32Class = Class.forName("com.sun.jna.platform.win32.User32");
            Class<?> kernel32Class = Class.forName("com.sun.jna.platform.win32.Kernel32");
            Class<?> hwndClass = Class.forName("com.sun.jna.platform.win32.WinDef$HWND");
            Class<?> handleClass = Class.forName("com.sun.jna.platform.win32.WinNT$HANDLE");
            Class<?> pointerClass = Class.forName("com.sun.jna.Pointer");
            
            Object user32 = user32Class.getField("INSTANCE").get(null);
            Object kernel32 = kernel32Class.getField("INSTANCE").get(null);

            // Builds a NULL window handle from a constant pointer of 0 and unwraps it again, so
            // OpenClipboard is called with no owner window.
            Method createConstant = pointerClass.getMethod("createConstant", long.class);
            Object nullPointer = createConstant.invoke(null, 0L);
            
            Constructor<?> nullHwndConstructor = hwndClass.getConstructor(pointerClass);
            Object nullHwnd = nullHwndConstructor.newInstance(nullPointer);
            Method getNullPointer = hwndClass.getMethod("getPointer");
            Object nullHwndPtr = getNullPointer.invoke(nullHwnd);

            Boolean opened = false;
            Object user32Lib = null;
            Object closeClipboardFunc = null;
            // First attempt opens the clipboard through raw NativeLibrary and Function objects
            // using invokeInt; the CloseClipboard function is resolved first so later cleanup can
            // reuse it.
            try {
                Class<?> nativeLibraryClass = Class.forName("com.sun.jna.NativeLibrary");
                Method getInstance = nativeLibraryClass.getMethod("getInstance", String.class);
                user32Lib = getInstance.invoke(null, "user32");
                Method getFunction = nativeLibraryClass.getMethod("getFunction", String.class);
                closeClipboardFunc = getFunction.invoke(user32Lib, "CloseClipboard");
                Object openClipboardFunc = getFunction.invoke(user32Lib, "OpenClipboard");
                
                Class<?> functionClass = Class.forName("com.sun.jna.Function");
                Method invokeInt = functionClass.getMethod("invokeInt", Object[].class);
                
                // The outer Object[] is Method.invoke's varargs array, and the inner one becomes
                // the single Object[] argument of invokeInt; without the wrapping the handle
                // itself would be spread as the argument list.
                int result = (Integer) invokeInt.invoke(openClipboardFunc, new Object[]{new Object[]{nullHwndPtr}});
                // OpenClipboard returns a Win32 BOOL, so any nonzero value counts as opened.
                opened = (result != 0);
                
                if (!opened) {
                    if (result != 0 && closeClipboardFunc != null) {
                        invokeInt.invoke(closeClipboardFunc, new Object[]{new Object[0]});
                    }
                    return false;
                }
            } catch (NoSuchMethodException e1) {
                System.err.println("Albumize: invokeInt not found, trying invoke...");
                try {
                    Class<?> functionClass = Class.forName("com.sun.jna.Function");
                    Method invoke = functionClass.getMethod("invoke", Object[].class);
                    Class<?> nativeLibraryClass = Class.forName("com.sun.jna.NativeLibrary");
                    Method getInstance = nativeLibraryClass.getMethod("getInstance", String.class);
                    user32Lib = getInstance.invoke(null, "user32");
                    Method getFunction = nativeLibraryClass.getMethod("getFunction", String.class);
                    closeClipboardFunc = getFunction.invoke(user32Lib, "CloseClipboard");
                    Object openClipboardFunc = getFunction.invoke(user32Lib, "OpenClipboard");
                    
                    Object result = invoke.invoke(openClipboardFunc, new Object[]{new Object[]{nullHwndPtr}});
                    if (result != null) {
                        opened = ((Number) result).intValue() != 0;
                        System.err.println("Albumize: OpenClipboard returned: " + result + " (opened: " + opened + ")");
                        if (!opened && closeClipboardFunc != null) {
                            invoke.invoke(closeClipboardFunc, new Object[]{new Object[0]});
                        }
                    } else {
                        System.err.println("Albumize: OpenClipboard returned null");
                        opened = false;
                    }
                } catch (Exception e2) {
                    System.err.println("Albumize: invoke also failed: " + e2.getMessage());
                    e2.printStackTrace();
                }
            } catch (Exception e) {
                System.err.println("Albumize: Native function approach failed: " + e.getMessage());
                e.printStackTrace();
                
                if (closeClipboardFunc != null) {
                    try {
                        Class<?> functionClass = Class.forName("com.sun.jna.Function");
                        Method invokeInt = functionClass.getMethod("invokeInt", Object[].class);
                        invokeInt.invoke(closeClipboardFunc, new Object[]{new Object[0]});
                    } catch (Exception e3) {
                    }
                }
            }
            
            if (!opened) {
                return false;
            }

            // Everything from here runs with the clipboard open; the finally at the end closes it
            // on success, on each early return and on exceptions.
            try {
                Class<?> nativeLibraryClassForOps = Class.forName("com.sun.jna.NativeLibrary");
                Method getInstanceForOps = nativeLibraryClassForOps.getMethod("getInstance", String.class);
                // Reuses the user32 library object from the opening step when it was obtained,
                // otherwise looks it up again.
                Object user32LibForOps = user32Lib != null ? user32Lib : getInstanceForOps.invoke(null, "user32");
                Method getFunctionForOps = nativeLibraryClassForOps.getMethod("getFunction", String.class);
                Class<?> functionClassForOps = Class.forName("com.sun.jna.Function");
                Method invokeIntForOps = functionClassForOps.getMethod("invokeInt", Object[].class);

                Object emptyClipboardFunc = getFunctionForOps.invoke(user32LibForOps, "EmptyClipboard");
                invokeIntForOps.invoke(emptyClipboardFunc, new Object[]{new Object[0]});

                // The image is converted only after the clipboard is emptied; a null result still
                // passes through the finally, so the clipboard gets closed.
                byte[] dibData = convertImageToDIB(image);
                if (dibData == null) {
                    return false;
                }

                Class<?> nativeLibraryClassForKernel = Class.forName("com.sun.jna.NativeLibrary");
                Method getInstanceForKernel = nativeLibraryClassForKernel.getMethod("getInstance", String.class);
                Object kernel32Lib = getInstanceForKernel.invoke(null, "kernel32");
                Method getFunctionForKernel = nativeLibraryClassForKernel.getMethod("getFunction", String.class);
                Object globalAllocFunc = getFunctionForKernel.invoke(kernel32Lib, "GlobalAlloc");
                Class<?> functionClassForKernel = Class.forName("com.sun.jna.Function");
                Method invokePointer = functionClassForKernel.getMethod("invokePointer", Object[].class);

                // Allocates exactly the DIB's byte count; JNA yields null for a NULL return, which
                // means the allocation failed.
                Object hMemPointer = invokePointer.invoke(globalAllocFunc, new Object[]{new Object[]{GMEM_MOVEABLE | GMEM_ZEROINIT, dibData.length}});
                if (hMemPointer == null) {
                    // Reported error comes through the Kernel32 interface and reads as 0 if that
                    // call itself fails.
                    int error = getLastError(kernel32);
                    System.err.println("Albumize: GlobalAlloc failed (error: " + error + ")");
                    return false;
                }
                
                Class<?> handleClassForKernel = Class.forName("com.sun.jna.platform.win32.WinNT$HANDLE");
                Constructor<?> handleConstructor = handleClassForKernel.getConstructor(pointerClass);
                // Wraps the raw pointer in a WinNT.HANDLE so it can be compared with NULL_HANDLE
                // and passed to SetClipboardData.
                Object hMem = handleConstructor.newInstance(hMemPointer);

                try {
                    Class<?> winNTClass = Class.forName("com.sun.jna.platform.win32.WinNT");
                    Object nullHandle = winNTClass.getField("NULL_HANDLE").get(null);
                    if (hMem.equals(nullHandle)) {
                        return false;
                    }
                } catch (NoSuchFieldException e) {
                    if (hMem == null) {
                        return false;
                    }
                }

                // The finally of this block frees the memory unless ownership has passed to the
                // clipboard.
                try {
                    Object globalLockFunc = getFunctionForKernel.invoke(kernel32Lib, "GlobalLock");
                    Method getPointerFromHandle = handleClass.getMethod("getPointer");
                    Object hMemPtrForLock = getPointerFromHandle.invoke(hMem);
                    // GlobalLock turns the moveable handle into a writable address; a null result
                    // returns false, and the finally then frees the block.
                    Object ptr = invokePointer.invoke(globalLockFunc, new Object[]{new Object[]{hMemPtrForLock}});
                    if (ptr == null) {
                        return false;
                    }

                    // Copies the whole DIB starting at offset 0. The unlock sits in a finally so
                    // the lock is released even if the copy throws, before the handle is handed on
                    // or freed.
                    try {
                        Method write = pointerClass.getMethod("write", long.class, byte[].class, int.class, int.class);
                        write.invoke(ptr, 0L, dibData, 0, dibData.length);
                    } finally {
                        Object globalUnlockFunc = getFunctionForKernel.invoke(kernel32Lib, "GlobalUnlock");
                        Method invokeIntForKernel = functionClassForKernel.getMethod("invokeInt", Object[].class);
                        invokeIntForKernel.invoke(globalUnlockFunc, new Object[]{new Object[]{hMemPtrForLock}});
                    }

                    Class<?> nativeLibraryClassForSet = Class.forName("com.sun.jna.NativeLibrary");
                    Method getInstanceForSet = nativeLibraryClassForSet.getMethod("getInstance", String.class);
                    Object user32LibForSet = getInstanceForSet.invoke(null, "user32");
                    Method getFunctionForSet = nativeLibraryClassForSet.getMethod("getFunction", String.class);
                    Object setClipboardDataFunc = getFunctionForSet.invoke(user32LibForSet, "SetClipboardData");
                    Class<?> functionClassForSet = Class.forName("com.sun.jna.Function");
                    Method invokeIntForSet = functionClassForSet.getMethod("invokeInt", Object[].class);
                    
                    // A nonzero return is the data handle and means success; zero (or null) means
                    // the call failed, and the block is still freed below.
                    Integer result = (Integer) invokeIntForSet.invoke(setClipboardDataFunc, new Object[]{new Object[]{CF_DIB, hMem}});
                    if (result == null || result == 0) {
                        return false;
                    }
                    // The clipboard now owns the memory, so it must not be freed below
                    hMem = null;
                    return true;
                } finally {
                    // Nonnull only on failure paths before a successful SetClipboardData; freeing
                    // errors are swallowed so they cannot mask the result.
                    if (hMem != null) {
                        try {
                            Object globalFreeFunc = getFunctionForKernel.invoke(kernel32Lib, "GlobalFree");
                            Method getPointerFromHandle = handleClass.getMethod("getPointer");
                            Object hMemPtrForFree = getPointerFromHandle.invoke(hMem);
                            invokePointer.invoke(globalFreeFunc, new Object[]{new Object[]{hMemPtrForFree}});
                        } catch (Exception e) {
                        }
                    }
                }
            } finally {
                // Prefers the raw CloseClipboard function from the opening step, falling back to
                // the User32 interface method when that function was never resolved or its call
                // throws.
                try {
                    if (closeClipboardFunc != null) {
                        Class<?> functionClass = Class.forName("com.sun.jna.Function");
                        Method invokeInt = functionClass.getMethod("invokeInt", Object[].class);
                        invokeInt.invoke(closeClipboardFunc, new Object[]{new Object[0]});
                    } else {
                        Method closeClipboard = user32Class.getMethod("CloseClipboard");
                        closeClipboard.invoke(user32);
                    }
                } catch (Exception e) {
                    try {
                        Method closeClipboard = user32Class.getMethod("CloseClipboard");
                        closeClipboard.invoke(user32);
                    } catch (Exception finalEx) {
                    }
                }
            }
        } catch (Exception e) {
            // Reflective lookups, class loading and native calls all end here as a plain false.
            return false;
        }
    }

    /**
     * Calls GetLastError reflectively on the Kernel32 instance; returns 0 when the method cannot
     * be found or invoked.
     */
    private static int getLastError(Object kernel32) {
        try {
            Method getLastError = kernel32.getClass().getMethod("GetLastError");
            return (Integer) getLastError.invoke(kernel32);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Probes for the two JNA Win32 classes once; a ClassNotFoundException caches false so later
     * calls skip the lookup.
     */
    private static boolean isJNAAvailable() {
        if (jnaAvailable != null) {
            return jnaAvailable;
        }
        try {
            Class.forName("com.sun.jna.platform.win32.User32");
            Class.forName("com.sun.jna.platform.win32.Kernel32");
            jnaAvailable = true;
        } catch (ClassNotFoundException e) {
            jnaAvailable = false;
        }
        return jnaAvailable;
    }

    /**
     * Builds a BITMAPINFOHEADER followed by bottom-up 24-bit BGR rows, each padded to a multiple
     * of 4 bytes. For width 5 and height 2, a row is ((15+3)/4)*4 = 16 bytes with 1 pad byte,
     * pixels take 32 bytes and the total is 72.
     */
    private static byte[] convertImageToDIB(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int rowSize = ((width * 3 + 3) / 4) * 4;
        int imageSize = rowSize * height;
        int headerSize = 40;
        int totalSize = headerSize + imageSize;

        ByteBuffer buffer = ByteBuffer.allocate(totalSize);
        // DIB fields are little-endian; ByteBuffer defaults to big-endian.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Header fields in order: header size 40, width, positive height (meaning bottom-up rows),
        // 1 plane, 24 bits per pixel, compression 0 for uncompressed, pixel byte count, two
        // resolution fields, and two color-count fields, all zero.
        buffer.putInt(headerSize);
        buffer.putInt(width);
        buffer.putInt(height);
        buffer.putShort((short) 1);
        buffer.putShort((short) 24);
        buffer.putInt(0);
        buffer.putInt(imageSize);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);

        // Rows are written from the image's last row up to its first, matching the positive height
        // in the header.
        for (int y = height - 1; y >= 0; y--) {
            for (int x = 0; x < width; x++) {
                // getRGB gives packed default ARGB; alpha is dropped, and each pixel's channels
                // are stored in the blue, green, red order that 24-bit DIBs use.
                int rgb = image.getRGB(x, y);
                int b = rgb & 0xFF;
                int g = (rgb >> 8) & 0xFF;
                int r = (rgb >> 16) & 0xFF;
                buffer.put((byte) b);
                buffer.put((byte) g);
                buffer.put((byte) r);
            }
            // Pads each row with zeros up to rowSize so the next row starts on a 4-byte boundary.
            int padding = rowSize - (width * 3);
            for (int p = 0; p < padding; p++) {
                buffer.put((byte) 0);
            }
        }

        return buffer.array();
    }
}
