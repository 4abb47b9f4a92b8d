/*
 * Returns a random int from a time-seeded generator, and derives an int from a string by
 * alternating fixed salt characters with the string's characters and hashing the result.
 */
package sc;

import java.util.Random;

public class KeyGen {
	
	public static int getId() {
		Random r = new Random();
		r.setSeed(System.currentTimeMillis());
		int i = r.nextInt();
		return i;
	}
	
	public static int getKey(String id) {
		char[] k = "KEY_SALT_PLACEHOLDER".toCharArray();
		char[] i = id.toCharArray();
		char[] u = new char[i.length * 2]; 
		int kdx; 
		int idx;
		// interleave salt and id characters, then hash the result
		for (int udx = 0; udx < u.length - 1; udx++) {
			kdx = udx % k.length;
			idx = udx % i.length;
			u[udx] = k[kdx];
			// The pre-increment writes the id character into the odd slot and also advances the
			// loop past it, so each pass fills one salt/id pair.
			u[++udx] = i[idx];
		}
		// String.hashCode is fixed by the Java specification, so the same id always yields the
		// same int on every platform.
		return String.valueOf(u).hashCode();
	}
}
