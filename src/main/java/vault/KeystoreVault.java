/*
 * Keeps the vault key, one AES key under a fixed alias in the Android Keystore. Its ciphertext and
 * IV are stored in the "onevaluate_sejf" preferences. Because the key requires user
 * authentication, a Cipher built on it only works after authenticate succeeds with that Cipher
 * wrapped in a CryptoObject. clear removes all three pieces; SejfTest's pusto checks that they are
 * gone.
 */
package vault;

import app.background.BiometricAuthCallback;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.functions.Function2;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

// Klucz sejfu w Android Keystore i okno biometryczne, które go odblokowuje.
public final class KeystoreVault {

    private static final String MAGAZYN = "AndroidKeyStore";
    private static final String ALIAS = "onevaluate_sejf_v1";

    /** Nowy klucz AES-256/GCM pod aliasem sejfu; zastępuje poprzedni. */
    public static SecretKey keyForEncryption() throws Exception {
        // Creating the generator with the "AndroidKeyStore" provider makes the key inside the
        // keystore under ALIAS, and generating again replaces the earlier entry.
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, MAGAZYN);
        // GCM with no padding, 256 bits. Authentication is required for every use, and enrolling a
        // new biometric invalidates the key, so the vault can no longer be opened afterwards.
        generator.init(new KeyGenParameterSpec.Builder(ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setUserAuthenticationRequired(true)
            .setInvalidatedByBiometricEnrollment(true)
            .build());
        return generator.generateKey();
    }

    /** Klucz sejfu albo null, gdy go nie ma. */
    public static SecretKey findKey() throws Exception {
        KeyStore ks = KeyStore.getInstance(MAGAZYN);
        // An Android keystore must be loaded, with null parameters, before entries are read;
        // getKey returns null when the alias is absent.
        ks.load(null);
        return (SecretKey) ks.getKey(ALIAS, null);
    }

    /** Czyści szyfrogram, IV i klucz; błędy magazynu są pomijane. */
    public static void clear(Context context) {
        // The preferences are cleared first, so a keystore failure below still leaves no
        // ciphertext behind; apply commits the change in memory at once.
        context.getSharedPreferences("onevaluate_sejf", Context.MODE_PRIVATE)
            .edit().remove("szyfrogram").remove("iv").apply();
        try {
            KeyStore ks = KeyStore.getInstance(MAGAZYN);
            ks.load(null);
            ks.deleteEntry(ALIAS);
        } catch (Exception ignored) {
        }
    }

    /** Pokazuje okno biometryczne (tylko silna biometria) związane z szyfrem. */
    public static void authenticate(FragmentActivity activity, Cipher cipher, String tytul, String podtytul,
                                    Function2 callback) {
        // With only BIOMETRIC_STRONG allowed and no device credential, the builder requires a
        // negative button text; without one, build throws.
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
            .setTitle(tytul)
            .setSubtitle(podtytul)
            .setNegativeButtonText("Anuluj")
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .build();
        // The result arrives later on the main thread through BiometricAuthCallback, which wraps
        // the given Function2; callers see it only after the main looper runs.
        new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), new BiometricAuthCallback(callback))
            .authenticate(info, new BiometricPrompt.CryptoObject(cipher));
    }
}
