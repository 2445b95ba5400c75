/*
 * Reports how much heap the app process has left, in KB or MB, and answers yes/no questions on
 * whether enough remains. Most values come from Runtime, where used memory is totalMemory minus
 * freeMemory and the limit is maxMemory; availableMemoryMB instead subtracts the process's total
 * PSS from Debug.MemoryInfo. Conversions divide by 1024 in float and cast, so fractions are cut
 * off.
 */
package pl.torvavik.base.android.utils.memory;

import android.os.Debug;

public class UtilsMemory {
    public static final long SAFETY_MEMORY_BUFFER = 10;
    public static final float KILOS_PER_MEGA = 1024;
    public static final float BYTES_PER_MB =  1024 * 1024;

    public static double availableMemoryMB() {
        // maxMemory is turned into KB so it can be compared with getTotalPss, which is also in KB;
        // the later division by 1024 gives MB.
        double used = Runtime.getRuntime().maxMemory() / 1024.0F;
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        used = (used - info.getTotalPss()) / 1024;
        return used;
    }

    public static float megabytesFree() {
        Runtime rt = Runtime.getRuntime();
        float memUsed = rt.totalMemory() / BYTES_PER_MB;
        float memTotal = maxMemMb();
        return (memTotal - memUsed);
    }

    public static float maxMemMb() {
        Runtime rt = Runtime.getRuntime();
        return rt.maxMemory() / BYTES_PER_MB;
    }

    public static long getFreeMemoryKbNoSafeBuffer() {
        return getFreeMemoryKb(0);
    }

    public static long getFreeMemoryKb(int safety_mb_buffer) {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long usedMemory = getUsedMemory(runtime);
        // For example, a 256 MB limit with 64 MB used and a 10 MB buffer gives 196608 - 10240 =
        // 186368 KB; the result goes negative when the buffer is larger than the headroom.
        return (long) ((maxMemory - usedMemory) / KILOS_PER_MEGA - (safety_mb_buffer * KILOS_PER_MEGA));
    }

    private static long getUsedMemory(Runtime runtime) {
        long usedMemory = 0;
        // A null runtime counts as zero used, so free memory would equal the whole limit.
        if (runtime != null) {
            usedMemory = runtime.totalMemory() - runtime.freeMemory();
        }
        return usedMemory;
    }

    public static boolean hasMemory() {
        // True only when the PSS-based estimate leaves more than 10 MB.
        return 0 < (availableMemoryMB() - SAFETY_MEMORY_BUFFER);
    }

    public static long Kb2Mb(long memoryKb) {
        // For example, 1536 KB gives 1.5, which the cast cuts to 1.
        return (long) (memoryKb / KILOS_PER_MEGA);
    }


    public static boolean ensurePercent(int percent) {
        Runtime runTime = Runtime.getRuntime();
        long maxMemory = runTime.maxMemory();
        long usedMemory = getUsedMemory(runTime);
        long freeMem = maxMemory - usedMemory;
        // Free memory is compared to the heap limit, e.g. 192 free of a 256 limit
        // gives 0.75.
        float freeMemPercent = freeMem / (float) maxMemory;
        float percentValue = percent / (float) 100;

        // The comparison is strict, so exactly 20% free fails ensurePercent(20).
        return freeMemPercent > percentValue;
    }

    public static boolean ensure20Percent() {
        return ensurePercent(20);
    }

    public static boolean ensure30Percent() {
        return ensurePercent(30);
    }

    public static long getFreeMemoryMb() {
        long mFree = UtilsMemory.getFreeMemoryKbNoSafeBuffer();
        return UtilsMemory.Kb2Mb(mFree);
    }

}
