/* Stand-in for the Android Keystore (a device facility the host lacks): a JCA provider named
 * "AndroidKeyStore" that keeps AES keys in memory for the life of the process. */
package app.openmatch.pc;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers a JCA provider whose AndroidKeyStore store and AES generator share one static alias
 * map, so a key made by the generator can be read back through KeyStore under the spec's alias.
 */
public final class AndroidKeyStoreProvider extends Provider {
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();
    static final Map<String, Date> CREATED = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory Android Keystore stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    static void store(String alias, SecretKey key) {
        KEYS.put(alias, key);
        CREATED.put(alias, new Date());
    }

    public static final class Store extends KeyStoreSpi {
        public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter param) {
            SecretKey key = KEYS.get(alias);
            return key == null ? null : new KeyStore.SecretKeyEntry(key);
        }
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            store(alias, (SecretKey) key);
        }
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("encoded keys are not supported");
        }
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("certificates are not supported");
        }
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        public Certificate engineGetCertificate(String alias) { return null; }
        public String engineGetCertificateAlias(Certificate cert) { return null; }
        public Date engineGetCreationDate(String alias) { return CREATED.get(alias); }
        public void engineDeleteEntry(String alias) { KEYS.remove(alias); CREATED.remove(alias); }
        public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        public int engineSize() { return KEYS.size(); }
        public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public void engineStore(OutputStream out, char[] password) {
            throw new UnsupportedOperationException("the keystore cannot be written out");
        }
        /** Keys live in the shared map, so there is nothing to read. */
        public void engineLoad(InputStream in, char[] password) {}
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;

        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            this.spec = (KeyGenParameterSpec) params;
            this.random = random;
        }
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is required");
        }
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is required");
        }
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 128) / 8];
            random.nextBytes(bytes);
            // Unlike the Android Keystore, where a secret key gives null from getEncoded and is
            // bound to the spec's purposes, block modes and paddings, this is a plain
            // SecretKeySpec with readable bytes that works for any AES use.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            store(spec.getKeystoreAlias(), key);
            return key;
        }
    }
}
