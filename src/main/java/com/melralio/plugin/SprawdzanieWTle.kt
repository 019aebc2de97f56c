package com.melralio.plugin

import app.background.EtagStore
import app.background.WidgetRenderer

import channels.ChannelFactory

import setup.ChannelHelper

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.zip.GZIPInputStream

import org.json.JSONArray
import org.json.JSONObject

// Sprawdza w tle nowe powiadomienia (/api/notifications/naglowki) bez
// otwierania aplikacji. Pokazuje tylko te, o ktorych jeszcze nie
// powiadamialo - najnowsze pokazane id trzymane w SharedPreferences.
class SprawdzanieWTle(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    private data class Nowosc(val id: Long, val tresc: String)

    override fun doWork(): Result {
        val magazyn = EtagStore(applicationContext)
        val prefs = magazyn.prefs
        /**
         * Missing configuration ends with success rather than retry, so an unconfigured app does
         * not loop on retries.
         */
        val baza = prefs.getString("baza", null) ?: return Result.success()
        val token = prefs.getString("token", null) ?: return Result.success()

        // 304 = brak zmian (ETag); 200 = nowe naglowki - zapisz ETag
        // i sprawdz nowosci.
        val odp = try {
            pobierz("$baza/api/notifications/naglowki", token,
                prefs.getString("etag:naglowki", null))
        } catch (e: Exception) {
            return Result.retry()
        }
        val kod = odp.code
        val do_czytania = odp.body
        if (kod != 200) {
            if (kod != 304) {
                // The whole prefs file is cleared, including "baza" and "token". Any run that
                // still starts after the cancel then stops at the missing "baza" or "token".
                if (kod == 401 || kod == 409) {
                    // Token odrzucony - czyscimy stan i konczymy zadanie w tle.
                    prefs.edit().clear().apply()
                    WorkManager.getInstance(applicationContext)
                        .cancelUniqueWork(ZADANIE)
                    return Result.success()
                }
                return Result.retry()
            }
            // On 304 the widget is still refreshed, because it has its own ETag and may have
            // changed on its own.
            odswiezWidget(baza, token, magazyn)
            return Result.success()
        }
        magazyn.saveEtag("naglowki", odp.etag)
        odswiezWidget(baza, token, magazyn)

        val nowe = try {
            noweOd(do_czytania, prefs.getLong("ostatnieId", 0L))
        } catch (e: Exception) {
            // A body that cannot be parsed ends the run without a retry. The ETag is already saved
            // at this point.
            return Result.success()
        }
        if (nowe.isEmpty()) return Result.success()

        /**
         * Runs before ostatnieId is advanced, so items held back during quiet hours are not marked
         * as shown. The ETag is dropped so that the next run gets the list again instead of a 304.
         */
        if (wCiszy(do_czytania)) {
            magazyn.saveEtag("naglowki", null)
            return Result.success()
        }

        pokaz(nowe)
        /**
         * Stored only after the notify attempt, even if it was refused, so the same items are
         * never shown twice. The maximum is used because "items" need not be sorted.
         */
        prefs.edit().putLong("ostatnieId", nowe.maxOf { it.id }).apply()
        return Result.success()
    }

    // Czy teraz trwa cisza nocna (okno od/do 0-23 z "cisza" w naglowkach).
    // "od" to pierwsza cicha godzina, "do" juz normalna; cisza tylko gdy
    // od != do. Obsluguje okna przez polnoc (h>=od || h<do) i wewnatrz
    // jednego dnia. Przy blednych wartosciach nie wycisza.
    private fun wCiszy(do_czytania: String): Boolean {
        val cisza = try { JSONObject(do_czytania).optJSONObject("cisza") } catch (e: Exception) {
            return false
        } ?: return false
        val od = cisza.optInt("od", -1)
        val du = cisza.optInt("do", -1)
        if (od !in 0..23 || du !in 0..23 || od == du) return false
        val h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // For od=22, do=6 the window wraps midnight: h=23 and h=2 are quiet, h=6 is not. For od=9,
        // do=17 only hours 9 to 16 are quiet.
        return if (od < du) h in od until du else h >= od || h < du
    }

    // Pobiera /api/widget/stan i odswieza widget pulpitu. W razie bledu
    // sieci po prostu odpuszcza.
    private fun odswiezWidget(baza: String, token: String, magazyn: EtagStore) {
        val widget = try {
            pobierz("$baza/api/widget/stan", token,
                magazyn.prefs.getString("etag:widget", null))
        } catch (e: Exception) {
            return
        }
        val body = widget.body
        // Inny kod niz 200 (np. 304 = bez zmian) - widget zostaje jak jest.
        if (widget.code != 200) return
        try {
            magazyn.saveEtag("widget", widget.etag)
            // sprawdza, czy odpowiedz to poprawny JSON
            JSONObject(body)
            WidgetRenderer.saveStateAndRefresh(applicationContext, body)
        } catch (e: Exception) {
            // niepoprawna odpowiedz lub blad odswiezania - pomijamy
        }
    }

    // GET z tokenem Bearer: gzip, 15 s timeout, If-None-Match z zapamietanym
    // ETag; zwraca kod, tekst odpowiedzi i nowy ETag.
    private class OdpHttp(val code: Int, val body: String, val etag: String?)
    private fun pobierz(url: String, token: String, etag: String? = null): OdpHttp {
        val conn = (URL(url).openConnection() as HttpURLConnection)
        try {
            conn.requestMethod = "GET"
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.setRequestProperty("Accept-Encoding", "gzip")
            if (etag != null) conn.setRequestProperty("If-None-Match", etag)
            conn.connectTimeout = 15_000
            conn.readTimeout = 15_000
            val code = conn.responseCode
            // A 304 has no body, so the ETag that was sent is returned and stays stored.
            if (code == 304) return OdpHttp(304, "", etag)
            // errorStream can be null, which gives an empty body.
            var strumien = if (code in 200..299) conn.inputStream else conn.errorStream
            // The body is unzipped only when the server says it used gzip.
            if (conn.contentEncoding == "gzip" && strumien != null) strumien = GZIPInputStream(strumien)
            val body = strumien?.use { BufferedReader(InputStreamReader(it, Charsets.UTF_8))
                .readText() } ?: ""
            return OdpHttp(code, body, conn.getHeaderField("ETag"))
        } finally {
            conn.disconnect()
        }
    }

    // Wyciaga z "items" powiadomienia o id wiekszym niz ostatnio pokazane.
    // Tresc = pole "message" (puste pomija).
    private fun noweOd(do_czytania: String, ostatnieId: Long): List<Nowosc> {
        val items = JSONObject(do_czytania).optJSONArray("items") ?: JSONArray()
        val out = mutableListOf<Nowosc>()
        for (i in 0 until items.length()) {
            val it = items.optJSONObject(i) ?: continue
            // optString also turns a numeric id into text. Ids that do not parse as Long are
            // skipped.
            val id = it.optString("id").toLongOrNull() ?: continue
            // With the default of 0, the first run takes every item with a positive id.
            if (id <= ostatnieId) continue
            val tresc = it.optString("message").takeIf { s -> s.isNotBlank() }
                ?: continue
            out.add(Nowosc(id, tresc))
        }
        return out
    }

    private fun pokaz(nowe: List<Nowosc>) {
        val otoczenie = applicationContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelHelper.ensureSetup()
            val kanal = ChannelFactory.create()
            ChannelFactory.configure(kanal)
            otoczenie.getSystemService(NotificationManager::class.java)
                ?.createNotificationChannel(kanal)
        }

        val intencja = otoczenie.packageManager
            .getLaunchIntentForPackage(otoczenie.packageName)
        val wejscie = if (intencja != null) PendingIntent.getActivity(otoczenie, 100,
            intencja, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) else null
        val opis = if (nowe.size == 1) nowe.first().tresc
                   else "Masz ${nowe.size} nowe powiadomienia."
        // getIdentifier returns 0 when the drawable is missing, so the app icon is used instead.
        val ikona = otoczenie.resources.getIdentifier("ic_stat_onevaluate",
            "drawable", otoczenie.packageName)
        val zarys = NotificationCompat.Builder(otoczenie, KANAL)
            .setSmallIcon(if (ikona != 0) ikona else otoczenie.applicationInfo.icon)
            .setContentTitle("OneValuate")
            .setContentText(opis)
            .setStyle(NotificationCompat.BigTextStyle().bigText(opis))
            .setAutoCancel(true)
        if (wejscie != null) zarys.setContentIntent(wejscie)

        try {
            // A fixed id replaces the previous notification instead of stacking a new one.
            NotificationManagerCompat.from(otoczenie)
                .notify(ID_POWIADOMIENIA, zarys.build())
        } catch (e: SecurityException) {
            // brak zgody na powiadomienia - pomijamy
        }
    }

    companion object {
        const val ZADANIE = "onevaluate-sprawdzanie-w-tle"
        private const val KANAL = "nowosci"
        private const val ID_POWIADOMIENIA = 424242
        private const val ODSTEP_MIN = 30L
        private const val PLIK = "onevaluate_tlo"
    }
}
