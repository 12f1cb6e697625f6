/*
 * Converts Serializable objects and lists to Base64 text and back using Java object serialization,
 * so they can be stored as strings. The writers serialize into a byte buffer and Base64-encode it.
 * The readers decode the Base64, read one object and cast it. A string read back must have come
 * from the matching writer, and every stored object must be Serializable, or writing throws
 * NotSerializableException.
 */
package com.pelderio.english.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * 序列化工具类
 */
public class SerializableUtil {

    /**
     * list转化为字符串
     */
    static <E> String list2String(List<E> list) throws java.io.IOException {
        // 实例化一个ByteArrayOutputStream对象.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 然后将得到的字符数据装载到ObjectOutputStream
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        // writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
        oos.writeObject(list);
        // 最后，用Base64.encode将字节文件转换成Base64编码
        String listStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        // 关闭ObjectOutputStream
        oos.close();

        return listStr;
    }

    /**
     * string转化为list
     */
    static <E> List<E> string2List(String listStr) throws java.io.IOException {
        // When StringUtil judges the input empty, the method returns a new empty list rather than
        // null.
        if(StringUtil.INSTANCE.isEmpty(listStr)) {
            return new ArrayList<>();
        }
        // 首先,读取字符串,使用BASE64解码
        byte[] mobileBytes = Base64.decode(listStr.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                mobileBytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(
                byteArrayInputStream);
        List<E> list = null;
        try {
            // 从流中读取对象
            list = (List<E>)objectInputStream.readObject();
        } catch (ClassNotFoundException e) {
            // If a class is not on the classpath, the trace is printed and the method returns null
            // instead of throwing.
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 实体类对象转化为字符串
     */
    public static String obj2Str(Object obj) throws IOException {
        // Null becomes an empty string, which str2Obj cannot read back: decoding it yields no
        // bytes, and the ObjectInputStream constructor then throws EOFException.
        if (obj == null) {
            return "";
        }
        // 实例化一个ByteArrayOutputStream对象.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 然后将得到的字符数据装载到ObjectOutputStream
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.flush();
        // writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
        oos.writeObject(obj);
        // 最后，用Base64.encode将字节文件转换成Base64编码
        String objStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        // 关闭ObjectOutputStream
        oos.close();
        return objStr;
    }

    /**
     * 字符串转化为实体类对象
     */
    public static Object str2Obj(String objStr) throws StreamCorruptedException,
            IOException {
        Object obj = null;
        // 首先,读取字符串,使用BASE64解码
        byte[] mobileBytes = Base64.decode(objStr.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                mobileBytes);
        try (ObjectInputStream objectInputStream = new ObjectInputStream(
                byteArrayInputStream)) {
            // 从流中读取对象
            obj = objectInputStream.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
