/*
 * Holds one user's RSA key pair in a lazily created singleton and provides static RSA and AES
 * helpers around it. openForUser loads the keys saved in QliqPreferences, and saveKeysForUser
 * parses and stores new ones. Both fill the key fields and pass the PEM public key and the private
 * key string to QliqApplication.initQxLibCrypto; decryptFromBase64 and publicKeyString depend on
 * one of them having succeeded first. The static RSA methods parse PEM or bare Base64 key strings,
 * then encrypt or decrypt in block-sized chunks with Base64 text on the outside. File streams are
 * encrypted with a random AES-256 key and IV through the provider registered in the static block,
 * and an MD5 hex digest of the written bytes is returned.
 */
package com.bravilin.utils;

import android.util.Base64;
import android.util.Pair;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.PEMReader;
import org.spongycastle.openssl.PEMWriter;
import org.spongycastle.openssl.PasswordFinder;

public class Crypto {
    /**
     * Minimum RSA modulus size in bits; readKeysFromKeychain refuses stored keys below it.
     */
    private static final int NUM_BITS = 2048;
    private static final String ALGORITHM = "RSA";
    /**
     * getPrivateKeyFromString treats a string starting with this as PEM, for example a BEGIN RSA
     * PRIVATE KEY block; anything else is decoded as bare Base64 PKCS#8.
     */
    private static final String RSA_KEY_HEADER_PREFIX = "-----BEGIN RSA ";
    public static final String DEFAULT_GROUP_KEY_PASSWORD = "groupchat";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Crypto mInstance;

    /**
     * Set together by openForUser or saveKeysForUser and cleared together by deleteKeysForUser;
     * isOpen needs both keys to be non-null.
     */
    private PrivateKey mPrivateKey;
    private PublicKey mPublicKey;
    /**
     * The private key text exactly as stored or supplied, possibly password-protected PEM, not
     * re-encoded from mPrivateKey.
     */
    private String mPrivateKeyString;
    /**
     * Set only after a successful openForUser, or in saveKeysForUser.
     */
    private String mPrivateKeyPassword;

    private static final String TAG = Crypto.class.getSimpleName();

    static {
        // Registering the provider here lets the Cipher lookup by the name BC in
        // aesEncryptDecryptFile succeed before any instance exists.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized Crypto getInstance() {
        if (mInstance == null) {
              mInstance = new Crypto();
        }     
        return mInstance;
    }

