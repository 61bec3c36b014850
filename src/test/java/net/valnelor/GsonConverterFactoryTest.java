/*
 * Drives a Retrofit service through GsonConverterFactory against a MockWebServer. It checks the
 * JSON body and Content-Type that the converter writes and the object that it reads back. Each
 * test enqueues one response and builds the service with its own Gson, and the server is shut down
 * after every test.
 */
package net.valnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Test;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class GsonConverterFactoryTest {
    static class Player {
        String name;
        int level;
    }

    interface Service {
        @POST("player")
        retrofit2.Call<Player> save(@Body Player player);
    }

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private Service service(Gson gson) {
        return new Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create(gson)).build().create(Service.class);
    }

    @Test
    public void sendsAndReadsJson() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"name\":\"Zoë\",\"level\":7}"));
        Player p = new Player();
        p.name = "Zoë";
        p.level = 3;
        // The reply carries level 7 while the request sends 3, so the assertions can tell what was
        // serialized from what was parsed.
        Player back = service(new Gson()).save(p).execute().body();

        RecordedRequest request = server.takeRequest();
        // The charset matters here because the name holds a non-ASCII letter that must survive the
        // round trip.
        assertEquals("application/json; charset=UTF-8", request.getHeader("Content-Type"));
        assertEquals("{\"name\":\"Zoë\",\"level\":3}", request.getBody().readUtf8());
        assertEquals("Zoë", back.name);
        assertEquals(7, back.level);
    }

    @Test
    public void refusesContentAfterTheFirstValue() {
        // A lenient Gson reads past the first value, and the converter refuses the rest itself.
        server.enqueue(new MockResponse().setBody("{\"level\":1}{\"level\":2}"));
        Service lenient = service(new GsonBuilder().setLenient().create());
        // The error surfaces from execute, when the response body is converted, and not when the
        // call is built.
        assertThrows(JsonIOException.class, () -> lenient.save(new Player()).execute());
        // A null Gson is refused as soon as the factory is created.
        assertThrows(NullPointerException.class, () -> GsonConverterFactory.create(null));
    }
}
