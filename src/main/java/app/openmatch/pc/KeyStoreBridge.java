/*
 * Encrypts and decrypts hex-encoded data with one AES-GCM key held in the Android Keystore, for
 * callers that exchange plain strings. Both entry points decode the hex input, fetch or create the
 * key through key(), run a fresh Cipher, and hex-encode the result behind an "OK:" prefix. Any
 * Throwable becomes an "ERR:" string instead. The encrypted blob puts the 12-byte IV in front of
 * the ciphertext and tag, which is exactly the layout decryption splits apart. Loading the class
 * runs nativeInit, and warmUp exists only to force that load.
 */
package app.openmatch.pc;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

import unnamed.ByteArrays;
import unnamed.Assertions;

/**
 * AndroidKeyStore 中的 AES-GCM 密钥加解密桥。
 * 入参与结果均为 hex 字符串，结果以 "OK:" 或 "ERR:" 开头；类加载时调用 nativeInit 注册。
 */
public final class KeyStoreBridge {

    private static final String TAG = "OpenMatch/A8";
    private static final String ALIAS = "openmatch-identity";
    private static final String KS = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int GCM_TAG_BITS = 128;
    private static final int IV_LEN = 12;
    public static final KeyStoreBridge INSTANCE = new KeyStoreBridge();

    private KeyStoreBridge() {}

    public static native void nativeInit(Class<?> cls);

    static {
        nativeInit(KeyStoreBridge.class);
    }

    /**
     * Turns each pair of hex digits into one byte, in upper or lower case, e.g. "0aFF" gives
     * {0x0a, (byte)0xff}; an odd length goes through Assertions.fail instead of decoding.
     */
    private static byte[] hexDecode(String hex) {
        int len = hex.length();
        if (len % 2 != 0) {
            Assertions.fail("hex length odd");
            return null;
        }
        byte[] out = new byte[len / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                    + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return out;
    }

    private static String hexEncode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // %02x on a Byte prints the unsigned value in two digits, so (byte)-1 becomes "ff" and
            // 5 becomes "05".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Key key() throws Exception {
        KeyStore ks = KeyStore.getInstance(KS);
        // The Android Keystore must be loaded, with a null parameter, before aliases can be
        // queried.
        ks.load(null);
        if (!ks.containsAlias(ALIAS)) {
            // Purposes, GCM block mode and no padding must match TRANSFORMATION, or cipher init
            // fails for this key.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                    ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build();
            KeyGenerator kg = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, KS);
            kg.init(spec);
            kg.generateKey();
            Log.i(TAG, "keystore key generated: alias=" + ALIAS + " (AES-GCM)");
        }
        return ks.getKey(ALIAS, null);
    }

    /** 加密：返回 "OK:" + hex(IV ‖ ciphertext(+tag)) 或 "ERR:..." */
    public static String ksEncrypt(String plaintextHex) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so the keystore key generates a random one, which is read back with
            // getIV after doFinal.
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] pt = hexDecode(plaintextHex);
            byte[] ct = cipher.doFinal(pt);
            byte[] iv = cipher.getIV();
            // Layout is IV then ciphertext with the 16-byte tag appended, e.g. 4 plaintext bytes
            // give 12 + 4 + 16 = 32 bytes, or 64 hex chars.
            byte[] out = new byte[iv.length + ct.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(ct, 0, out, iv.length, ct.length);
            return "OK:" + hexEncode(out);
        } catch (Throwable e) {
            Log.e(TAG, "ksEncrypt failed", e);
            return "ERR:" + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
        }
    }

    /** 解密：blobHex = IV ‖ ciphertext(+tag) → "OK:" + hex(plaintext) 或 "ERR:..." */
    public static String ksDecrypt(String blobHex) {
        try {
            byte[] blob = hexDecode(blobHex);
            // Only blobs no longer than the IV are rejected here; a 13 to 27 byte blob passes this
            // check but fails the tag check in doFinal and comes back as ERR.
            if (blob.length <= IV_LEN) {
                throw new IllegalArgumentException("blob shorter than IV");
            }
            byte[] iv = ByteArrays.copyOfRange(0, blob, IV_LEN);
            byte[] ct = ByteArrays.copyOfRange(IV_LEN, blob, blob.length);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(GCM_TAG_BITS, iv));
            byte[] pt = cipher.doFinal(ct);
            return "OK:" + hexEncode(pt);
        } catch (Throwable e) {
            Log.e(TAG, "ksDecrypt failed", e);
            return "ERR:" + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
        }
    }

    /** 预热：只打日志；调用本身即触发类加载与 nativeInit。 */
    public static void warmUp() {
        Log.i(TAG, "warmUp: KeyStoreBridge loaded, nativeInit done");
    }
}
