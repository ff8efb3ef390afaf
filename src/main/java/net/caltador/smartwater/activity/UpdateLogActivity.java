/*
 * Shows a fixed change log in a list, themed orange or blue according to the flood-season flag
 * from SharedPreferencesUtil. onCreate picks the theme, inflates the layout, and attaches an
 * adapter whose constructor builds every entry once, so the list contents never change while the
 * screen is open. The back row just finishes the activity.
 */
package net.caltador.smartwater.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caltador.smartwater.R;
import net.caltador.smartwater.bean.UpdateInfo;
import net.caltador.smartwater.util.SharedPreferencesUtil;

public class UpdateLogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views take its style
        // attributes; a theme set after inflation would not restyle views that already exist.
        if (SharedPreferencesUtil.isFloodSeason()) {
            setTheme(R.style.AppTheme_Orange);
        } else {
            setTheme(R.style.AppTheme_Blue);
        }
        setContentView(R.layout.activity_update_log);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter owns its data outright; nothing loads or refreshes it later.
        listView.setAdapter(new MyAdapter());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to whichever activity launched this one.
                finish();
            }
        });
    }

    /**
     * In-memory adapter: getCount and getView read the infos list directly by position, and
     * getView does not go through getItem.
     */
    class MyAdapter extends BaseAdapter {
        private List<UpdateInfo> infos;

        private MyAdapter() {
            // The list must exist before initData appends to it; with the two steps swapped,
            // initData would throw a NullPointerException on the first add.
            infos = new ArrayList<>();
            initData();
        }

        /**
         * Entries are appended newest first, so position 0 is the latest release; a new release
         * belongs at the top of this method to keep that order. Within one info text, each item is
         * separated by \n, which the TextView shows as a separate line.
         */
        private void initData() {
            UpdateInfo info = new UpdateInfo();
            info.setDate("2017/06/19");
            info.setInfo("修改 APP名字");
            info.setVersionName("版本 3.2.21");
            infos.add(info);

            UpdateInfo info1 = new UpdateInfo();
            info1.setDate("2017/06/14");
            info1.setInfo("优化 登录和注册功能\n" +
                    "优化 检查新版本移到启动时进行\n" +
                    "修复 防汛简报因缓存而无法显示实时数据的问题\n" +
                    "修复 因没有权限获取设备id导致APP无法启动的问题");
            info1.setVersionName("版本 3.2.20");
            infos.add(info1);


            UpdateInfo info2 = new UpdateInfo();
            info2.setDate("2017/05/26");
            info2.setInfo("修改 工程信息地区筛选去掉江东");
            info2.setVersionName("版本 3.2.19");
            infos.add(info2);


            UpdateInfo info3 = new UpdateInfo();
            info3.setDate("2017/05/26");
            info3.setInfo("修复 通讯录无法显示的问题");
            info3.setVersionName("版本 3.2.18");
            infos.add(info3);

            UpdateInfo info4 = new UpdateInfo();
            info4.setDate("2017/04/26");
            info4.setInfo("优化 提升APP启动速度");
            info4.setVersionName("版本 3.2.17");
            infos.add(info4);

            UpdateInfo info5 = new UpdateInfo();
            info5.setDate("2017/04/19");
            info5.setInfo("修改 根据行政区划调整修改数据");
            info5.setVersionName("版本 3.2.16");
            infos.add(info5);


            UpdateInfo info6 = new UpdateInfo();
            info6.setDate("2017/03/13");
            info6.setInfo("修复 某些手机上雨情插件显示不正常的问题\n优化 替换了水雨情站点详情的服务地址");
            info6.setVersionName("版本 3.2.15");
            infos.add(info6);


            UpdateInfo info7 = new UpdateInfo();
            info7.setDate("2017/03/09");
            info7.setInfo("修复 无法接收验证码的问题\n" +
                    "修复 一些可能导致崩溃的bug\n" +
                    "新增 修改密码功能\n" +
                    "优化 首页UI\n" +
                    "优化 雷达图默认显示宁波\n" +
                    "优化 多次输错密码导致账户被禁用的判断逻辑");
            info7.setVersionName("版本 3.2.14");
            infos.add(info7);

            UpdateInfo info8 = new UpdateInfo();
            info8.setDate("2017/02/17");
            info8.setInfo("优化 首页UI和动画\n" +
                    "修复 某些Wifi下无法访问服务器的问题");
            info8.setVersionName("版本 3.2.13");
            infos.add(info8);

            UpdateInfo info9 = new UpdateInfo();
            info9.setDate("2017/02/03");
            info9.setInfo("新增 更新日志\n新增 启动时动态获取权限\n修复 水雨情和工程信息打开响应慢的问题\n修复 6.0和7.0系统无法下载更新的问题\n优化 更换了堤防地图服务");
            info9.setVersionName("版本 3.2.12");
            infos.add(info9);
        }

        @Override
        public int getCount() {
            // One row per entry, so ten rows with the data built above.
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // three TextViews are cached in a Holder stored as the view tag, so findViewById runs
            // once per row view instead of once per bind.
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(UpdateLogActivity.this, R.layout.listitem_update_log, null);
                holder.versionName = (TextView) convertView.findViewById(R.id.versionName);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.info = (TextView) convertView.findViewById(R.id.info);
                convertView.setTag(holder);
            } else {
                // Every row comes from this adapter's single layout, so the tag on a recycled view
                // is always a Holder.
                holder = (Holder) convertView.getTag();
            }
            // All three fields are set on every call, because a recycled row still shows the text
            // of the entry it displayed before.
            UpdateInfo info = infos.get(position);
            holder.versionName.setText(info.getVersionName());
            holder.date.setText(info.getDate());
            holder.info.setText(info.getInfo());
            return convertView;
        }

        /**
         * Caches the three TextViews of one inflated row.
         */
        class Holder {
            TextView versionName;
            TextView date;
            TextView info;
        }
    }
}
