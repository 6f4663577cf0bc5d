/*
 * Encrypts and decrypts with AES in CBC mode, using keys derived by PBKDF2 with HMAC-SHA1 from a
 * password and a salt. Each instance lazily makes one salt and one IV and reuses them, and it
 * caches derived keys under a SHA-256 digest of password plus salt. encryptText writes the
 * ciphertext, a fresh IV and the salt as Base64 fields, each preceded by ']'. The raw-byte and
 * without-meta methods use the instance's own IV and salt, so only an instance holding that same
 * pair can decrypt their output. decryptText parses the ']' format, fills missing fields from the
 * instance, and passes strings without a leading ']' to LegacySimpleCrypto.
 */
package kr.co.sysavan.sspatcher;

import android.text.TextUtils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SSCrypto {
    private static final String TAG = "SSCrypto";

    /**
     * 16 bytes matches the AES block size for the IV. KEY_SIZE, 32 bytes, is used as the salt
     * length.
     */
    private static final int IV_SIZE = 128 / 8;
    private static final int KEY_SIZE = 256 / 8;

    /**
     * new record 의 iv
     */
    private byte[] mNewIV = null;

    /**
     * new record 의 salt
     */
    private byte[] mNewSalt = null;

    /**
     * pass-salted hash -> secure key
     */
    private HashMap<String, SecretKey> mPwdSalt2SecretKey = new HashMap<>();


    public SSCrypto() {

    }

    /**
     * iv / salt 값을 직접 set 해야 할 경우
     * @param iv : 16 길이의 바이트 array
     * @param salt : 32 길이의 바이트 array
     */
    public SSCrypto(byte[] iv, byte[] salt) {
        // Both arrays are checked for length and stored as given. This lets a known IV and salt be
        // restored to decrypt data from the raw-byte or without-meta methods.
        if(iv == null || iv.length != IV_SIZE) {
            throw new IllegalStateException("SSCrypto invalid iv");
        }
        mNewIV = iv;

        if(salt == null || salt.length != KEY_SIZE) {
            throw new IllegalStateException("SSCrypto invalid salt");
        }
        mNewSalt = salt;
    }

    /**
     * iv, salt 등 사용을 위한 random byte array 생성
     * @param count number of random bytes
     * @return random bytes
     */
    public static byte[] generateRandom(int count) {
        byte[] newRandomBytes = new byte[count];
        SecureRandom random = new SecureRandom();
        random.nextBytes(newRandomBytes);
        return newRandomBytes;
    }

    /**
     * new iv
     * @return new iv
     */
    public synchronized byte[] retrieveIV() {
        // Made once, then the same array is returned on every call. The method is synchronized so
        // concurrent first calls share one IV.
        if(mNewIV != null) {
            return mNewIV;
        }

        mNewIV = generateRandom(IV_SIZE);
        return mNewIV;
    }

    /**
     * 현재의 salt 리턴 또는 생성
     * @return 현재의 salt
     */
    public synchronized byte[] retrieveSalt() {
        if(mNewSalt != null) {
            return mNewSalt;
        }

        mNewSalt = generateRandom(KEY_SIZE);
        return mNewSalt;
    }

    /**
     * 간단한 digest 생성
     * @param password password string
     * @param salt random generated salt
     * @return digest
     */
    private static String computeSimpleHash(String password, byte[] salt) {
        byte[] dataBytes = password.getBytes();
        MessageDigest digest = null;
        String secure_password = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            // The digest covers the password bytes, then the salt. The result serves only as a
            // cache key, built as a String from the raw digest bytes.
            digest.update(password.getBytes());
            digest.update(salt);
            secure_password = new String(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Used when SHA-256 is unavailable: the password text joined with the encoded salt
            // still tells cache entries apart.
            secure_password = password +  Base64.encode(salt);
        }
        return secure_password;
    }

    /**
     * password 를 사용해서 secure SecretKey 생성
     * @param password 사용자 password
     * @param passwordSalt password salt
     * @return SecretKey
     */
    public synchronized SecretKey deriveSecureKey(String password, byte[] passwordSalt) {
        String pwd_salt = computeSimpleHash(password, passwordSalt);
        // The cache lookup skips the PBKDF2 work on repeat calls with the same password and salt.
        SecretKey secret = mPwdSalt2SecretKey.get(pwd_salt);
        if (secret == null) {
            // 100 iterations and a 256-bit length give a 32-byte key, so the cipher runs as
            // AES-256.
            PBEKeySpec spec = new PBEKeySpec(
                    password.toCharArray(), passwordSalt, 100, 256);
            try {
                SecretKeyFactory key_fac32 = SecretKeyFactory
                        .getInstance("PBKDF2WithHmacSHA1");
                byte[] key_raw = key_fac32.generateSecret(spec).getEncoded();
                secret = new SecretKeySpec(key_raw, "AES");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If derivation throws, null is returned and nothing is cached, so the next call tries
            // again.
            if (secret != null) {
                mPwdSalt2SecretKey.put(pwd_salt, secret);
            }
        }
        return secret;
    }

    /**
     * Takes the raw bytes to be encrypted and decrypted and peforms the
     * encryption/decryption operation.
     *
     * @param encrypt encrypt if true, decrypt if false
     * @param srcRawBytes The bytes to be encrypted
     * @param secretKey Should be obtained from the derive key utility
     * @return the encrypted/decrypted bytes
     */
    private static byte[] encryptOrDecrypt(byte[] srcRawBytes,
                                   SecretKey secretKey, byte[] iv, boolean encrypt) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey, ivSpec);
            return cipher.doFinal(srcRawBytes);
        } catch (GeneralSecurityException e) {
            // Any cipher failure comes out as this unchecked exception. That includes bad padding
            // from a wrong password or IV on decrypt.
            throw new RuntimeException("This is unconceivable!", e);
        }
    }

    /**
     * 사용자 pwd 로 문자열 암호화 수행, meta data 포함
     * @param pwd login password
     * @param plainText plain text
     * @return encrypted & base64 string
     * @throws Exception
     */
    public synchronized String encryptText(String pwd, String plainText) throws Exception {
        // Null or empty input returns null instead of ciphertext.
        if(TextUtils.isEmpty(plainText)) {
            return null;
        }
        byte[] plainBytes = plainText.getBytes("UTF-8");
        byte[] salt = retrieveSalt();
        // Each message gets a fresh IV, while the salt stays the instance's. Both go into the
        // output, so any instance given the password can decrypt it.
        byte[] iv = generateRandom(IV_SIZE);

        byte[] encBytes = encryptRawBytes(plainBytes, deriveSecureKey(pwd, salt), iv);
        StringBuilder builder = new StringBuilder();
        // The output is ]enc]iv]salt. Splitting it on ']' gives an empty first element, then the
        // three fields in order.
        builder.append(']').append(Base64.encode(encBytes));
        builder.append(']').append(Base64.encode(iv));
        builder.append(']').append(Base64.encode(salt));
        return builder.toString();
    }

    /**
     * meta info 없이 단순 암호화 수행
     * @param pwd password
     * @param plainText text
     * @return encrypted text
     * @throws Exception
     */
    public synchronized String encryptTextWithoutMeta(String pwd, String plainText) throws Exception {
        if(TextUtils.isEmpty(plainText)) {
            return null;
        }
        byte[] plainBytes = plainText.getBytes("UTF-8");
        byte[] salt = retrieveSalt();
        // The instance IV and salt are reused and left out of the output. So equal text under one
        // instance gives equal ciphertext, and decrypting needs an instance that holds that IV and
        // salt.
        byte[] iv = retrieveIV();

        byte[] encBytes = encryptRawBytes(plainBytes, deriveSecureKey(pwd, salt), iv);
        StringBuilder builder = new StringBuilder();
        builder.append(']').append(Base64.encode(encBytes));
        return builder.toString();
    }

    /**
     * meta 포함된 입력 문자열을 복호화
     * @param pwd password
     * @param raw raw by encrypted
     * @return decripyted text
     * @throws Exception
     */
    public synchronized String decryptText(String pwd, String raw) throws Exception {
        if(TextUtils.isEmpty(raw)) {
            return null;
        }
        String result;
        // Input without the leading ']' is taken to be in the legacy hex-and-Base64 form.
        if(!raw.startsWith("]")) {
            result = LegacySimpleCrypto.decrypt(pwd, raw);
            return result;
        }

        // For "]E]I]S" the split gives ["", E, I, S]. For "]E" it gives only ["", E], so iv and
        // salt fall back to mNewIV and mNewSalt.
        String[] tenc = raw.split("]");

        byte[] enc = Base64.decode(tenc[1]);
        byte[] iv = mNewIV;
        byte[] salt = mNewSalt;

        // "]" + iv => iv
        if(tenc.length >= 3 && !TextUtils.isEmpty(tenc[2])) {
            iv = Base64.decode(tenc[2]);
        }
        // "]" + iv + "]" + salt => salt
        if(tenc.length >= 4 && !TextUtils.isEmpty(tenc[3])) {
            salt = Base64.decode(tenc[3]);
        }
        // The key comes from the cache when this password and salt have been used before.
        SecretKey secureKey = deriveSecureKey(pwd, salt);

        byte[] decBytes = decryptRawBytes(enc, secureKey, iv);
        result = new String(decBytes, "UTF-8");
        return result;
    }

    /**
     * 바이트 array encrypt
     * @param pwd password
     * @param plainBytes plain byte[]
     * @return encrypted bytes
     */
    public byte[] encryptRawBytes(String pwd, byte[] plainBytes) {
        // Uses the instance's salt and IV, so repeated calls with one password and one input give
        // the same bytes. decryptRawBytes reverses this only on the same instance, or on one built
        // with that IV and salt.
        return encryptRawBytes(plainBytes, deriveSecureKey(pwd, retrieveSalt()), retrieveIV());
    }

    /**
     * 바이트 array decrypt
     * @param pwd password
     * @param enc encrypted byte[]
     * @return decrypted bytes
     */
    public byte[] decryptRawBytes(String pwd, byte[] enc) {
        return decryptRawBytes(enc, deriveSecureKey(pwd, retrieveSalt()), retrieveIV());
    }

    /**
     * 바이트 array encrypt
     * @param plainBytes plain data
     * @param secret secure key
     * @param iv aes iv
     * @return encrypted bytes
     */
    public static byte[] encryptRawBytes(byte[] plainBytes, SecretKey secret, byte[] iv) {
        return encryptOrDecrypt(plainBytes, secret, iv, true);
    }

    /**
     * 바이트 array decrypt
     * @param enc encrypted bytes
     * @param secret secure key
     * @param iv aes iv
     * @return decrypted bytes
     */
    public static byte[] decryptRawBytes(byte[] enc, SecretKey secret, byte[] iv) {
        return encryptOrDecrypt(enc, secret, iv, false);
    }

    /**
     * 예전 버전과의 호환을 위해 사용
     */
    public static class LegacySimpleCrypto {
        private static final byte[] key = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0 };
        private static final String HEX = "0123456789ABCDEF";

        /**
         * The key is 32 bytes from InsecureSHA1PRNGKeyDerivator, seeded with the password bytes,
         * so one password always yields one key.
         */
        private static SecretKey getRawKey(byte[] seed) {
            byte[] rawKey = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed, 32);
            return new SecretKeySpec(rawKey, "AES");
        }

        public static String encrypt(String skey, String cleartext)
                throws Exception {
			if(TextUtils.isEmpty(cleartext)){
				return null;
			}
            SecretKey rawKey = getRawKey(skey.getBytes());
            // The ciphertext is turned into uppercase hex, and that hex text is then
            // Base64-encoded with default flags. decrypt undoes these two steps in reverse order.
            byte[] result = encrypt(rawKey, cleartext.getBytes());
            String RetText = new String(toHex(result));
            return new String(android.util.Base64.encodeToString(RetText.getBytes(), android.util.Base64.DEFAULT));
        }

        public static String decrypt(String skey, String encrypted)
                throws Exception {
			if(TextUtils.isEmpty(encrypted)){
				return null;
			}
            String decode = new String(android.util.Base64.decode(encrypted, android.util.Base64.DEFAULT));
            SecretKey rawKey = getRawKey(skey.getBytes());
            byte[] enc = toByte(decode);
            byte[] result = decrypt(rawKey, enc);
            return new String(result);
        }

        public static byte[] encryptBytes(String skey, byte[] clearbytes)
                throws Exception {
            SecretKey rawKey = getRawKey(skey.getBytes());
            return encrypt(rawKey, clearbytes);
        }

        public static byte[] decryptBytes(String skey, byte[] encbytes)
                throws Exception {
            SecretKey rawKey = getRawKey(skey.getBytes());
            return decrypt(rawKey, encbytes);
        }

        private static byte[] encrypt(SecretKey skeyspec, byte[] bytes)
                throws Exception {
            // define the cipher
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
            return cipher.doFinal(bytes);
        }

        private static byte[] decrypt(SecretKey skeyspec, byte[] bytes)
                throws Exception {
            // define the cipher
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeyspec);
            return cipher.doFinal(bytes);
        }

        static byte[] toByte(String hexString) {
            // Each output byte takes two hex characters, so a lone final character is ignored. For
            // example, "0AFF" gives {0x0A, (byte) 0xFF}.
            int len = hexString.length() / 2;
            byte[] result = new byte[len];
            for (int i = 0; i < len; i++) {
                result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
            }
            return result;
        }

        static String toHex(byte[] buf) {
            // A null buffer gives an empty string instead of an exception.
            if (buf == null) {
                return "";
            }

            StringBuffer result = new StringBuffer(2 * buf.length);
            for (int i = 0; i < buf.length; i++) {
                appendHex(result, buf[i]);
            }

            return result.toString();
        }

        static void appendHex(StringBuffer sb, byte b) {
            // Masking after the shift keeps negative bytes in range. For example, byte -1 (0xFF)
            // shifts to -1, masks to 15, and appends "FF".
            sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
        }
    }
}
