package net.jalvinex.wansviewplus.security.crypto.password;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password and token crypto. A challenge hands an EC (P-256) key pair's halves: the client secret
 * key (Base64 PKCS#8) and the server public key (Base64 X.509). The password is sealed with
 * AES-GCM under SHA-256 of their ECDH secret, the nonce being the GCM IV; only the holder of the
 * server's secret key can open it.
 */
public class TokenReader {
    private static final SecureRandom random = new SecureRandom();

    public static byte[] generateNonce() {
        byte[] nonce = new byte[12];
        random.nextBytes(nonce);
        return nonce;
    }

    /**
     * Returns the Base64 (no wrap) AES-GCM ciphertext of pwd, or null when a key is malformed.
     */
    public static String encryptPassword(String pwd, String clientSecretKey, String serverPubKey, byte[] nonce) {
        try {
            KeyFactory factory = KeyFactory.getInstance("EC");
            PrivateKey secret = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(clientSecretKey, Base64.NO_WRAP)));
            PublicKey server = factory.generatePublic(new X509EncodedKeySpec(Base64.decode(serverPubKey, Base64.NO_WRAP)));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(secret);
            agreement.doPhase(server, true);
            byte[] key = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
            return Base64.encodeToString(cipher.doFinal(pwd.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * HMAC-SHA256 of data under key, Base64 (no wrap).
     */
    public static String sign(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
