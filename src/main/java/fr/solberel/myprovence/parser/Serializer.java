/*
 * Converts objects to and from byte arrays with standard Java serialization, returning null
 * instead of throwing when either direction fails. The objects must implement Serializable, as the
 * model classes do.
 */
package fr.solberel.myprovence.parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class Serializer
{
    public static byte[] serializeObject(Object obj) {

        byte[] arr = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // ObjectOutputStream following the ByteArrayOutputStream
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            // Closing flushes the object stream's buffered bytes into bos; reading bos before that
            // could miss data.
            out.close();

            arr = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return arr;
    }

    public static Object deserializeObject(byte [] arr){

        Object obj = null;

        try {
            // Reads a single object. A class not found at runtime, or a changed serialVersionUID,
            // which raises an IOException, makes the method return null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(arr));
            obj = in.readObject();
            in.close();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return obj;
    }
}
