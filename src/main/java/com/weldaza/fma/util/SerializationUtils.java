/*
 * Turns a Serializable into a string of lowercase letters and back, using Java object
 * serialization for the bytes and encodeBytes/decodeBytes for the text.
 */
package com.weldaza.fma.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtils {

    public static String serialize(Serializable obj) throws IOException {
        // null gives "", which deserialize maps back to null, so null survives a round trip.
        String serializedAsString = "";
        if(obj != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            oos.close();

            serializedAsString = encodeBytes(baos.toByteArray());
        }
        return serializedAsString;
    }

    public static Object deserialize(String str) throws IOException, ClassNotFoundException {
        Object obj = null;
        if (str != null && str.length() != 0) {
            ByteArrayInputStream bais = new ByteArrayInputStream(decodeBytes(str));
            ObjectInputStream ois = new ObjectInputStream(bais);
            obj = ois.readObject();
        }
        return obj;
    }

    // Each byte becomes two letters 'a'..'p', one per nibble.
    public static String encodeBytes(byte[] bytes) {
        StringBuffer strBuf = new StringBuffer();

        // Each nibble is offset from 'a', giving 'a'..'p': 0x3F becomes "dp", and -1 (0xFF)
        // becomes "pp" because &0xF drops the sign bits left by the shift.
        for (int i=0; i < bytes.length; i++) {
            strBuf.append((char)(((bytes[i]>>4)&0xF)+'a'));
            strBuf.append((char)(((bytes[i])&0xF)+'a'));
        }
        return strBuf.toString();
    }

    public static byte[] decodeBytes(String str) {
        // The string must have even length; an odd one makes charAt(i+1) throw on the last pair.
        // Example: "pp" gives 240 cast to -16, plus 15, which is -1.
        byte[] bytes = new byte[str.length()/2];
        for (int i = 0; i < str.length(); i+=2) {

            char c = str.charAt(i);
            bytes[i/2] = (byte)((c - 'a')<<4);
            c = str.charAt(i+1);
            bytes[i/2] += (c - 'a');

        }
        return bytes;
    }
}
