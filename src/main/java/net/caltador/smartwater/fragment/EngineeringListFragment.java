/*
 * Shows engineering projects as a two-line list fed through EventBus. When its view is created it
 * posts an empty Event to say the list is ready, and any List posted as a Serializable is copied
 * and rendered by onEvent. Clicking a row sends that project to DetailActivity as the "value"
 * extra. It registers in onCreate, before the ready post in onCreateView, and unregisters in
 * onDestroy.
 */
package net.caltador.smartwater.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.caltador.smartwater.activity.Engineering.DetailActivity;
import net.caltador.smartwater.bean.DikeBean;
import net.caltador.smartwater.bean.EngineeringBean;
import net.caltador.smartwater.bean.GateBean;
import net.caltador.smartwater.bean.IntakeBean;
import net.caltador.smartwater.bean.PumpBean;
import net.caltador.smartwater.bean.ReservoirBean;
import net.caltador.smartwater.core.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 工程列表：显示发来的工程，点击打开详情
 */
public class EngineeringListFragment extends Fragment {
    /**
     * Kept in the same order as the adapter rows, so a clicked position finds its bean.
     */
    private final List<EngineeringBean> list = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the fragment is already subscribed when it
        // announces readiness and can receive a list posted in reply.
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
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                // position maps straight into list because the ListView has no header rows.
                intent.putExtra("value", list.get(position));
                startActivity(intent);
            }
        });
        //列表已就绪
        EventBus.getDefault().post(new Event());
        return listView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Serializable data) {
        // Only Lists are taken; any other Serializable posted on the bus is ignored.
        if (!(data instanceof List)) return;
        list.clear();
        // Copying means later changes to the posted list don't alter the beans behind the rows.
        list.addAll((List<EngineeringBean>) data);
        adapter.clear();
        // E.g. a reservoir shows its name, then its city and town, then its total capacity in 万方.
        for (EngineeringBean bean : list) {
            adapter.add(bean.getEnnm() + "\n" + getPlace(bean) + "  " + getFigure(bean));
        }
    }

    /**
     * Subtypes are tested in order; dikes use their start city and town, and any other type falls
     * back to the city alone.
     */
    private static String getPlace(EngineeringBean bean) {
        if (bean instanceof ReservoirBean) return bean.getCity() + ((ReservoirBean) bean).getTown();
        if (bean instanceof GateBean) return bean.getCity() + ((GateBean) bean).getTown();
        if (bean instanceof PumpBean) return bean.getCity() + ((PumpBean) bean).getTown();
        if (bean instanceof IntakeBean) return bean.getCity() + ((IntakeBean) bean).getTown();
        if (bean instanceof DikeBean) return ((DikeBean) bean).getStart_city() + ((DikeBean) bean).getStart_town();
        return bean.getCity();
    }

    /**
     * Gives one headline figure with its unit for each known type, or an empty string for any
     * other type.
     */
    private static String getFigure(EngineeringBean bean) {
        if (bean instanceof ReservoirBean) return "总库容 " + ((ReservoirBean) bean).getTotal_s() + "万方";
        if (bean instanceof GateBean) return "过闸流量 " + ((GateBean) bean).getQ() + "m³/s";
        if (bean instanceof PumpBean) return "设计流量 " + ((PumpBean) bean).getQ() + "m³/s";
        if (bean instanceof IntakeBean) return "取水量 " + ((IntakeBean) bean).getTwq() + "万m³";
        if (bean instanceof DikeBean) return "长度 " + ((DikeBean) bean).getLen() + "m";
        return "";
    }
}
