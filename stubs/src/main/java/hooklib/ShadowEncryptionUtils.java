// Stand-in for the native library hook-lib (the maker's code, which can't be had), for EncryptionUtils.
// A Robolectric shadow, named in robolectric.properties: Robolectric then makes the class's
// System.loadLibrary("hook-lib") a no-op, and runs its native methods here.
//
// X25519 key agreement (java.security). Public keys travel as Base64 (standard, padded) of the raw
// 32-byte key, the "public_key" of the handshake's "encryption" object (the device's X.509 encoding of
// the key is accepted too). The shared secret is the raw X25519 result. The state is the library's,
// one per process (the app makes a new EncryptionUtils for each user), reset between tests. Encryption being enabled changes nothing on the wire: commands,
// replies, events and file data go as Wire frames them (ShadowRemote, ShadowSubscriber); nothing in the
// app's code encrypts or decrypts by itself.
package hooklib;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.XECPublicKey;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.KeyAgreement;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.brirevik.spire.project.nativewrapper.EncryptionUtils", isInAndroidSdk = false)
public class ShadowEncryptionUtils {
    /** The X.509 (SubjectPublicKeyInfo) header of an X25519 key, also accepted before the 32 raw bytes. */
    private static final byte[] X509_PREFIX = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x6e, 0x03, 0x21, 0x00};

    private static KeyPair keyPair;
    private static boolean encryptionEnabled;
    private static byte[] sharedSecret;

    @Implementation
    public void setEncryptionEnabled(boolean enabled) {
        synchronized (ShadowEncryptionUtils.class) {
            encryptionEnabled = enabled;
        }
    }

    @Implementation
    public String getLocalPublicKey() {
        BigInteger u = ((XECPublicKey) localKeyPair().getPublic()).getU();
        return Base64.getEncoder().encodeToString(toRaw(u));
    }

    /** False if the peer's key is not Base64 of 32 raw bytes (or of their X.509 encoding), or the agreement fails. */
    @Implementation
    public boolean calculateAndStoreSharedSecret(String peerPublicKey) {
        if (peerPublicKey == null) {
            return false;
        }
        try {
            byte[] raw = Base64.getDecoder().decode(peerPublicKey);
            if (raw.length == X509_PREFIX.length + 32
                    && Arrays.equals(Arrays.copyOf(raw, X509_PREFIX.length), X509_PREFIX)) {
                raw = Arrays.copyOfRange(raw, X509_PREFIX.length, raw.length);
            }
            if (raw.length != 32) {
                return false;
            }
            PublicKey peer = KeyFactory.getInstance("X25519")
                    .generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, fromRaw(raw)));
            KeyAgreement agreement = KeyAgreement.getInstance("X25519");
            agreement.init(localKeyPair().getPrivate());
            agreement.doPhase(peer, true);
            byte[] secret = agreement.generateSecret();
            synchronized (ShadowEncryptionUtils.class) {
                sharedSecret = secret;
            }
            return true;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Whether the app turned encryption on (for tests). */
    public static synchronized boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    /** The stored shared secret, null before one was calculated (for tests). */
    public static synchronized byte[] getSharedSecret() {
        return sharedSecret == null ? null : sharedSecret.clone();
    }

    @Resetter
    public static synchronized void reset() {
        keyPair = null;
        encryptionEnabled = false;
        sharedSecret = null;
    }

    private static synchronized KeyPair localKeyPair() {
        if (keyPair == null) {
            try {
                keyPair = KeyPairGenerator.getInstance("X25519").generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }

    /** RFC 7748: the u-coordinate as 32 bytes, little-endian. */
    private static byte[] toRaw(BigInteger u) {
        byte[] bigEndian = u.toByteArray();
        byte[] raw = new byte[32];
        for (int i = 0; i < 32 && i < bigEndian.length; i++) {
            raw[i] = bigEndian[bigEndian.length - 1 - i];
        }
        return raw;
    }

    private static BigInteger fromRaw(byte[] raw) {
        byte[] bigEndian = new byte[raw.length];
        for (int i = 0; i < raw.length; i++) {
            bigEndian[i] = raw[raw.length - 1 - i];
        }
        bigEndian[0] &= 0x7f; // the top bit is ignored (RFC 7748)
        return new BigInteger(1, bigEndian);
    }
}
