// Stand-in for the device's "AndroidKeyStore" security provider: keys kept in memory, AES generated from a KeyGenParameterSpec.
package urzadzenie;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class MagazynKluczy extends Provider {

    /** Klucze urządzenia po aliasach, wspólne dla każdego KeyStore.getInstance. */
    static final Map<String, Key> KLUCZE = new HashMap<>();

    public MagazynKluczy() {
        super("AndroidKeyStore", "1.0", "Magazyn kluczy urządzenia w pamięci");
        put("KeyStore.AndroidKeyStore", Magazyn.class.getName());
        put("KeyGenerator.AES", GeneratorAes.class.getName());
    }

    /** Rejestruje dostawcę "AndroidKeyStore", zastępując wcześniej zarejestrowanego. */
    public static void zarejestruj() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new MagazynKluczy());
    }

    private static <T> T nieObslugiwane() {
        throw new UnsupportedOperationException("Ten magazyn zna tylko klucze z generatora AES.");
    }

    public static final class Magazyn extends KeyStoreSpi {
        public void engineLoad(InputStream in, char[] haslo) {
        }

        public Key engineGetKey(String alias, char[] haslo) {
            return KLUCZE.get(alias);
        }

        public void engineDeleteEntry(String alias) {
            KLUCZE.remove(alias);
        }

        // Reszty magazynu kod sejfu nie woła.
        public boolean engineContainsAlias(String alias) { return nieObslugiwane(); }
        /**
         * The Android keystore answers these queries, but here every one throws
         * UnsupportedOperationException.
         */
        public boolean engineIsKeyEntry(String alias) { return nieObslugiwane(); }
        public int engineSize() { return nieObslugiwane(); }
        public Enumeration<String> engineAliases() { return nieObslugiwane(); }
        public Certificate[] engineGetCertificateChain(String alias) { return nieObslugiwane(); }
        public Certificate engineGetCertificate(String alias) { return nieObslugiwane(); }
        public Date engineGetCreationDate(String alias) { return nieObslugiwane(); }
        public boolean engineIsCertificateEntry(String alias) { return nieObslugiwane(); }
        public String engineGetCertificateAlias(Certificate cert) { return nieObslugiwane(); }
        public void engineSetKeyEntry(String alias, Key key, char[] haslo, Certificate[] chain) { nieObslugiwane(); }
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { nieObslugiwane(); }
        public void engineSetCertificateEntry(String alias, Certificate cert) { nieObslugiwane(); }
        public void engineStore(OutputStream out, char[] haslo) { nieObslugiwane(); }
    }

    /** AES: rozmiar i alias z KeyGenParameterSpec; nowy klucz zastępuje stary pod tym aliasem. */
    public static final class GeneratorAes extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom los;

        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
            los = random;
        }

        protected void engineInit(SecureRandom random) { nieObslugiwane(); }
        protected void engineInit(int rozmiar, SecureRandom random) { nieObslugiwane(); }

        /**
         * Only the alias and size are read from the spec; purposes, block modes and
         * user-authentication settings are ignored, whereas the Android keystore enforces them.
         * This key also exposes its bytes, while Android keystore keys return null from
         * getEncoded.
         */
        protected SecretKey engineGenerateKey() {
            byte[] bajty = new byte[spec.getKeySize() / 8];
            los.nextBytes(bajty);
            SecretKey klucz = new SecretKeySpec(bajty, "AES");
            KLUCZE.put(spec.getKeystoreAlias(), klucz);
            return klucz;
        }
    }
}
