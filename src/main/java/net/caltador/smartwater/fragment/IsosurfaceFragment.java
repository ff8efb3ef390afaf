/*
 * Shows one of three rainfall isosurface images, picked with three text tabs, and has two buttons
 * that open contour pages in WebViewActivity. Creating the view requests a list of image paths
 * from MyApplication.IsoUrl, stores them in urlArray by position, then loads slot 1. Clicking a
 * tab resets all tab colours, highlights the clicked one and loads its slot. Before the reply
 * arrives, the slots are null and loadImage does nothing. The request is tagged with the fragment
 * and cancelled when the view is destroyed.
 */
package net.caltador.smartwater.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.WebViewActivity;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IsosurfaceFragment extends Fragment {
    private ImageView imageView;
    private TextView tv1,tv2,tv3;
    private int themeColor,textBlack;
    /**
     * Three image URLs, one per tab, that stay null until the reply fills them.
     */
    private String []urlArray;

    private TextView button1,button2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_isosurface, container, false);
        tv1 = view.findViewById(R.id.tv1);
        tv2 = view.findViewById(R.id.tv2);
        tv3 = view.findViewById(R.id.tv3);
        imageView = view.findViewById(R.id.imageView);
        button1=view.findViewById(R.id.button1);
        button2=view.findViewById(R.id.button2);
        urlArray=new String[3];
        // The highlight colour for the selected tab is orange in flood season and blue otherwise.
        if(SharedPreferencesUtil.isFloodSeason()){
            themeColor= getActivity().getResources().getColor(R.color.theme_orange);
        }else {
            themeColor= getActivity().getResources().getColor(R.color.theme_blue);
        }
        // After this, the image height is set to 1.06 times the screen width; a width of 1080
        // gives 1144 after truncation.
        textBlack=getResources().getColor(R.color.text_black);
        ((LinearLayout.LayoutParams)imageView.getLayoutParams()).height= (int) (MyApplication.widthPixels*1.06);

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDefault();
                tv1.setTextColor(themeColor);
                loadImage(0);
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDefault();
                tv2.setTextColor(themeColor);
                loadImage(1);
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDefault();
                tv3.setTextColor(themeColor);
                loadImage(2);
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), WebViewActivity.class);
                // The page URL carries the title and type=1 as query parameters; button2 opens the
                // same page with type=2.
                intent.putExtra("url",MyApplication.CompanyServerIP+
                        "SmartWaterPages/contourPlane.html?title=24小时累计雨量等值面&type=1");
                startActivity(intent);
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url",MyApplication.CompanyServerIP+
                        "SmartWaterPages/contourPlane.html?title=24小时逐时雨量等值面&type=2");
                startActivity(intent);
            }
        });


        String url=MyApplication.IsoUrl;
        StringRequest request=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray array=new JSONArray(s);
                    // Element i goes into slot i, so the order of the reply decides which tab
                    // shows which image.
                    for(int i=0;i<array.length();i++){
                        JSONObject object=array.getJSONObject(i);
                        urlArray[i]=object.getString("path");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error and loads whatever slot 1 holds; if that slot is
                // null, nothing happens.
                loadImage(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        // The tag lets onDestroyView cancel the request, so a late reply does not reach a view
        // that is gone.
        request.setTag(this);
        MyApplication.mQueue.add(request);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyApplication.mQueue.cancelAll(this);
    }

    /**
     * Encodes spaces as %20 and loads the image with Picasso. The image is resized to the image
     * view's current size and centre-cropped, and RGB_565 halves the memory of each pixel compared
     * with ARGB_8888.
     */
    private void loadImage(int i){
        if(urlArray[i]==null)
            return;
        String url=urlArray[i].replace(" ","%20");
        Picasso.with(getActivity())
                .load(url)
                .resize(imageView.getWidth(),imageView.getHeight())
                .config(Bitmap.Config.RGB_565)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Resets all three tabs to black so that only the next highlighted tab stands out.
     */
    private void setDefault(){
        tv1.setTextColor(textBlack);
        tv2.setTextColor(textBlack);
        tv3.setTextColor(textBlack);
    }
}
