/*
 * Turns an object graph into a byte array and back with Java serialization. The two methods are
 * inverses for a Serializable object whose class is present when reading.
 */
package com.welvirix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to and from bytes, e.g. for the extra data a post upload task keeps (Base64
 * encoded) in the task database. Failures are logged and give null.
 */
public class SerializeUtil {

	public static byte[] writeObject(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			// Closing flushes the stream's buffered data into bos, so toByteArray must come after
			// it.
			oos.close();
			return bos.toByteArray();
		} catch (Exception e) {
			// For example, an object that is not Serializable ends here and gives null.
			e.printStackTrace();
			return null;
		}
	}

	public static Object readObject(byte[] bytes) {
		try {
			// Null or truncated bytes fail here or in readObject and give null, the same value a
			// serialized null returns.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
