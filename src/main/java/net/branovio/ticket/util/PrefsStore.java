/*
 * Keeps an AES key wrapped by an RSA key pair held in the Android keystore, and uses it to encrypt
 * and decrypt strings with AES-GCM. The constructor creates the RSA pair and a fresh random AES
 * key only when the keystore lacks the alias, and stores the RSA-encrypted AES key in the
 * SettingsStore preferences. encrypt and decrypt unwrap that AES key through the keystore on every
 * call and return "" on any failure. put and get read and write plain strings in the same
 * preferences file, so a caller that wants a value protected passes encrypt's output to put.
 */
package net.branovio.ticket.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class PrefsStore {
    private static final String TAG = "KEYSTORE";
    private static final String PROVIDER = "AndroidKeyStore";
    private final static String AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding";
    private final static String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String ALIAS = "KEYSTORE_DEMO";

    private KeyStore keyStore;
    private SettingsStore prefs;

    public PrefsStore(Context context) {
        try {
            prefs = new SettingsStore(context);
            keyStore = KeyStore.getInstance(PROVIDER);
            // The AndroidKeyStore must be loaded, with a null parameter, before aliases or keys
            // can be queried.
            keyStore.load(null);

            //Generate a new Key Pair entry in Android Key Store if none is present
            if (!keyStore.containsAlias(ALIAS)) {
                //First clear the stored IV
                prefs.setIv("");

                // Order matters: storeNewAesKey wraps the AES key with the public key found under
                // ALIAS, so the pair must exist first.
                initKey(context);
                storeNewAesKey();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These keys share the file with PREF_KEY_AES and PREF_KEY_IV, so using either name would
     * overwrite the stored key material.
     */
    public void put(String key, String value) {
        prefs.put(key, value);
    }

    public String get(String key) {
        return prefs.get(key);
    }

    private void initKey(Context context) throws Exception {
        // API 23 and later use KeyGenParameterSpec; older versions need KeyPairGeneratorSpec with
        // an explicit self-signed certificate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            generateRsaKeyPairM();
        else
            generateRsaKeyPairLegacy(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void generateRsaKeyPairM() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, PROVIDER);
        kpg.initialize(new KeyGenParameterSpec.Builder(ALIAS,
                KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build());
        kpg.generateKeyPair();
    }

    private void generateRsaKeyPairLegacy(Context context) throws
            NoSuchAlgorithmException, NoSuchProviderException,
            InvalidAlgorithmParameterException {

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The certificate is valid from now for 30 years, with a fixed serial number of 10.
        end.add(Calendar.YEAR, 30);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(ALIAS)
                .setSubject(new X500Principal("CN=" + ALIAS))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", PROVIDER);
        kpGenerator.initialize(spec);
        kpGenerator.generateKeyPair();
    }

    /**
     * A successful result always holds at least the 12-byte nonce, so an empty return means
     * failure, not empty input.
     */
    public String encrypt(String value) {
        String encrypted = "";
        try {
            encrypted = aesEncrypt(value);
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
        return encrypted;
    }

    /**
     * Returns "" when the input is not valid Base64, is shorter than 12 bytes, was altered, or was
     * made under another key, because GCM checks its tag.
     */
    public String decrypt(String encrypted) {
        String value = "";

        try {
            value = aesDecrypt(encrypted);
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
        return value;
    }

    private String rsaEncrypt(byte[] secret) throws Exception {
        PublicKey publicKey = keyStore.getCertificate(ALIAS).getPublicKey();
        // Encrypt the text
        Cipher inputCipher = Cipher.getInstance(RSA_TRANSFORMATION);
        inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Base64.DEFAULT may insert line breaks; rsaDecrypt decodes with the same flag, which
        // accepts them.
        return Base64.encodeToString(inputCipher.doFinal(secret), Base64.DEFAULT);
    }

    private byte[] rsaDecrypt(String encrypted) throws Exception {
        // AndroidKeyStore entries take no password, so null is passed.
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(ALIAS, null);
        Cipher output = Cipher.getInstance(RSA_TRANSFORMATION);
        output.init(Cipher.DECRYPT_MODE, privateKey);
        return output.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
    }

    private void storeNewAesKey() throws Exception {
        // Generate a AES secret
        byte[] key = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(key);
        // Store the IV value
        String ivString =
                Base64.encodeToString(secureRandom.generateSeed(12), Base64.DEFAULT);
        prefs.setIv(ivString);
        // Set the encrypted AES key
        String encryptedKeyBase64 = rsaEncrypt(key);
        prefs.setAesKey(encryptedKeyBase64);
    }

    private String aesEncrypt(String plainText) throws Exception {
        Cipher inputCipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
        // A fresh 12-byte nonce for every value, stored in front of its cipher text; GCM must never
        // reuse a nonce under the same key.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        inputCipher.init(Cipher.ENCRYPT_MODE,
                getAesKey(),
                new IvParameterSpec(iv));
        // getBytes here and new String in aesDecrypt both use the platform default charset, so a
        // round trip on one device restores the text.
        byte[] cipherText = inputCipher.doFinal(plainText.getBytes());
        byte[] ivAndCipherText = Arrays.copyOf(iv, iv.length + cipherText.length);
        // Layout: the nonce in bytes 0 to 11, then the cipher text with its GCM tag; a 5-byte
        // value yields 12 + 5 + tag bytes before Base64.
        System.arraycopy(cipherText, 0, ivAndCipherText, iv.length, cipherText.length);
        return Base64.encodeToString(ivAndCipherText, Base64.DEFAULT);
    }

    private String aesDecrypt(String encrypted) throws Exception {
        byte[] cipherText = Base64.decode(encrypted.getBytes(), Base64.DEFAULT);
        final Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
        // The first 12 decoded bytes are taken as the nonce and only the rest goes to doFinal,
        // which verifies the tag and throws on a mismatch.
        cipher.init(Cipher.DECRYPT_MODE, getAesKey(), new IvParameterSpec(cipherText, 0, 12));
        return new String(cipher.doFinal(cipherText, 12, cipherText.length - 12));
    }

    private byte[] getIv() {
        return Base64.decode(prefs.getIv(), Base64.DEFAULT);
    }

    private SecretKeySpec getAesKey() throws Exception {
        // Each call unwraps the stored key through the keystore, so every encrypt and decrypt
        // performs one RSA decryption.
        byte[] keyBytes = rsaDecrypt(prefs.getAesKey());
        return new SecretKeySpec(keyBytes, AES_GCM_TRANSFORMATION);
    }

    /**
     * Inner wrapper over the KEYSTORE_SETTING preferences file. Absent strings read as "", and
     * every write uses apply, which updates memory at once and saves to disk later.
     */
    public class SettingsStore {
        private static final String PREFS_NAME = "KEYSTORE_SETTING";
        private static final String KEY_AES = "PREF_KEY_AES";
        private static final String KEY_IV = "PREF_KEY_IV";
        private SharedPreferences preferences;

        public SettingsStore(Context context) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        private String getString(String key) {
            return preferences.getString(key, "");
        }

        private void putString(String key, String value) {
            preferences.edit().putString(key, value).apply();
        }

        private boolean getBoolean(String key) {
            return preferences.getBoolean(key, false);
        }

        private void putBoolean(String key, boolean value) {
            preferences.edit().putBoolean(key, value).apply();
        }

        public void setIv(String iv) {
            putString(KEY_IV, iv);
        }

        public String getIv() {
            return getString(KEY_IV);
        }

        public void setAesKey(String key) {
            putString(KEY_AES, key);
        }

        public String getAesKey() {
            return getString(KEY_AES);
        }

        public void put(String key, String value) {
            putString(key, value);
        }

        public String get(String key) {
            return getString(key);
        }

    }
}
