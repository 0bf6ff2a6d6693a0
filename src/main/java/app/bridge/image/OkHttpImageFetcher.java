/*
 * Fetches Fresco network images through OkHttp, forwarding any per-image headers that React Native
 * attached and telling OkHttp not to store the response in its cache. It builds the request here
 * and hands it to the parent's fetchWithRequest, which makes the call and reports to the Fresco
 * callback.
 */
package app.bridge.image;

import android.net.Uri;
import android.os.SystemClock;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.modules.fresco.ReactNetworkImageRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpImageFetcher extends OkHttpNetworkFetcher {
    public OkHttpImageFetcher(OkHttpClient okHttpClient) {
        super(okHttpClient);
        okHttpClient.dispatcher().executorService();
    }

    @Override
    public void fetch(final OkHttpNetworkFetchState fetchState, final NetworkFetcher.Callback callback) {
        // Records the submit time as the parent does, for its timing figures.
        fetchState.submitTime = SystemClock.elapsedRealtime();
        final Uri uri = fetchState.getUri();
        Map<String, String> headers = null;
        // Only a ReactNetworkImageRequest carries headers. Any other request, or a null header
        // map, ends up with an empty header set.
        if (fetchState.getContext().getImageRequest() instanceof ReactNetworkImageRequest) {
            ReadableMap headerMap = ((ReactNetworkImageRequest) fetchState.getContext().getImageRequest()).getHeaders();
            if (headerMap != null) {
                ReadableMapKeySetIterator iterator = headerMap.keySetIterator();
                headers = new HashMap<>();
                while (iterator.hasNextKey()) {
                    String key = iterator.nextKey();
                    headers.put(key, headerMap.getString(key));
                }
            }
        }
        if (headers == null)
            headers = Collections.emptyMap();
        // noStore keeps OkHttp's HTTP cache from saving the image.
        Request request = new Request.Builder()
                .headers(Headers.of(headers))
                .cacheControl(new CacheControl.Builder().noStore().build())
                .url(uri.toString())
                .get()
                .build();
        fetchWithRequest(fetchState, callback, request);
    }
}
