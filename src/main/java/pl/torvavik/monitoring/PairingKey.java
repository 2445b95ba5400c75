package pl.torvavik.monitoring;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;

/**
 * Key that pairs the app build with the client service when the location of another user is asked
 * for ("pairingkey" in the gloc query): the SHA-256 hash of project, variant and variant code joined
 * with colons. A missing variant or code counts as an empty text.
 */
public class PairingKey {

    private static final String HASH_ALGORITHM = "SHA-256";

    private final byte[] _hash;

    private PairingKey(byte[] hash) {
        _hash = hash;
    }

    /**
     * Creates the key of a project build.
     *
     * @param project     project name, e.g. "DATEZONE"
     * @param variant     variant with version, may be null
     * @param variantCode version variant code, may be null
     * @return the key
     */
    public static PairingKey get(String project, String variant, String variantCode) {
        String source = (project != null ? project : ByteSymbols.EMPTY)
                + ByteSymbols.COLON_STRING + (variant != null ? variant : ByteSymbols.EMPTY)
                + ByteSymbols.COLON_STRING + (variantCode != null ? variantCode : ByteSymbols.EMPTY);
        try {
            MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
            return new PairingKey(digest.digest(source.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is on every Java and Android platform.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the hash as lowercase hex text (64 characters)
     */
    public String getHashAsString() {
        StringBuilder hex = new StringBuilder(_hash.length * 2);
        for (byte b : _hash) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16));
            hex.append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
