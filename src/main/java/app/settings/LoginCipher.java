/*
 * Encrypts and decrypts stored login values with AES in CBC mode with PKCS5 padding. The 16-byte
 * key and IV each live in a file in the app's private files directory and are filled with random
 * bytes on first use. Values therefore decrypt only while those files remain. encrypt returns
 * Base64 without line breaks, and decrypt expects that same form.
 */
package app.settings;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 저장하는 로그인 값의 AES 암복호화. 키와 IV 는 앱 내부 파일(Key.dat, IV.dat)에 둔다.
 */
public class LoginCipher {

    /** name 의 키 파일이 없으면 임의의 16 바이트로 만들고 그 내용을 돌려준다. */
    public static synchronized byte[] loadKey(Context context, String name) {
        // synchronized, so that two first calls can't each write different random bytes and then
        // encrypt with contents the file no longer holds.
        File file = new File(context.getFilesDir(), name);
        try {
            if (!file.exists()) {
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
            }
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            // Any I/O failure is turned into an unchecked IllegalStateException, which reaches
            // callers of cipher as a runtime error.
            throw new IllegalStateException(e);
        }
    }

    public static Cipher cipher(Context context, int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Both files are read on every call. 16 bytes gives an AES-128 key and fills the 16-byte
        // IV that CBC needs.
        cipher.init(mode, new SecretKeySpec(loadKey(context, "Key.dat"), "AES"), new IvParameterSpec(loadKey(context, "IV.dat")));
        return cipher;
    }

    /** 암호화: text 를 AES 로 암호화한 Base64 문자열 */
    public static String encrypt(Context context, String text) throws Exception {
        // UTF-8 on both sides, so decrypt rebuilds exactly the text that was passed in.
        byte[] encrypted = cipher(context, Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /** 복호화: encrypt 가 만든 문자열을 원래의 text 로 */
    public static String decrypt(Context context, String text) throws Exception {
        byte[] decrypted = cipher(context, Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }
}
