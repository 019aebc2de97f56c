// Stand-in for the device's fingerprint sensor: confirms the biometric prompt that is showing, or ends it with an error.
package androidx.biometric;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

public final class Czytnik {

    /** Palec rozpoznany: okno oddaje swój CryptoObject. */
    public static void potwierdz(FragmentActivity activity) {
        BiometricViewModel vm = okno(activity);
        vm.setAuthenticationResult(new BiometricPrompt.AuthenticationResult(vm.getCryptoObject(),
            BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Okno kończy się błędem o kodzie z BiometricPrompt (np. 13: przycisk Anuluj). */
    public static void przerwij(FragmentActivity activity, int kod, String opis) {
        okno(activity).setAuthenticationError(new BiometricErrorData(kod, opis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BiometricViewModel okno(FragmentActivity activity) {
        BiometricViewModel vm = new ViewModelProvider(activity).get(BiometricViewModel.class);
        if (!vm.isPromptShowing()) {
            throw new IllegalStateException("Nie widać okna biometrycznego.");
        }
        return vm;
    }
}
