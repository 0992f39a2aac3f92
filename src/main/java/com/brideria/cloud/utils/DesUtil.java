/*
 * Encrypts and decrypts strings with DES under a key given as a string, turning ciphertext into
 * Base64 text and back. The public instance methods convert between strings and bytes and return
 * an empty string on any failure, while the private static pair builds a fresh key and cipher on
 * each call.
 */
package com.brideria.cloud.utils;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {
    private final static String DES = "DES";

    //加密
    public String encrypt(String data,String desKey){
        try{
            byte[] bt = encrypt(data.getBytes(),desKey.getBytes());
            String strs = new BASE64Encoder().encode(bt);
            strs = strs.replaceAll("\n","");
            return strs;
        }catch(Exception e){
            return "";
        }
    }

    //解密
    public String decrypt(String data,String desKey){
        try {
            byte[] buf = new BASE64Decoder().decodeBuffer(data);
            byte[] bt = decrypt(buf,desKey.getBytes());
            return new String(bt);
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Description 根据键值进行加密
     * @param key  加密键byte数组
     */
    private static byte[] encrypt(byte[] data,byte[] key) throws Exception{
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        // DESKeySpec uses only the first 8 key bytes, so keys that differ only after the eighth
        // byte act the same.
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance(DES);
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
        // 正式执行加密操作
        return cipher.doFinal(data);
    }

    /**
     * Description 根据键值进行解密
     * @param key  加密键byte数组
     */
    private static byte[] decrypt(byte[] data,byte[] key) throws Exception{
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance(DES);
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        // 正式执行解密操作
        return cipher.doFinal(data);
    }
}
