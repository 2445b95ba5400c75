package pl.torvavik.base.android.crypto.rsa;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secret key that carries the initialization vector it is used with.
 */
public class SecretKeyExtendedSpec extends SecretKeySpec {

    private final IvParameterSpec _ivParameterSpec;

    public SecretKeyExtendedSpec(byte[] key, String algorithm, IvParameterSpec ivParameterSpec) {
        super(key, algorithm);
        _ivParameterSpec = ivParameterSpec;
    }

    public IvParameterSpec getIvParameterSpec() {
        return _ivParameterSpec;
    }
}
