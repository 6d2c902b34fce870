/*
 * Holds the shop list in an enum singleton. init first parses a built-in JSON list, so
 * getShopItems has items at once. When a network is connected, init then fetches a JSON list
 * asynchronously, swaps it in, and posts ShopListUpdatedEvent on the main thread. toList turns
 * either JSON text into ShopItem objects through Gson. init also opens the preferences that
 * getSeenShopItems and onShopItemSeen use, so those two must run after init.
 */
package com.dorravio.unaerobic.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.google.gson.Gson;
import com.dorravio.unaerobic.events.BusProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum ShopService {
    INST;

    /**
     * Replaced as a whole in init and in the download callback; getShopItems hands out this same
     * list.
     */
    private List<ShopItem> _shopItems = new ArrayList<>();

    /**
     * Parsed by init before any download, so these two items show offline or when the request
     * fails. Its objects have no fbLink or fbMessageLink keys, so those fields stay null.
     */
    private static final String FALLBACK_JSON = "[\n" +
            "{\n" +
            "\"description\": \"Ultimate freediving lanyard for competitive freedivers. Extreamly light and strong, make no resistance underwater.\\nLengths: 85, 100, 115 and 130 cm.\\nMeets all AIDA requirements.\",\n" +
            "\"imageUrl\": \"https://shop.example/images/lanyard.jpg\",\n" +
            "\"link\": \"https://shop.example/products/lanyard/\",\n" +
            "\"name\": \"Competition lanyard\",\n" +
            "\"price\": \"60€/pc\",\n" +
            "\"promocode\": \"unaerobic\"\n" +
            "},\n" +
            "{\n" +
            "\"description\": \"• perfect size (diameter 73 cm)\\n• 8 soft ergonomic grips on the top\\n• 8 soft ergonomic grips on the bottom\\n• 1 stainless steel D-ring on the bottom\\n• 5 YKK D-rings (one on each side and one inside the buoy)\\n• strong and durable mesh on the bottom\\n• high quality YKK anti corrosion zipper on the top\\n• room for 100m+ rope (10 mm thick) inside\",\n" +
            "\"imageUrl\": \"https://shop.example/images/buoy.jpg\",\n" +
            "\"link\": \"https://shop.example/products/buoy/\",\n" +
            "\"name\": \"Freediving buoy\",\n" +
            "\"price\": \"180€/pc\",\n" +
            "\"promocode\": \"unaerobic\"\n" +
            "}\n" +
            "]";

    private Gson gson = new Gson();

    public static final String SHOP_ITEMS_URL = "https://files.example/equipment_json.txt";

    public static final String SHOP_ITEMS_URL_KOREA = "https://files.example/equipment_json_korea.txt";

    private static final String SEEN_SHOP_ITEM_NAMES = "seenShopItemNames";
    private SharedPreferences _shopPrefs;

    public void init(final Context context) {
        _shopItems = toList(FALLBACK_JSON);

        final String appLocale = context.getResources().getConfiguration().locale.getCountry();
        final String locale = Locale.getDefault().getDisplayLanguage();
        final String timeZone = TimeZone.getDefault().getID();

        // True when any one test matches: the configuration country is KR in any case, the default
        // locale's display language equals the fixed string, or the default time zone is
        // Asia/Seoul. Its only effect is to pick SHOP_ITEMS_URL_KOREA over SHOP_ITEMS_URL.
        boolean isKoreanCrap = "KR".equalsIgnoreCase(appLocale) ||
                "\uD55C\uAD6D\uC5B4".equals(locale) ||
                "Asia/Seoul".equals(timeZone);

        _shopPrefs = context.getSharedPreferences("ShopPrefs", Context.MODE_PRIVATE);

        // With no connected network no request is made, the fallback list stays, and no update
        // event is posted.
        if (isNetworkAvailable(context)) {
            OkHttpClient client = new OkHttpClient();

            String shopUrl = SHOP_ITEMS_URL;
            if (isKoreanCrap) {
                shopUrl = SHOP_ITEMS_URL_KOREA;
            }

            Request request = new Request.Builder()
                    .url(shopUrl)
                    .build();

            // The callback runs off the main thread, so the bus post is routed through the main
            // looper.
            final Handler mainHandler = new Handler(context.getMainLooper());

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // the fallback list stays in place
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An unsuccessful status closes the response and throws, leaving the previous
                    // list in place and posting nothing.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        if (response.body() != null) {
                            String body = response.body().string();

                            // A body that is not a JSON array gives whatever toList parsed before
                            // the error, possibly nothing, and that still replaces the current
                            // list.
                            _shopItems = toList(body);

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    BusProvider.INST.getBus().post(new ShopListUpdatedEvent());
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    public Set<String> getSeenShopItems() {
        // _shopPrefs is set in init, so this needs init to have run; before any item is seen it
        // returns an empty set.
        return _shopPrefs.getStringSet(SEEN_SHOP_ITEM_NAMES, new HashSet<String>());
    }

    public void onShopItemSeen(String name) {
        // Copies into a fresh set because the set returned by getStringSet must not be modified;
        // adding a name already present changes nothing.
        Set<String> seenShopItemNames = new HashSet<>();
        seenShopItemNames.addAll(getSeenShopItems());
        seenShopItemNames.add(name);
        _shopPrefs.edit().putStringSet(SEEN_SHOP_ITEM_NAMES, seenShopItemNames).apply();
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Null input returns an empty list. Each array element is read as an object and mapped by Gson
     * through the SerializedName keys. A JSONException, from bad JSON or a non-object element, is
     * logged, and the items parsed up to that point are returned.
     */
    public List<ShopItem> toList(final String jsonString) {
        List<ShopItem> items = new ArrayList<>();

        if (jsonString == null) {
            return items;
        }

        try {
            JSONArray arr = new JSONArray(jsonString);

            for (int i = 0; i < arr.length(); i++) {
                final JSONObject object = arr.getJSONObject(i);
                final ShopItem item = gson.fromJson(object.toString(), ShopItem.class);
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    public List<ShopItem> getShopItems() {
        return _shopItems;
    }
}
