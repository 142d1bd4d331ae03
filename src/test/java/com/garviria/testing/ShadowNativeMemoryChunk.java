/*
 * Replaces NativeMemoryChunk's native calls with Java byte arrays kept in a sorted map from
 * made-up start addresses to blocks. Allocation hands out increasing addresses. Every read, write
 * and copy finds its block with floorEntry and turns the address into an index into that block.
 */
package com.garviria.testing;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, in the Robolectric host, for Fresco 0.9.0's native memory library (libmemchunk.so,
 * built only for Android's ABIs): NativeMemoryChunk's native methods on Java byte arrays. Without
 * it the first image the pipeline fetches (a SimpleDraweeView showing a file or a downloaded
 * picture) throws UnsatisfiedLinkError on a pipeline thread, and World's crash handler ends the
 * JVM. Registered with instrumentedPackages in robolectric.properties.
 *
 * A chunk's address is the start of its block; Fresco passes addresses inside a block (start plus
 * offset), so a block is found as the one starting at or below the address.
 */
@Implements(value = NativeMemoryChunk.class, isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {

	private static final ConcurrentSkipListMap<Long, byte[]> BLOCKS = new ConcurrentSkipListMap<Long, byte[]>();
	/**
	 * Addresses start at 4096 and only grow, so a freed address is never handed out again.
	 */
	private static final AtomicLong NEXT = new AtomicLong(1 << 12);

	/** No native library to load. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static long nativeAllocate(int size) {
		// Each block is followed by a 16-address gap. A block of 100 at 4096 moves the next start
		// to 4212, so an address just past a block's end still floors to that block and not to the
		// next one.
		long address = NEXT.getAndAdd(size + 16L);
		BLOCKS.put(address, new byte[size]);
		return address;
	}

	@Implementation
	protected static void nativeFree(long address) {
		// Only a block's exact start address removes it.
		BLOCKS.remove(address);
	}

	@Implementation
	protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
		Map.Entry<Long, byte[]> block = BLOCKS.floorEntry(address);
		// The array index is the distance from the block's start: address 4106 in the block at
		// 4096 reads from index 10.
		System.arraycopy(block.getValue(), (int) (address - block.getKey()), array, offset, count);
	}

	@Implementation
	protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
		Map.Entry<Long, byte[]> block = BLOCKS.floorEntry(address);
		System.arraycopy(array, offset, block.getValue(), (int) (address - block.getKey()), count);
	}

	@Implementation
	protected static void nativeMemcpy(long to, long from, int count) {
		Map.Entry<Long, byte[]> target = BLOCKS.floorEntry(to);
		// Source and target are looked up separately, so a copy may run within one block or
		// between two blocks.
		Map.Entry<Long, byte[]> source = BLOCKS.floorEntry(from);
		System.arraycopy(source.getValue(), (int) (from - source.getKey()), target.getValue(),
				(int) (to - target.getKey()), count);
	}

	@Implementation
	protected static byte nativeReadByte(long address) {
		Map.Entry<Long, byte[]> block = BLOCKS.floorEntry(address);
		// The index follows the same rule, the address minus the block's start.
		return block.getValue()[(int) (address - block.getKey())];
	}
}
