/*
 * Builds and caches one Retrofit instance for the room server, with its base URL read from the
 * server_base_url string resource. It uses Gson for conversion, 30-second call, connect and read
 * timeouts, and full request and response body logging with the Authorization header redacted.
 */
package app.room.api;

import android.content.Context;

import com.google.gson.Gson;
import com.fenteno.digital.hud.gps.app.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {


      private static Retrofit retrofit = null;


      public static Retrofit getInstance(Context context) {
            // The client and interceptor are built on every call but used only when no instance
            // exists yet. After the first call the cached Retrofit is returned, so later Context
            // arguments have no effect.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.callTimeout(30, TimeUnit.SECONDS);
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // BODY level logs headers and bodies of both requests and responses, so the redaction
            // on the next line is what hides the token.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // keep the auth token out of the request log
            interceptor.redactHeader("Authorization");
            builder.addInterceptor(interceptor);


            if (retrofit==null) {

                  Retrofit.Builder serverBuilder = new Retrofit.Builder()
                        .baseUrl(context.getString(R.string.server_base_url))
                        .addConverterFactory(GsonConverterFactory.create(new Gson()))
                        .client(builder.build());

                  retrofit = serverBuilder.build();

            }
            return retrofit;
      }
}
