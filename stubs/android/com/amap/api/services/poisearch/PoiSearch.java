// Stand-in for the AMap search SDK's PoiSearch, whose online search service can't be had here.
// The places it knows come from the system property amap.poi, entries "name|lat|lng|adName|cityName"
// separated by ';' (empty by default). searchPOIAsyn answers the listener on the main thread with
// the places within the bound's radius (metres) whose name, district or city contains the
// keyword (an empty keyword matches all), nearest first when the bound asks for it, cut to the
// query's page. The code is 1000 on success and 1 when the setting can't be read.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {

    static final int CODE_SUCCESS = 1000;
    static final int CODE_BAD_SETTING = 1;
    private static final double EARTH_RADIUS = 6371000;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                ArrayList<PoiItem> found;
                try {
                    found = search();
                } catch (RuntimeException e) {
                    listener.onPoiSearched(null, CODE_BAD_SETTING);
                    return;
                }
                listener.onPoiSearched(new PoiResult(found), CODE_SUCCESS);
            }
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        for (String entry : System.getProperty("amap.poi", "").split(";")) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            String[] parts = entry.split("\\|", -1);
            if (parts.length != 5) {
                throw new IllegalArgumentException("amap.poi entry needs 5 fields: " + entry);
            }
            PoiItem item = new PoiItem(parts[0].trim(),
                    new LatLonPoint(Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim())),
                    parts[3].trim(), parts[4].trim());
            if (bound != null && distance(bound.center, item.getLatLonPoint()) > bound.radius) {
                continue;
            }
            if (keyword.isEmpty() || item.getTitle().contains(keyword) || item.getAdName().contains(keyword)
                    || item.getCityName().contains(keyword)) {
                found.add(item);
            }
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(distance(bound.center, a.getLatLonPoint()), distance(bound.center, b.getLatLonPoint()));
                }
            });
        }
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        int to = Math.min(found.size(), from + query.pageSize);
        return new ArrayList<PoiItem>(found.subList(from, to));
    }

    /** Great-circle distance in metres. */
    static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    public static class Query {

        private final String keyword;
        private int pageSize = 20;
        private int pageNum;

        /** type and city narrow nothing here: the configured places carry neither. */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {

        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        /**
         * Never called in this stub, which has no search by POI id; the SDK calls it for
         * searchPOIIdAsyn.
         */
        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
