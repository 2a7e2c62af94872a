/*
 * Converts an object to Java serialization bytes and back using in-memory streams; the array from
 * writeObjectToByteArray can be passed to readObjectFromByteArray.
 */
package com.hp.ruc.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Serializer
{

	public byte[] writeObjectToByteArray(Object objectIn)
	throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(objectIn);
		// Flushing before toByteArray makes sure the buffered stream header and object data have
		// reached the array.
		oos.flush();
		byte[] bytesOut = baos.toByteArray();
		oos.close();
		baos.close();
		return bytesOut;
	}

	public Object readObjectFromByteArray(byte[] objectByteArray)
	throws IOException,ClassNotFoundException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(objectByteArray);
		ObjectInputStream ois = new ObjectInputStream(bais);
		Object objectOut = ois.readObject();
		ois.close();
		bais.close();
		return objectOut;
	}
}
