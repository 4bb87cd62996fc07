/*
 * Encrypts and decrypts strings with AES under a key derived from a password, and wraps the
 * ciphertext for text transport. encryptString runs UTF-8 bytes through deriveKey and encryptAes,
 * appends a one-byte XOR checksum with appendChecksum, then Base64-encodes the result.
 * decryptString undoes these steps in reverse order, after isValidEncoded has checked the length
 * and the checksum. decryptWithPassword and encryptWithPassword use the same key derivation but
 * skip the checksum and Base64 layers, so they work on raw ciphertext bytes.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtil {
    /**
     * Copies data into an array one byte longer and stores the XOR of all bytes in the last slot.
     * For {1, 2, 4} the result is {1, 2, 4, 7}, and an empty array gives {0}.
     */
    public static byte[] appendChecksum(byte[] data) {
        byte[] result = new byte[data.length + 1];
        int i = 0;
        while (true) {
            if (i >= data.length) {
                break;
            }
            result[i] = data[i];
            i++;
        }
        result[data.length] = computeChecksum(data);
        return result;
    }

    /**
     * Mode 2 is Cipher.DECRYPT_MODE. The bare "AES" transformation leaves mode and padding to the
     * provider default, which is what lets it reverse encryptAes. The key must be 16, 24 or 32
     * bytes long, or init throws InvalidKeyException.
     */
    public static byte[] decryptAes(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher instance = Cipher.getInstance("AES");
        instance.init(2, secretKeySpec);
        return instance.doFinal(data);
    }

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE. With NoPadding the input length must be a multiple of 16, or
     * doFinal throws IllegalBlockSizeException, and the output has the same length as the input.
     */
    public static byte[] encryptAesCbc(byte[] key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec ivParameterSpec = new IvParameterSpec("fedcba9876543210".getBytes(StandardCharsets.UTF_8));
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher instance = Cipher.getInstance("AES/CBC/NoPadding");
        instance.init(1, secretKeySpec, ivParameterSpec);
        return instance.doFinal(data);
    }

    public static byte[] encryptAes(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher instance = Cipher.getInstance("AES");
        instance.init(1, secretKeySpec);
        return instance.doFinal(data);
    }

    /**
     * Flag 2 is Base64.NO_WRAP, so the output has no line breaks; isValidEncoded and decryptString
     * decode with the same flag.
     */
    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, 2);
    }

    public static byte[] decryptWithPassword(byte[] data, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return decryptAes(deriveKey(password.getBytes(StandardCharsets.UTF_8)), data);
    }

    public static byte[] encryptWithPassword(byte[] data, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encryptAes(deriveKey(password.getBytes(StandardCharsets.UTF_8)), data);
    }

    /**
     * Before Base64, the output is the AES ciphertext followed by one XOR checksum byte computed
     * over that ciphertext.
     */
    public static String encryptString(String text, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return toBase64(appendChecksum(encryptAes(deriveKey(password.getBytes(StandardCharsets.UTF_8)), text.getBytes(StandardCharsets.UTF_8))));
    }

    // Repeats the password to one 16-byte block, encrypts it with itself and
    // splits the result into even and odd bytes to build the final key.
    public static byte[] deriveKey(byte[] password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int i = 0;
        byte[] block = new byte[16];
        // A 3-byte password p0 p1 p2 fills the block as p0 p1 p2 p0 p1 p2 and so on up to 16
        // bytes, and bytes past the 16th are ignored. An empty password makes j % 0 throw
        // ArithmeticException.
        for (int j = 0; j < 16; j++) {
            block[j] = password[j % password.length];
        }
        byte[] encrypted = encryptAes(block, block);
        int length = encrypted.length / 2;
        // Both arrays are fixed at 16 bytes, but only encrypted.length / 2 entries are written;
        // any slot not reached stays zero.
        byte[] evenBytes = new byte[16];
        byte[] oddBytes = new byte[16];
        while (i < length) {
            int pos = i * 2;
            evenBytes[i] = encrypted[pos];
            oddBytes[i] = encrypted[pos + 1];
            i++;
        }
        // oddBytes is first encrypted under evenBytes, and that ciphertext is then encrypted under
        // oddBytes in CBC mode. The CBC step needs whole 16-byte blocks as input, and its output
        // length becomes the length of the returned key.
        return encryptAesCbc(oddBytes, encryptAes(evenBytes, oddBytes));
    }

    // XOR of all bytes
    public static byte computeChecksum(byte[] data) {
        byte b = 0;
        for (int i = 0; i < data.length; i++) {
            b = (byte) (data[i] ^ b);
        }
        return b;
    }

    // Checks that the last byte is the XOR of all bytes before it
    public static boolean verifyChecksum(byte[] data) {
        byte b = 0;
        for (int i = 0; i < data.length - 1; i++) {
            b = (byte) (data[i] ^ b);
        }
        // For {1, 2, 4, 7} the loop XORs 1, 2 and 4 to get 7, which matches the last byte. A
        // zero-length array makes data[data.length - 1] throw ArrayIndexOutOfBoundsException.
        return b == data[data.length - 1];
    }

    public static boolean isValidEncoded(String encoded) {
        // Strings under 16 characters are rejected before decoding. Malformed Base64 makes decode
        // throw, and the catch turns that into false.
        if (encoded.length() < 16) {
            return false;
        }
        try {
            return verifyChecksum(Base64.decode(encoded, 2));
        } catch (Exception e) {
            return false;
        }
    }

    public static byte[] stripChecksum(byte[] data) {
        // Drops the trailing checksum byte; a zero-length input asks for size -1 and throws
        // NegativeArraySizeException.
        byte[] result = new byte[data.length - 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = data[i];
        }
        return result;
    }

    public static String decryptString(String encoded, String password) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Input that fails the length or checksum check yields "" rather than an exception, but a
        // wrong password or altered ciphertext can still throw from decryptAes.
        if (!isValidEncoded(encoded)) {
            return "";
        }
        return new String(decryptAes(deriveKey(password.getBytes(StandardCharsets.UTF_8)), stripChecksum(Base64.decode(encoded, 2))), "UTF-8");
    }
}
