package com.melralio.plugin;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import app.tauri.plugin.Invoke;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SejfTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final OnevaluatePlugin plugin = new OnevaluatePlugin(activity);

    @Test
    public void sejfStanMowiCzySejfJestUzbrojony() throws Exception {
        Invoke invoke = new Invoke(new JSONObject());
        plugin.sejfStan(invoke);
        assertEquals("{\"dostepny\":true,\"uzbrojony\":false}", invoke.data.toString());

        activity.getSharedPreferences("onevaluate_sejf", 0).edit().putString("szyfrogram", "x").apply();
        invoke = new Invoke(new JSONObject());
        plugin.sejfStan(invoke);
        assertEquals(true, invoke.data.getBoolean("uzbrojony"));
    }
}
