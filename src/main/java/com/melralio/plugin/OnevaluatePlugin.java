/*
 * Bridges Tauri commands to native Android features: each @Command method parses its arguments,
 * works on the plugin's activity and answers through its Invoke with resolve or reject. The vault
 * commands share the "onevaluate_sejf" preferences, where sejfOdczytaj finds the ciphertext and
 * IV, with an AES/GCM key from KeystoreVault that is used only through a biometric prompt. Widget
 * actions that arrive in intents are parked in the "onevaluate_wejscie" preferences by the
 * constructor and onNewIntent, then handed out once by wejsciePobierz.
 */
package com.melralio.plugin;

import files.FileSaver;

import app.background.CallbackAdapter;
import app.background.AuthException;
import app.background.DecryptCallback;
import app.background.EncryptCallback;
import app.background.TaskScheduler;
import app.background.VaultUnlockHandler;
import app.background.WidgetRenderer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;

import androidx.biometric.BiometricManager;
import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkManager;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

import vault.KeystoreVault;

/**
 * Jedno miejsce, w którym aplikacja dotyka natywnej strony:
 * odcisk palca oraz zwykłe rzeczy: zapis pliku, praca w tle, widget, rejestr wejścia.
 */
@TauriPlugin
public final class OnevaluatePlugin extends Plugin {

    /**
     * Activity given to the constructor; the commands reach preferences, WorkManager, the keystore
     * and the biometric prompt through it.
     */
    private final Activity activity;

    public OnevaluatePlugin(Activity activity) {
        super(activity);
        this.activity = activity;
        // Picks up a widget action carried by the intent that started the activity; later intents
        // come in through onNewIntent.
        przejmijAkcje(activity.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        przejmijAkcje(intent);
    }

    /**
     * Akcja dotkniętego widgetu (extra "onevaluate_akcja") staje się oczekującym wejściem
     * dla wejsciePobierz; extra jest usuwane, żeby akcję przejąć tylko raz.
     */
    private void przejmijAkcje(Intent intent) {
        String akcja = intent != null ? intent.getStringExtra("onevaluate_akcja") : null;
        if (akcja == null) return;
        // apply writes to disk in the background but updates the in-memory value at once, so a
        // wejsciePobierz right afterwards still sees it; an extra "x" is stored as {"akcja":"x"}.
        activity.getSharedPreferences("onevaluate_wejscie", Context.MODE_PRIVATE).edit()
            .putString("oczekujace", new JSObject().put("akcja", akcja).toString()).apply();
        intent.removeExtra("onevaluate_akcja");
    }

    /**
     * Okno biometryczne wymaga FragmentActivity; bez niej wywołanie zostaje odrzucone.
     */
    private final FragmentActivity aktywnoscZFragmentami(Invoke invoke) {
        if (activity instanceof FragmentActivity) {
            return (FragmentActivity) activity;
        }
        // The call is already rejected here, so every caller must return as soon as it gets null.
        invoke.reject("Ta wersja aplikacji nie umie pokazać okna biometrycznego.");
        return null;
    }

    /**
     * Zapisuje plik o podanej nazwie, typie MIME i treści.
     */
    @Command
    public final void plikZapisz(final Invoke invoke) {
        PlikArgs args = invoke.parseArgs(PlikArgs.class);
        try {
            FileSaver.save(
                activity,
                args.getNazwa(),
                args.getMime(),
                args.getDane()
            );
            invoke.resolve();
        } catch (Exception e) {
            String msg = e.getMessage();
            invoke.reject(msg != null ? msg : "Nie udało się zapisać pliku.");
        }
    }

    /* ── Sejf biometryczny — token zaszyfrowany AES/GCM kluczem z Android Keystore,
     * odblokowywany przez okno biometryczne ───────
     */
    @Command
    public final void sejfZapisz(final Invoke invoke) {
        SejfZapiszArgs args = invoke.parseArgs(SejfZapiszArgs.class);
        FragmentActivity act = aktywnoscZFragmentami(invoke);
        if (act == null) return;

        final String token = args.getToken();
        String title       = args.getTytul() != null      ? args.getTytul()      : "OneValuate";
        String subtitle    = args.getPodtytul() != null   ? args.getPodtytul()   : "Potwierdź, żeby zamknąć aplikację na odcisk palca";

        // Failures in this command are reported through the adapter with a code such as
        // "keystore", not through invoke.reject.
        final CallbackAdapter adapter = new CallbackAdapter(0, invoke);

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The cipher is initialised before the prompt because KeystoreVault.authenticate
            // receives it ready, while the token travels in EncryptCallback.
            cipher.init(Cipher.ENCRYPT_MODE, KeystoreVault.keyForEncryption());
        } catch (Exception e) {
            String msg = e.getMessage();
            adapter.invoke(new AuthException("keystore", msg != null ? msg : "Nie udało się utworzyć klucza."));
            return;
        }

        KeystoreVault.authenticate(act, cipher, title, subtitle, new EncryptCallback(act, adapter, token));
    }

