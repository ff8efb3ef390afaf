/*
 * Lists stations received over EventBus and opens a detail screen when one is tapped. The fragment
 * registers in onCreate and unregisters in onDestroy. Events that arrive before the view exists
 * are kept in list and shown when onCreateView calls showList. A Serializable event that is a List
 * replaces the stored beans, and an Integer event empties them. Each bean's subtype decides both
 * its row text in getRow and the detail activity opened in the click handler.
 */
package net.caltador.smartwater.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.caltador.smartwater.activity.RainAndWater.WebRainDetailActivity;
import net.caltador.smartwater.activity.RainAndWater.WebWaterDetailActivity;
import net.caltador.smartwater.bean.RainBean;
import net.caltador.smartwater.bean.ResWaterBean;
import net.caltador.smartwater.bean.RiverWaterBean;
import net.caltador.smartwater.bean.TideBean;
import net.caltador.smartwater.bean.WaterBean;
import net.caltador.smartwater.core.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 测站列表：显示发来的河道、潮位、水库或雨量站，点击打开与地图标记相同的详情页
 */
public class WaterListFragment extends Fragment {
    /**
     * Backing list. Adapter rows are built from it in the same order, so a list position equals an
     * index here.
     */
    private final List<WaterBean> list = new ArrayList<>();
    /**
     * Null until onCreateView runs, which is why showList checks it.
     */
    private ArrayAdapter<CharSequence> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WaterBean bean = list.get(position);
                Intent intent;
                // A RainBean opens the rain detail with its getName. Every other subtype opens the
                // water detail with the station name and the water type constant. stcd is added in
                // both cases.
                if (bean instanceof RainBean) {
                    intent = new Intent(getActivity(), WebRainDetailActivity.class);
                    intent.putExtra("name", ((RainBean) bean).getName());
                } else {
                    intent = new Intent(getActivity(), WebWaterDetailActivity.class);
                    intent.putExtra("name", bean.getStnm());
                    intent.putExtra("type", MyApplication.CONSTANS_WATER_TYPE);
                }
                intent.putExtra("stcd", bean.getStcd());
                startActivity(intent);
            }
        });
        showList();
        return listView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Serializable data) {
        //坐标数组交给地图
        if (!(data instanceof List)) return;
        list.clear();
        list.addAll((List<WaterBean>) data);
        showList();
    }

    @Subscribe
    public void onEvent(Integer index) {
        list.clear();
        showList();
    }

    /**
     * Rebuilds the adapter's rows from list. Before the view exists it does nothing, and the rows
     * appear later from onCreateView.
     */
    private void showList() {
        if (adapter == null) return;
        adapter.clear();
        for (WaterBean bean : list) {
            adapter.add(getRow(bean));
        }
    }

    //超警戒、超汛限的站名带颜色标记，经 Html 显示
    private static CharSequence getRow(WaterBean bean) {
        // The station name goes through Html.fromHtml so any markup in it is rendered. The plain
        // text figures are then appended with TextUtils.concat.
        if (bean instanceof RiverWaterBean) {
            RiverWaterBean river = (RiverWaterBean) bean;
            return TextUtils.concat(Html.fromHtml(river.getStnm()), "  水位 " + river.getSw85() + "m  警戒 " + river.getSwws() + "m");
        }
        if (bean instanceof TideBean) {
            TideBean tide = (TideBean) bean;
            return TextUtils.concat(Html.fromHtml(tide.getStnm()), "  潮位 " + tide.getSw85() + "m  警戒 " + tide.getSwws() + "m");
        }
        if (bean instanceof ResWaterBean) {
            ResWaterBean res = (ResWaterBean) bean;
            return TextUtils.concat(Html.fromHtml(res.getStnm()), "  水位 " + res.getStsw() + "m  汛限 " + res.getKzsw() + "m  " + res.getRatio());
        }
        // Any bean that matches none of the earlier types is cast to RainBean.
        RainBean rain = (RainBean) bean;
        String[] periods = {"今天", "昨天", "前天", "三天", "七天"};
        Float[] values = {rain.getTodayRain(), rain.getYestodayRain(), rain.getByestodayRain(), rain.getSum3(), rain.getSum7()};
        // Clamps the global rain type to 0..4 so it can index both arrays. For example, 3 gives
        // "三天" with getSum3, 7 clamps to 4 ("七天"), and -1 clamps to 0 ("今天").
        int type = Math.max(0, Math.min(4, MyApplication.CONSTANS_TYPE_RAIN));
        return rain.getName() + "  " + periods[type] + " " + values[type] + "mm";
    }
}
