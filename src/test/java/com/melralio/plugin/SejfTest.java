/*
 * Robolectric checks of the vault commands sejfZapisz, sejfOdczytaj, sejfStan and sejfWyczysc.
 * Czytnik.potwierdz and Czytnik.przerwij drive the pending biometric prompt to success or to an
 * error code. Vault state lives in the "onevaluate_sejf" preferences (szyfrogram, iv) and the
 * keystore alias, and each helper here reads one part of it.
 */
package com.melralio.plugin;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.util.Base64;

import androidx.biometric.Czytnik;
import androidx.fragment.app.FragmentActivity;

import app.background.BiometricAuthCallback;
import app.background.VaultUnlockHandler;
import app.tauri.plugin.Invoke;

import java.security.KeyStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import urzadzenie.MagazynKluczy;
import vault.KeystoreVault;

@RunWith(RobolectricTestRunner.class)
public class SejfTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final OnevaluatePlugin plugin = new OnevaluatePlugin(activity);
    private final SharedPreferences prefs = activity.getSharedPreferences("onevaluate_sejf", 0);

    { MagazynKluczy.zarejestruj(); }

    private static Invoke inv(String json) throws Exception {
        return new Invoke(new JSONObject(json));
    }

    /**
     * Saving waits for the prompt, so the invoke is still unfinished when it comes back.
     */
    private Invoke zapisz() throws Exception {
        Invoke invoke = inv("{\"token\": \"abc-123\"}");
        plugin.sejfZapisz(invoke);
        assertFalse(invoke.finished);
        return invoke;
    }

    /**
     * The vault counts as empty only when the ciphertext, the IV and the key are all gone.
     */
    private void pusto() throws Exception {
        assertNull(prefs.getString("szyfrogram", null));
        assertNull(prefs.getString("iv", null));
        assertNull(KeystoreVault.findKey());
    }

    @Test
    public void sejfZapiszIOdczytajPrzezOdciskPalca() throws Exception {
        Invoke invoke = zapisz();
        Czytnik.potwierdz(activity);
        assertTrue(invoke.resolved);
        assertNotNull(prefs.getString("iv", null));
        // The stored ciphertext, once Base64-decoded, must not contain the plain token.
        assertFalse(new String(Base64.decode(prefs.getString("szyfrogram", ""), 0)).contains("abc-123"));
        plugin.sejfStan(invoke = inv("{}"));
        assertTrue(invoke.data.getBoolean("uzbrojony"));

        plugin.sejfOdczytaj(invoke = inv("{}"));
        assertFalse(invoke.finished);
        Czytnik.potwierdz(activity);
        assertEquals("{\"token\":\"abc-123\"}", invoke.data.toString());
    }

    @Test
    public void sejfOdczytajOdrzucaPustyZmienionyIBezKlucza() throws Exception {
        // An empty vault is rejected with "pusty" at once, and no prompt fragment is added.
        Invoke invoke = inv("{}");
        plugin.sejfOdczytaj(invoke);
        assertEquals("pusty", invoke.code);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        zapisz();
        Czytnik.potwierdz(activity);
        // Replacing the ciphertext lets the prompt succeed but makes decryption fail, giving
        // "odszyfrowanie".
        prefs.edit().putString("szyfrogram", "AAAAAAAAAAAAAAAAAAAAAAAA").apply();
        plugin.sejfOdczytaj(invoke = inv("{}"));
        Czytnik.potwierdz(activity);
        assertEquals("odszyfrowanie", invoke.code);

        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        ks.deleteEntry("onevaluate_sejf_v1");
        // With the key deleted but the ciphertext still present, the read is rejected with
        // "brak-klucza" and the whole vault is cleared.
        plugin.sejfOdczytaj(invoke = inv("{}"));
        assertEquals("brak-klucza", invoke.code);
        pusto();
    }

    @Test
    public void przerwaneOknoZapisuCzysciSejf() throws Exception {
        // For codes 13 and 7, interrupting a second save wipes the vault that was already armed,
        // rejecting with "anulowano" or "zablokowane".
        for (int kod : new int[] {13, 7}) {
            zapisz();
            Czytnik.potwierdz(activity);
            Invoke invoke = zapisz();
            Czytnik.przerwij(activity, kod, "x");
            assertEquals(kod == 13 ? "anulowano" : "zablokowane", invoke.code);
            pusto();
        }
    }

    @Test
    public void kodyBleduOkna() throws Exception {
        String kody = "";
        // BiometricPrompt codes: 1 and 12 (hardware unavailable or absent) give "brak-czytnika",
        // 11 (nothing enrolled) gives "brak-wzorca", 5, 10 and 13 (cancels) give "anulowano", 7
        // and 9 (lockouts) give "zablokowane", and 3 (timeout) gives "blad".
        for (int kod : new int[] {1, 12, 11, 5, 10, 13, 7, 9, 3}) {
            Invoke invoke = inv("{}");
            // VaultUnlockHandler mode 0 rejects the given invoke; it is called here directly, with
            // no prompt shown.
            new BiometricAuthCallback(new VaultUnlockHandler(0, invoke)).onAuthenticationError(kod, "x");
            kody += invoke.code + " ";
        }
        assertEquals("brak-czytnika brak-czytnika brak-wzorca anulowano anulowano anulowano "
            + "zablokowane zablokowane blad ", kody);
    }

    @Test
    public void sejfWyczyscOprozniaSejf() throws Exception {
        zapisz();
        Czytnik.potwierdz(activity);
        Invoke invoke = inv("{}");
        plugin.sejfWyczysc(invoke);
        assertTrue(invoke.resolved);
        pusto();
    }

    @Test
    public void sejfStanMowiCzySejfJestUzbrojony() throws Exception {
        // A fresh vault is available but not armed.
        Invoke invoke = new Invoke(new JSONObject());
        plugin.sejfStan(invoke);
        assertEquals("{\"dostepny\":true,\"uzbrojony\":false}", invoke.data.toString());

        // Any ciphertext value, even "x", is enough to count as armed.
        activity.getSharedPreferences("onevaluate_sejf", 0).edit().putString("szyfrogram", "x").apply();
        invoke = new Invoke(new JSONObject());
        plugin.sejfStan(invoke);
        assertEquals(true, invoke.data.getBoolean("uzbrojony"));
    }
}