    @Command
    public final void sejfOdczytaj(final Invoke invoke) {
        SejfOdczytajArgs args = invoke.parseArgs(SejfOdczytajArgs.class);
        FragmentActivity act = aktywnoscZFragmentami(invoke);
        if (act == null) return;

        String title    = args.getTytul() != null    ? args.getTytul()    : "OneValuate";
        String subtitle = args.getPodtytul() != null ? args.getPodtytul() : "Potwierdź tożsamość, żeby otworzyć budżet";

        final VaultUnlockHandler adapter = new VaultUnlockHandler(0, invoke);

        SharedPreferences prefs = act.getSharedPreferences("onevaluate_sejf", Context.MODE_PRIVATE);
        String szyfrogram = prefs.getString("szyfrogram", null);
        String iv         = prefs.getString("iv", null);
        // The ciphertext and the IV are both needed; if either is missing the vault counts as
        // empty and no prompt is shown.
        if (szyfrogram == null || iv == null) {
            adapter.invoke(null, new AuthException("pusty", "Sejf jest pusty."));
            return;
        }

        Cipher cipher;
        try {
            SecretKey klucz = KeystoreVault.findKey();
            if (klucz == null) {
                // Thrown inside the try so that the AuthException catch below calls
                // KeystoreVault.clear and passes this code on unchanged.
                throw new AuthException("brak-klucza", "Klucz zniknął z magazynu systemu.");
            }
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the GCM tag length in bits; the IV is decoded from Base64 without line
            // wrapping.
            cipher.init(Cipher.DECRYPT_MODE, klucz,
                new GCMParameterSpec(128, Base64.decode(iv, Base64.NO_WRAP)));
        } catch (KeyPermanentlyInvalidatedException e) {
            KeystoreVault.clear(activity);
            adapter.invoke(null, new AuthException("uniewazniony",
                "Zabezpieczenia urządzenia się zmieniły — zaloguj się ponownie."));
            return;
        } catch (AuthException e) {
            KeystoreVault.clear(activity);
            adapter.invoke(null, e);
            return;
        } catch (Exception e) {
            KeystoreVault.clear(activity);
            String msg = e.getMessage();
            adapter.invoke(null, new AuthException("keystore", msg != null ? msg : "Nie udało się otworzyć sejfu."));
            return;
        }

        // DecryptCallback receives the ciphertext string exactly as read from preferences,
        // together with the adapter that answers the call.
        KeystoreVault.authenticate(act, cipher, title, subtitle,
            new DecryptCallback(adapter, szyfrogram));
    }

