/*
 * Static helpers that draw random values from one shared Random seeded with uptime, plus UUID
 * strings.
 */
package com.renretec.mag.util;

import android.os.SystemClock;

import java.util.Random;
import java.util.UUID;

public final class RandomUtil {

	private static final Random sRandom = new Random(SystemClock.uptimeMillis());

	private RandomUtil() {
	}
	
	/**
	 * 产生一个UUID的字符串
	 * 
	 * @return String
	 */
	public static String randomString() {
		return UUID.randomUUID().toString();
	}

	public static long randomLong() {
		return sRandom.nextLong();
	}

	public static long randomPositiveLong() {
		// Masking clears the sign bit, so -1 becomes Long.MAX_VALUE; the result is always zero or
		// positive.
		return randomLong() & Long.MAX_VALUE;
	}

	public static int randomInt() {
		return sRandom.nextInt();
	}

	public static int randomInt(int n) {
		// Random.nextInt throws IllegalArgumentException unless n is positive.
		return sRandom.nextInt(n);
	}

	public static int randomPositiveInt() {
		// nextInt gives 0 to MAX_VALUE-1, so adding one gives 1 to MAX_VALUE and never zero.
		return sRandom.nextInt(Integer.MAX_VALUE) + 1;
	}

	public static boolean randomBoolean() {
		return sRandom.nextBoolean();
	}

	public static float randomFloat() {
		return sRandom.nextFloat();
	}

	public static double randomDouble() {
		return sRandom.nextDouble();
	}


}
