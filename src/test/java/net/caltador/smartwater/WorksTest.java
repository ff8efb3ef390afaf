/*
 * Robolectric tests of the engineering screens for reservoirs, gates, pumps, dikes and intakes.
 * Each opens a list activity, waits through the shared helpers for rows loaded from the
 * StandInServer rule, then drives filter grids, the statistics dialog, map markers and polylines,
 * or a DetailActivity opened from a row. The system properties "amap.location" and
 * "iflytek.speech" feed a device location and a speech result into the code under test, and tests
 * that set them clear them again. One test points MyApplication.ServerIP at a local port to show
 * that a second open is served from cache.
 */
package net.caltador.smartwater;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;

import net.caltador.smartwater.activity.Engineering.DetailActivity;
import net.caltador.smartwater.activity.Engineering.DikeActivity;
import net.caltador.smartwater.activity.Engineering.GateActivity;
import net.caltador.smartwater.activity.Engineering.IntakeActivity;
import net.caltador.smartwater.activity.Engineering.PumpActivity;
import net.caltador.smartwater.activity.Engineering.ReservoirActivity;
import net.caltador.smartwater.bean.GateBean;
import net.caltador.smartwater.bean.NewDikeBean;
import net.caltador.smartwater.bean.ReservoirBean;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static net.caltador.smartwater.WaterScreensTest.awaitRows;
import static net.caltador.smartwater.WaterScreensTest.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorksTest {
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void reservoirsLoadAndOpenTheirDetail() throws Exception {
        Activity activity = Robolectric.setupActivity(ReservoirActivity.class);
        final View content = activity.findViewById(R.id.contentLayout);
        // Three rows means the list has been filled before any click.
        awaitRows(content, 3);
        ListView list = find(content, ListView.class);
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("白溪水库"));
        // A click on row 0 must start DetailActivity carrying that reservoir's bean under "value".
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getSerializableExtra("value") instanceof ReservoirBean);

        //没有定位时导航提示定位失败
        System.clearProperty("amap.location");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("白溪水库", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        // Clearing recorded toasts first keeps an earlier toast from satisfying the wait below.
        ShadowToast.reset();
        detail.findViewById(R.id.filter).performClick();
        StandInServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("定位失败"));
    }

    @Test
    public void districtFilterNarrowsTheListAndRecentresTheMap() throws Exception {
        Activity activity = Robolectric.setupActivity(ReservoirActivity.class);
        final View content = activity.findViewById(R.id.contentLayout);
        awaitRows(content, 3);
        activity.findViewById(R.id.filterButton1).performClick();
        //宁海县
        WaterScreensTest.popupGrid().performItemClick(null, 0, 0);
        // The first district leaves one reservoir and moves the camera to latitude 29.30, compared
        // within 1e-9.
        assertEquals(1, find(content, ListView.class).getCount());
        AMap map = find(content, MapView.class).getMap();
        assertEquals(29.30, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void dikesAreDrawnAsLinesThatOpenTheirDetail() throws Exception {
        Activity activity = Robolectric.setupActivity(DikeActivity.class);
        final View content = activity.findViewById(R.id.contentLayout);
        // The map view appears only after loading, so it is checked for before its lines are
        // counted.
        StandInServer.await(() -> find(content, MapView.class) != null && find(content, MapView.class).getMap().polylines.size() > 10);
        AMap map = find(content, MapView.class).getMap();
        //区县边界线有 11 条，其后是堤防
        StandInServer.await(() -> map.polylines.size() > 11);
        // Lines beyond the 11 boundaries are dikes, so clicking the newest one must open its
        // detail with a NewDikeBean.
        map.polylineClickListener.onPolylineClick(map.polylines.get(map.polylines.size() - 1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getSerializableExtra("value") instanceof NewDikeBean);
    }

    /**
     * Opens one list screen, waits for the given number of rows, opens the statistics dialog and
     * returns the first bar data set's heights in order; the dialog stays open so callers can read
     * its other chart.
     */
    private static float[] chartCounts(Class<? extends Activity> kind, int works) throws Exception {
        Activity activity = Robolectric.setupActivity(kind);
        final View content = activity.findViewById(R.id.contentLayout);
        awaitRows(content, works);
        // Forgetting earlier dialogs makes the dialog found below belong to this screen, which
        // matters when one test calls this helper several times.
        ShadowDialog.reset();
        activity.findViewById(R.id.showChart).performClick();
        // The dialog can be showing before its view holds chart1, so both are awaited.
        StandInServer.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.chart1) != null);
        BarChart chart = (BarChart)
                ShadowDialog.getLatestDialog().findViewById(R.id.chart1);
        List<BarEntry> entries = chart.getData().getDataSetByIndex(0).getYVals();
        float[] counts = new float[entries.size()];
        for (int i = 0; i < counts.length; i++) counts[i] = entries.get(i).getVal();
        return counts;
    }

    @Test
    public void statisticsChartCountsTheReservoirClasses() throws Exception {
        // Three reservoirs, one per class; the pie's three slices must then sum to 17365 within
        // 0.5, read from the dialog chartCounts left open.
        assertArrayEquals(new float[]{1, 1, 1}, chartCounts(ReservoirActivity.class, 3), 0f);
        Dialog dialog = ShadowDialog.getLatestDialog();
        PieChart capacity = (PieChart) dialog.findViewById(R.id.chart2);
        assertEquals(17365f, capacity.getData().getDataSetByIndex(0).getYVals().get(0).getVal()
                + capacity.getData().getDataSetByIndex(0).getYVals().get(1).getVal()
                + capacity.getData().getDataSetByIndex(0).getYVals().get(2).getVal(), 0.5f);
    }

    @Test
    public void gatePumpAndIntakeChartsCountByClass() throws Exception {
        //大中型、小一型、小二型
        assertArrayEquals(new float[]{2, 1, 0}, chartCounts(GateActivity.class, 3), 0f);
        assertArrayEquals(new float[]{1, 0, 1}, chartCounts(PumpActivity.class, 2), 0f);
        //≥1000、500-1000、100-500、<100 万方
        assertArrayEquals(new float[]{2, 1, 1, 1}, chartCounts(IntakeActivity.class, 5), 0f);
    }

    @Test
    public void eachIntakeUseListsItsIntakes() throws Exception {
        Activity activity = Robolectric.setupActivity(IntakeActivity.class);
        final View content = activity.findViewById(R.id.contentLayout);
        awaitRows(content, 5);
        // filterButton2 opens the use grid, where each use matches exactly one intake.
        activity.findViewById(R.id.filterButton2).performClick();
        String[] expected = {"毛家坪取水口", "皎口生态取水口", "梅林取水口", "陆埠灌溉取水口", "北仑电厂取水口"};
        for (int use = 0; use < expected.length; use++) {
            // The first click on an item selects it and the list narrows to one; the second click
            // on the same item is expected to clear it, so the next pass starts from all five
            // rows.
            WaterScreensTest.popupGrid().performItemClick(null, use, use);
            assertEquals(1, find(content, ListView.class).getCount());
            assertTrue(find(content, ListView.class).getAdapter().getItem(0).toString().startsWith(expected[use]));
            WaterScreensTest.popupGrid().performItemClick(null, use, use);
        }
    }

    @Test
    public void theSecondOpenComesFromTheCache() throws Exception {
        Activity first = Robolectric.setupActivity(ReservoirActivity.class);
        final View firstContent = first.findViewById(R.id.contentLayout);
        // The first open must load all three rows so they are cached.
        StandInServer.await(() -> find(firstContent, ListView.class) != null && find(firstContent, ListView.class).getCount() == 3);
        // ServerIP now names a local port where no data is expected, so the second screen's three
        // rows must come from the cache; the static field stays changed for the rest of this test.
        MyApplication.ServerIP = "http://127.0.0.1:9/";
        Activity second = Robolectric.setupActivity(ReservoirActivity.class);
        final View content = second.findViewById(R.id.contentLayout);
        awaitRows(content, 3);
    }

    @Test
    public void gateWidthBandsSearchAndNavigationRoute() throws Exception {
        Activity activity = Robolectric.setupActivity(GateActivity.class);
        final View content = activity.findViewById(R.id.contentLayout);
        awaitRows(content, 3);
        activity.findViewById(R.id.filterButton2).performClick();
        // Width band 1 holds one gate; band 0 then leaves one too, which must be 化子闸.
        WaterScreensTest.popupGrid().performItemClick(null, 1, 1);
        assertEquals(1, find(content, ListView.class).getCount());
        //橡胶坝不算入 <2 m
        WaterScreensTest.popupGrid().performItemClick(null, 0, 0);
        assertEquals(1, find(content, ListView.class).getCount());
        assertTrue(find(content, ListView.class).getAdapter().getItem(0).toString().startsWith("化子闸"));

        ((EditText) activity.findViewById(R.id.name)).setText("姚江");
        // A name no remaining gate matches empties the list, so the name filter applies on top of
        // the band.
        assertEquals(0, find(content, ListView.class).getCount());

        // The location is given as "lat,lon"; the route must start from exactly these coordinates.
        System.setProperty("amap.location", "29.88,121.55");
        try {
            // The gate is built straight from JSON with only name, latitude and longitude, which
            // must become the route's destination.
            Intent detailIntent = new Intent(activity, DetailActivity.class)
                    .putExtra("value", new Gson().fromJson("{\"ennm\":\"化子闸\",\"latd\":\"29.96\",\"lgtd\":\"121.70\"}",
                            GateBean.class));
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailIntent).setup().get();
            detail.findViewById(R.id.filter).performClick();
            // Peeking waits without consuming the intent, so the next call can still read it.
            StandInServer.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
            Intent route = shadowOf(detail).getNextStartedActivity();
            // The route intent must target the map app's package and carry source and destination
            // in its data URI.
            assertEquals("com.autonavi.minimap", route.getPackage());
            assertTrue(route.getDataString().startsWith("androidamap://route?sourceApplication=SmartWater&slat=29.88&slon=121.55"));
            assertTrue(route.getDataString().contains("&dlat=29.96&dlon=121.70&dname=化子闸"));
        } finally {
            System.clearProperty("amap.location");
        }
    }

    @Test
    public void mapLayersLabelsAndTheDistrictLock() throws Exception {
        // A saved district locks the district filter, so filterButton1 must not be clickable and
        // only one reservoir loads.
        SharedPreferencesUtil.setDistrict("nbnh");
        System.setProperty("amap.location", "29.30,121.40");
        Activity activity = Robolectric.setupActivity(ReservoirActivity.class);
        assertTrue(!activity.findViewById(R.id.filterButton1).isClickable());
        final View content = activity.findViewById(R.id.contentLayout);
        awaitRows(content, 1);
        final AMap map = find(content, MapView.class).getMap();
        //白溪水库与自身位置；点自身位置不打开详情
        StandInServer.await(() -> map.markers.size() == 2);
        System.clearProperty("amap.location");
        Marker reservoir = null;
        // The marker with no object is the device location; clicking it must start nothing, while
        // the other marker is kept for the label check.
        for (Marker marker : map.markers) {
            if (marker.getObject() == null) map.markerClickListener.onMarkerClick(marker);
            else reservoir = marker;
        }
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The layer button must switch the map to a different type.
        int type = map.getMapType();
        activity.findViewById(R.id.setLayer).performClick();
        assertTrue(map.getMapType() != type);
        //白溪水库 at zoom 13 around it gets its name label
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(reservoir.getPosition(), 13));
        // Centred on the reservoir at zoom 13 one name label shows; zooming out to 10 must remove
        // it.
        assertEquals(1, map.texts.size());
        assertEquals("白溪水库", map.texts.get(0).getText());
        map.moveCamera(CameraUpdateFactory.zoomTo(10));
        assertEquals(0, map.texts.size());
    }

    @Test
    public void detailOfEveryWorkHasEachField() throws Exception {
        Class<?>[] kinds = {ReservoirActivity.class, GateActivity.class,
                PumpActivity.class, DikeActivity.class,
                IntakeActivity.class};
        for (Class<?> kind : kinds) {
            // Unchecked cast: every entry in kinds is an Activity subclass.
            final Activity activity = Robolectric.setupActivity((Class<Activity>) kind);
            final View content = activity.findViewById(R.id.contentLayout);
            StandInServer.await(() -> find(content, ListView.class) != null && find(content, ListView.class).getCount() > 0);
            ListView list = find(content, ListView.class);
            for (int i = 0; i < list.getCount(); i++) {
                list.performItemClick(null, i, i);
                // Each row click must start a detail screen, built here from that started intent.
                DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
                ListView fields = (ListView) detail.findViewById(R.id.listView);
                // Every detail lists at least five fields.
                assertTrue(fields.getCount() >= 5);
                for (int f = 0; f < fields.getCount(); f++) {
                    View row = fields.getAdapter().getView(f, null, fields);
                    String value = ((TextView) row.findViewById(R.id.value)).getText().toString();
                    // Each value must be real: empty text, "null" and "0.0" all fail, with the row
                    // item and field name as the message.
                    assertTrue(list.getAdapter().getItem(i) + " " + ((TextView) row.findViewById(R.id.name)).getText(),
                            !value.isEmpty() && !value.equals("null") && !value.equals("0.0"));
                }
            }
        }
        // A dike built by hand with only name, code and one point must still give five fields, the
        // first showing its code.
        NewDikeBean dike = new NewDikeBean();
        dike.setName("甬江北岸堤防");
        dike.setCode("D330205001");
        dike.setLocationList(Collections.singletonList(new double[]{121.57, 29.89}));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("value", dike);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ListView fields = (ListView) detail.findViewById(R.id.listView);
        assertEquals(5, fields.getCount());
        View first = fields.getAdapter().getView(0, null, fields);
        assertEquals("D330205001", ((TextView) first.findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void dikeGradeAndFloodFiltersAndVoiceSearch() throws Exception {
        Activity activity = Robolectric.setupActivity(DikeActivity.class);
        final View content = activity.findViewById(R.id.contentLayout);
        // Two dikes load before any filter is set.
        awaitRows(content, 2);
        activity.findViewById(R.id.filterButton2).performClick();
        //3级
        WaterScreensTest.popupGrid().performItemClick(null, 2, 2);
        // Grade item 2 leaves one dike.
        assertEquals(1, find(content, ListView.class).getCount());
        activity.findViewById(R.id.filterButton3).performClick();
        //100年：象山港海塘 is 50年
        WaterScreensTest.popupGrid().performItemClick(null, 4, 4);
        // Flood item 4 matches no dike; clicking it again clears it, and item 3 then leaves one.
        assertEquals(0, find(content, ListView.class).getCount());
        WaterScreensTest.popupGrid().performItemClick(null, 4, 4);
        WaterScreensTest.popupGrid().performItemClick(null, 3, 3);
        assertEquals(1, find(content, ListView.class).getCount());

        // The speech property supplies the recognised text, so the voice button must put it in the
        // name field.
        System.setProperty("iflytek.speech", "甬江");
        try {
            activity.findViewById(R.id.voice).performClick();
            StandInServer.await(() -> "甬江".equals(((EditText) activity.findViewById(R.id.name)).getText().toString()));
        } finally {
            System.clearProperty("iflytek.speech");
        }
        // The spoken name, with the grade and flood filters still set, matches no dike.
        assertEquals(0, find(content, ListView.class).getCount());
    }
}