    @Command
    public final void sejfWyczysc(final Invoke invoke) {
        // Preferences go first, then the key entry; both steps also run when the vault was never
        // set.
        activity.getSharedPreferences("onevaluate_sejf", Context.MODE_PRIVATE)
            .edit().remove("szyfrogram").remove("iv").apply();
        // Any keystore error is swallowed, so the command always resolves.
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore must be loaded, here with null parameters, before its entries can
            // be deleted.
            ks.load(null);
            ks.deleteEntry("onevaluate_sejf_v1");
        } catch (Exception ignored) {
        }
        invoke.resolve();
    }

    @Command
    public final void sejfStan(final Invoke invoke) {
        JSObject ret = new JSObject();

        BiometricManager bm = BiometricManager.from(activity);
        // Only strong biometrics count; any other status, such as no hardware or nothing enrolled,
        // gives dostepny false.
        int status = bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        ret.put("dostepny", status == BiometricManager.BIOMETRIC_SUCCESS);

        SharedPreferences prefs = activity.getSharedPreferences("onevaluate_sejf", Context.MODE_PRIVATE);
        // Armed means a ciphertext is stored; the IV is not checked here.
        ret.put("uzbrojony", prefs.getString("szyfrogram", null) != null);
        invoke.resolve(ret);
    }

    /* ── Sprawdzanie w tle (WorkManager) ──────────────── */

    @Command
    public final void tloWlacz(final Invoke invoke) {
        TloArgs args = invoke.parseArgs(TloArgs.class);
        try {
            // A failure while scheduling rejects with the exception message, or with a fixed text
            // when it is null.
            TaskScheduler.scheduleChecks(activity, args.getBaza(), args.getToken());
            invoke.resolve();
        } catch (Exception e) {
            String msg = e.getMessage();
            invoke.reject(msg != null ? msg : "Nie udało się włączyć sprawdzania w tle.");
        }
    }

    @Command
    public final void tloWylacz(final Invoke invoke) {
        WorkManager wm = WorkManager.getInstance(activity);
        // cancelUniqueWork matches by name, so this string must equal the one the checks were
        // enqueued under; all "onevaluate_tlo" preferences are then wiped.
        wm.cancelUniqueWork("onevaluate-sprawdzanie-w-tle");
        activity.getSharedPreferences("onevaluate_tlo", Context.MODE_PRIVATE).edit().clear().apply();
        invoke.resolve();
    }

    /**
     * Zwraca i czyści oczekujące dane wejścia zapisane w preferencjach; bez nich zwraca pusty obiekt.
     */
    @Command
    public final void wejsciePobierz(final Invoke invoke) throws JSONException {
        SharedPreferences prefs = activity.getSharedPreferences("onevaluate_wejscie", Context.MODE_PRIVATE);
        String json = prefs.getString("oczekujace", null);
        // Removed before resolving, so each pending input is delivered once and a second call gets
        // an empty object.
        if (json != null) prefs.edit().remove("oczekujace").apply();
        if (json == null) {
            invoke.resolve(new JSObject());
            return;
        }
        JSONObject obj = new JSONObject(json);
        // The key names are gathered because the JSObject constructor copies only the listed names
        // from obj.
        Iterator<String> it = obj.keys();
        ArrayList<String> names = new ArrayList<>();
        while (it.hasNext()) {
            names.add(it.next());
        }
        JSObject jsObject = new JSObject(obj, names.toArray(new String[0]));
        invoke.resolve(jsObject);
    }

    /**
     * Zapisuje stan widgetu budżetu na ekranie głównym.
     */
    @Command
    public final void widgetZapisz(final Invoke invoke) {
        WidgetArgs data = invoke.parseArgs(WidgetArgs.class);
        String stan = data.getStan();
        // isBlank also rejects text made only of whitespace, such as "  ".
        if (stan == null || StringsKt.isBlank(stan)) {
            invoke.reject("Brak stanu widgetu.");
            return;
        }
        WidgetRenderer.saveStateAndRefresh(activity, stan);
        invoke.resolve();
    }
}