    /**
     * Expects the key|iv string produced by aesEncrypt. Returns the MD5 hex of the decrypted bytes
     * written to out, or null on any failure, such as a string without a pipe or a wrong key.
     */
    static String aesDecrypt(InputStream in, OutputStream out, String keyAndIv) {
        String digest = null;
        try {
            // split takes a regular expression, so the pipe must be escaped; unescaped it would
            // match the empty string and split between every character.
            String[] keyAndIvArr = keyAndIv.split("\\|");
            byte[] key = Base64.decode(keyAndIvArr[0], Base64.DEFAULT);
            byte[] iv = Base64.decode(keyAndIvArr[1], Base64.DEFAULT);
            digest = aesEncryptDecryptFile(in, out, key, iv, 32, false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        return digest;
    }

    /**
     * Encrypt a file using a randomly generated key and iv and return key|iv and file md5 digest as a pair of 2 strings.
     * key and iv are Base64 encoded, the md5 digest is hex encoded.
     * @param in an input stream.
     * @param out an output stream.
     * @return the pair of key and iv and md5 digest as string
     */
    public Pair<String, String> aesEncrypt(InputStream in, OutputStream out) {
        // 32 bytes selects AES-256.
        int keyLengthInBytes = 32;
        Pair<String, String> result = null;
        Pair<byte[], byte[]> keyAndIv = aesGenerateKeyAndIv(keyLengthInBytes);
        if (keyAndIv != null) {
            try {
                // The digest covers the encrypted bytes written to out, so it differs from the
                // digest aesDecrypt returns for the same file, which covers the plaintext.
                String digest = aesEncryptDecryptFile(in, out, keyAndIv.first, keyAndIv.second, keyLengthInBytes, true);
                if (digest != null) {
                    // Base64 output never contains a pipe, so aesDecrypt can split this string on
                    // it.
                    String keyAndIvStr = Base64.encodeToString(keyAndIv.first, Base64.DEFAULT)+"|"+Base64.encodeToString(keyAndIv.second, Base64.DEFAULT);
                    result = Pair.create(keyAndIvStr, digest);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
        }
        return result;
    }

    /**
     * Streams the input through the cipher in 4096-byte reads, writing and hashing each piece of
     * output as it comes. It closes both streams when done, so callers cannot reuse them, and
     * exceptions propagate to the caller.
     */
    private static String aesEncryptDecryptFile(final InputStream in, final OutputStream out, final byte[] key,
            final byte[] iv, final int keyLengthInBytes, boolean isEncrypt) throws Exception{
        String digestHex;
        //create cipher in the CBC mode with PKCS#7 padding
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding","BC");
        cipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));

        MessageDigest m = MessageDigest.getInstance("MD5");

        byte[] cryptoBytesBuffer;
        byte[] inBuffer = new byte[4096];
        int bytesRead, bytesSize;
        // Sized from getOutputSize for a full 4096-byte read, for example 4112 bytes when
        // encrypting, and reused for every update and for the final call.
        cryptoBytesBuffer = new byte[cipher.getOutputSize(inBuffer.length)];
        while((bytesRead = in.read(inBuffer)) != -1){
            int outSize = cipher.update(inBuffer, 0, bytesRead, cryptoBytesBuffer);
            out.write(cryptoBytesBuffer, 0, outSize);
            m.update(cryptoBytesBuffer, 0, outSize);
        }
        // doFinal emits the last block. When encrypting it adds the padding; when decrypting it
        // removes the padding and typically throws if the key or IV is wrong.
        bytesSize = cipher.doFinal(cryptoBytesBuffer, 0);
        out.write(cryptoBytesBuffer, 0, bytesSize);
        m.update(cryptoBytesBuffer, 0,  bytesSize);
        out.close();
        in.close();
        digestHex = MD5.toHex(m);
        return digestHex;
    }

    /**
     * The IV is always 16 bytes, the AES block size, while the key length follows the argument.
     */
    private Pair<byte[], byte[]> aesGenerateKeyAndIv(int keyLengthInBytes) {
        SecureRandom secureRandom = new SecureRandom();
        byte[] keyBytes = new byte[keyLengthInBytes];
        byte[] iv = new byte[16];
        secureRandom.nextBytes(keyBytes);
        secureRandom.nextBytes(iv);
        return Pair.create(keyBytes, iv);
    }

    private static byte[] decodeBASE64(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * Feeds the cipher text to the cipher in pieces of getBlockSize bytes, each ended with its own
     * doFinal, and concatenates the plain results; errors are logged and rethrown.
     */
    private static byte[] decrypt(byte[] cipherText, PrivateKey key) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.DECRYPT_MODE, key);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            ByteArrayInputStream bai = new ByteArrayInputStream(cipherText);

            byte[] buf = new byte[cipher.getBlockSize()];
            int len;
            for (int i = 0; i < cipherText.length; i += len) {
                len = bai.read(buf);
                bao.write(cipher.doFinal(buf, 0, len));
            }
            return bao.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "Decryption error: ", e);
            throw e;
        }
    }

    /**
     * Perform decryption using the given base 64 encoded private key and the given password.
     * The private key string should be base 64 encoded or PEM encoded key.
     * @param base64Text The base 64 encoded text string which will be decrypted
     * @param privateKeyString the private key in base 64 or PEM encoding
     * @param password the password that should be supplied if PEM encoded key is given.
     * @return the decrypted text.
     * @throws Exception in case of errors
     */
    public static String decryptWithKeyFromBase64(String base64Text, String privateKeyString, String password) throws Exception {
        String result;
        PrivateKey privateKey = Crypto.getPrivateKeyFromString(privateKeyString, password);

        result = Crypto.decrypt(base64Text, privateKey);
        return result;
    }

    private static String encodeBASE64(byte[] bytes) {
        return new String(Base64.encode(bytes, Base64.DEFAULT));
    }

    /**
     * Uses the same chunked loop as decrypt: each piece of getBlockSize bytes is encrypted by its
     * own doFinal, and the outputs are concatenated.
     */
    private static byte[] encrypt(byte[] text, PublicKey key) throws Exception {
        byte[] cipherText;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            ByteArrayInputStream bai = new ByteArrayInputStream(text);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();

            byte[] buf = new byte[cipher.getBlockSize()];
            int len;
            for (int i = 0; i < text.length; i += len) {
                len = bai.read(buf);
                bao.write(cipher.doFinal(buf, 0, len));
            }

            cipherText = bao.toByteArray();

        } catch (Exception e) {
            Log.e(TAG, "Encryption error: ", e);
            throw e;
        }
        return cipherText;
    }

    /**
     * Accepts a PEM public key or bare Base64, encrypts the UTF-8 bytes and returns Base64 text;
     * any failure, including a bad key, returns null.
     */
    public static String encryptToBase64(String text, String publicKeyString) {
        try {
            PublicKey publicKey = Crypto.getBase64PublicKeyFromString(publicKeyString);
            byte[] encoded = Crypto.encrypt(text.getBytes("UTF8"), publicKey);
            return Crypto.encodeBASE64(encoded);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * keyData must be PKCS#8 DER; an invalid spec is logged and rethrown.
     */
    private static PrivateKey generatePrivateKey(byte[] keyData) throws NoSuchAlgorithmException, InvalidKeySpecException {
        PrivateKey privateKey;
        PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(keyData);

        try {
            KeyFactory fact = KeyFactory.getInstance(ALGORITHM);
            privateKey = fact.generatePrivate(encodedKeySpec);
        } catch (InvalidKeySpecException ex) {
            Log.e(TAG, "Invalid Key Spec Exception. Could not create Private Key: " + ex.toString());
            throw ex;
        }
        return privateKey;
    }

    /**
     * keyData must be X.509 SubjectPublicKeyInfo DER, the form carried inside a BEGIN PUBLIC KEY
     * block.
     */
    private static PublicKey generatePublicKey(byte[] keyData) throws NoSuchAlgorithmException, InvalidKeySpecException {
        PublicKey publicKey;
        X509EncodedKeySpec encodedKeySpee = new X509EncodedKeySpec(keyData);
        try {
            KeyFactory fact = KeyFactory.getInstance(ALGORITHM);
            publicKey = fact.generatePublic(encodedKeySpee);
        } catch (InvalidKeySpecException ex) {
            Log.e(TAG, "Invalid Key Spec Exception. Could not create Public Key: " + ex.toString());
            throw ex;
        }
        return publicKey;
    }

    public static PublicKey getBase64PublicKeyFromString(String base64PublicKeyString) throws Exception{
        // Header, footer and newlines are removed so that a PEM block and a bare Base64 string
        // both decode; other labels, such as BEGIN RSA PUBLIC KEY, are left in the text.
        final String strippedStringA = base64PublicKeyString.replace("-----BEGIN PUBLIC KEY-----", "");
        final String strippedStringB = strippedStringA.replace("-----END PUBLIC KEY-----", "");
        final String strippedStringC = strippedStringB.replace("\n", "");
        final byte[] decodedPublicKeyBytes = Base64.decode(strippedStringC, Base64.DEFAULT);
        final PublicKey publicKey = Crypto.generatePublicKey(decodedPublicKeyBytes);
        return publicKey;
    }

    /**
     * Read the saved keys associated with the given user from the Keychain.
     * The private key corresponding to the given user is encrypted, so it's also given the password.
     */
    private boolean readKeysFromKeychain(String username, String privateKeyPassword) {
        String privateKeyStr = QliqPreferences.getPrivateKey(username);
        String publicKeyStr = QliqPreferences.getPublicKey(username);
        // Both stored strings must be non-empty; otherwise the method returns false without
        // touching the fields.
        if (privateKeyStr.length() > 0 && publicKeyStr.length() > 0) {
            try {
                mPrivateKey = getPrivateKeyFromString(privateKeyStr, privateKeyPassword); 
                mPublicKey = getBase64PublicKeyFromString(publicKeyStr);
                // The cast assumes an RSA key, and a ClassCastException lands in the catch below.
                // For example, a 1024-bit modulus fails the check and clears both keys.
                int bitLength = ((RSAPrivateKey) mPrivateKey).getModulus().bitLength();
                if (bitLength < NUM_BITS) {
                    Log.e(TAG, "Refusing old keys because of insufficient size: " + bitLength);
                    mPrivateKey = null;
                    mPublicKey = null;
                    return false;
                } else {
                    mPrivateKeyString = privateKeyStr;
                    // publicKeyString re-encodes mPublicKey, so this call must come after the key
                    // fields are set above.
                    QliqApplication.getApp().initQxLibCrypto(publicKeyString(), privateKeyString(), privateKeyPassword);
                    return true;
                }
            } catch (Exception ex) {
                Log.e(TAG, "username: " + username + "; Refusing old keys because of Exception: " + ex.toString());
                mPrivateKey = null;
                mPublicKey = null;
                return false;
            }
        }
        return false;   
    }

    /**
     * Needs a prior successful openForUser or saveKeysForUser; with a null private key the cipher
     * init fails and the exception propagates.
     */
    public String decryptFromBase64(String encoded) throws Exception {
        String result = Crypto.decrypt(encoded, mPrivateKey);
        return result;
    }

    /**
     * Clears the keys so that isOpen becomes false, but mPrivateKeyString and mPrivateKeyPassword
     * keep their values.
     */
    public void deleteKeysForUser(String username) {
        mPrivateKey = null;
        mPublicKey = null;
        QliqPreferences.deleteKeys(username);
    }
   
    public String getPrivateKeyPassword() {
        return mPrivateKeyPassword;
    }
    
    public boolean isOpen() {
        return (mPrivateKey != null && mPublicKey != null);
    }
 
    /**
     * The password is recorded only when the keys load and pass the size check.
     */
    public boolean openForUser(String username, String privateKeyPassword) { 
        boolean ok = readKeysFromKeychain(username, privateKeyPassword);
        if (ok) {
            mPrivateKeyPassword = privateKeyPassword;
        }
        return ok;
    }
    
    public String privateKeyString() {
        return mPrivateKeyString;
    }
    
    /**
     * Returns a PEM PUBLIC KEY block rebuilt from the key's encoding, which can differ in line
     * layout from the string originally stored.
     */
    public String publicKeyString() {
        if (mPublicKey == null) {
            Log.e(TAG, "Attempt to public key string but crypto is not initialized");
            return null;
        }
        return getKeyAsString(mPublicKey, true);
    }  
   
    /**
     * Fields are cleared first, so if parsing throws, isOpen stays false and nothing is stored or
     * passed on. The stored public key is the re-encoded PEM form; the private key is the caller's
     * string as given.
     */
    public void saveKeysForUser(String username, String privateKeyPassword, String privateKeyStr, String publicKeyStr) throws Exception {
        mPrivateKey = null;
        mPublicKey = null;
        mPrivateKey = Crypto.getPrivateKeyFromString(privateKeyStr, privateKeyPassword);
        mPublicKey = Crypto.getBase64PublicKeyFromString(publicKeyStr);
        mPrivateKeyString = privateKeyStr;
        mPrivateKeyPassword = privateKeyPassword;

        QliqPreferences.storeKeys(username, publicKeyString(), privateKeyString());
        QliqApplication.getApp().initQxLibCrypto(publicKeyString(), privateKeyString(), privateKeyPassword);
    }
    
    /**
     * Converts Base64 text to cipher bytes, decrypts them and decodes the result as UTF-8; errors
     * are logged again here and rethrown.
     */
    private static String decrypt(String base64Text, PrivateKey key) throws Exception {
        try {
            byte[] cipherText = Crypto.decodeBASE64(base64Text);
            byte[] textBytes = Crypto.decrypt(cipherText, key);
            return new String(textBytes, "UTF8");
        } catch (Exception e) {
            Log.e(TAG, "Decryption error: ", e);
            throw e;
        }
    }

    /**
     * Builds a PEM-style block from the Base64 of the key's encoding, cut into 64-character lines;
     * for example, a 392-character body becomes six full lines and one of 8. A null key yields
     * only the header and footer.
     */
    public static String getKeyAsString(Key key, boolean isPublic) {
        String keyType = "RSA PRIVATE";
        if (isPublic) {
            keyType = "PUBLIC";
        } 

        // Base64.DEFAULT inserts its own line breaks, which are removed here before re-chunking.
        String rsaKeyString = Crypto.getRawKeyAsString(key).replace("\n", "");
        StringBuilder keyString = new StringBuilder();
        keyString.append("-----BEGIN " + keyType + " KEY-----\n");
        
        final int chunkSize = 64;
        int startIndex = 0;
        while (startIndex < rsaKeyString.length()) {
            int endIndex = startIndex + chunkSize;
            keyString.append(rsaKeyString.substring(startIndex, Math.min(endIndex, rsaKeyString.length())) + "\n");
            startIndex = endIndex;
        }
        keyString.append("-----END " + keyType + " KEY-----\n");
        return keyString.toString();
    }

    public static PrivateKey getPrivateKeyFromString(String encodedPrivateKey, String password) throws Exception {
        PrivateKey privateKey;
        // Only the PEM branch uses the password, and it calls toCharArray on it, so a null
        // password throws there; the Base64 branch ignores the password.
        boolean isPEM = encodedPrivateKey.startsWith(RSA_KEY_HEADER_PREFIX);
        if (isPEM) {
            PEMReader reader = new PEMReader(new StringReader(encodedPrivateKey), new DefaultPasswordFinder(password.toCharArray()));
            try {
                // readObject is expected to yield a KeyPair; any other object makes the cast throw
                // ClassCastException, which passes through because only IOException is caught.
                KeyPair keyPair = (KeyPair) reader.readObject();
                privateKey = keyPair.getPrivate();
            } catch (IOException e) {
                Log.e(TAG, "The private key could not be decrypted");
                throw e;
            } finally {
                // Closes the reader on both success and failure.
                reader.close();
            }
        } else {
            byte[] generatingPrivateKey = Base64.decode(encodedPrivateKey, Base64.DEFAULT);
            privateKey = Crypto.generatePrivateKey(generatingPrivateKey);
        }
        return privateKey;
    }

    /**
     * Returns an empty string for a null key.
     */
    private static String getRawKeyAsString(Key key) {
        if (key != null) {
            byte[] keybytes = key.getEncoded();
            return new String(Base64.encode(keybytes, Base64.DEFAULT));
        } else {
            return "";
        }
    }

    /**
     * Any parsing exception, including one from a wrong PEM password, yields false.
     */
    public static boolean isValidPrivateKey(String privKeyString, String password) {
        boolean result = false;
        try {
            PrivateKey privKey = Crypto.getPrivateKeyFromString(privKeyString, password);
            result = (privKey != null);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * True only when getBase64PublicKeyFromString returns a key without throwing.
     */
    public static boolean isValidPublicKey(String pubKeyString) {
        boolean result = false;
        try {
            PublicKey pubKey = Crypto.getBase64PublicKeyFromString(pubKeyString);
            result = (pubKey != null);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Writes the key as PEM encrypted with AES-256-CBC under password and a random IV; password
     * must be non-null.
     */
    public static String privateKeyToString(PrivateKey privateKey, String password) throws Exception {
        StringWriter sw = new StringWriter();
        PEMWriter pr = new PEMWriter(sw);
        pr.writeObject(privateKey, "AES-256-CBC", password.toCharArray(), new SecureRandom());
        pr.flush();
        return sw.toString();
    }

    /**
     * Implementation of a password finder used to decrypt private keys in the openssl PEM format.
     */
    private static class DefaultPasswordFinder implements PasswordFinder {
        private final char [] password;

        private DefaultPasswordFinder(final char [] password) {
            // Keeps the caller's array itself, not a copy.
            this.password = password;
        }

        @Override
        public char[] getPassword() {
            // Returns a fresh copy on each call, so the reader may clear it without altering the
            // stored array.
            char[] copy = new char[password.length];
            System.arraycopy(password, 0, copy, 0, password.length);
            return copy;
        }
    }
}
